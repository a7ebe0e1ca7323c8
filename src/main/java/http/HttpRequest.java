/*
 * Declares an empty HttpRequest class with no fields or methods.
 */
package http;

public class HttpRequest {
}
