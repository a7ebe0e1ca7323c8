package core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weibo's error answer {"error", "error_code", "request"}. Never null: text that is not such an
 * answer is kept as the error.
 */
public class ErrorInfo {
	public String error;
	public String error_code;
	public String request;

	public static ErrorInfo parse(String text) {
		ErrorInfo info = new ErrorInfo();
		// Set first, so text that is not JSON is kept as the error.
		info.error = text;
		try {
			JSONObject jo = new JSONObject(text);
			info.error = jo.optString("error", text);
			info.error_code = jo.optString("error_code", "");
			info.request = jo.optString("request", "");
		} catch (Exception e) {
		}
		return info;
	}

	@Override
	public String toString() {
		// Example: parse("timeout") prints "timeout"; a JSON answer prints all three fields.
		if (error_code == null) {
			return String.valueOf(error);
		}
		return "error: " + error + "\nerror_code: " + error_code
				+ "\nrequest: " + request;
	}
}
