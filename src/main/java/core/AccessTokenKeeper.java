/*
 * Writes the three token fields under fixed keys and reads them back into a new token object. When
 * nothing was stored, the defaults still yield a token object rather than null.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in private SharedPreferences.
 */
public class AccessTokenKeeper {
	private static final String PREFS = "weibo_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// commit writes synchronously, so a read that follows sees the new values.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putLong("expires_time", token.getExpiresTime()).commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences p = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		return new Oauth2AccessToken(p.getString("uid", ""), p.getString(
				"access_token", ""), p.getLong("expires_time", 0));
	}
}
