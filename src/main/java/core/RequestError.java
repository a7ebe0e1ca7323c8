package core;

/**
 * A failed request or an answer that can't be read. The message is what the user is shown; url
 * names the request that failed, or is null.
 */
public class RequestError extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * null when made with the message-only constructor.
	 */
	private final String url;

	public RequestError(String msg) {
		this(msg, null, null);
	}

	public RequestError(String msg, String url) {
		this(msg, null, url);
	}

	/**
	 * The cause is kept for the stack trace; the message stays user text.
	 */
	public RequestError(String msg, Throwable cause, String url) {
		super(msg, cause);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
