package core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Weibo user from users/show: only what Login shows.
 */
public class WeiboUser {
	public String screen_name;
	public String avatar_large;

	/** null when the answer is not a user. */
	public static WeiboUser parse(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			WeiboUser user = new WeiboUser();
			// getString throws when a field is missing, so both fields are required for a non-null
			// result.
			user.screen_name = jo.getString("screen_name");
			user.avatar_large = jo.getString("avatar_large");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
