// Stand-in for the Weibo SDK's access token (no Weibo SDK is served here).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String mUid;
	private String mToken;
	private long mExpiresTime;

	public Oauth2AccessToken(String uid, String token, long expiresTime) {
		mUid = uid;
		mToken = token;
		mExpiresTime = expiresTime;
	}

	/** From an authorize answer: "uid", "access_token", "expires_in" (seconds). */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		long expires = 0;
		try {
			expires = System.currentTimeMillis()
					+ Long.parseLong(values.getString("expires_in")) * 1000;
		} catch (Exception e) {
		}
		return new Oauth2AccessToken(values.getString("uid"),
				values.getString("access_token"), expires);
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken)
				&& System.currentTimeMillis() < mExpiresTime;
	}

	public String getUid() {
		return mUid;
	}

	public String getToken() {
		return mToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}
}
