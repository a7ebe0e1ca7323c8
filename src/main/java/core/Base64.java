package core;

import java.nio.charset.Charset;

/**
 * The Base64 text that BaseHttp.http_Post2 reads from the server, decoded as UTF-8 text.
 */
public class Base64 {

	public static String decode(String data) {
		// The MIME decoder skips line breaks. Input that is not Base64 throws
		// IllegalArgumentException.
		byte[] bytes = java.util.Base64.getMimeDecoder().decode(data.trim());
		return new String(bytes, Charset.forName("UTF-8"));
	}
}
