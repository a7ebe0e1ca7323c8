// Stand-in for the Weibo SDK's single sign-on through the Weibo client (no client exists here):
// authorize always signs in the one stand-in account.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	// The stand-in account; the server replacement knows the same uid and token.
	public static final String UID = "2000001";
	public static final String TOKEN = "standin-weibo-token";
	public static final String EXPIRES_IN = "86400";

	public SsoHandler(Activity activity, WeiboAuth auth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				values.putString("uid", UID);
				values.putString("access_token", TOKEN);
				values.putString("expires_in", EXPIRES_IN);
				listener.onComplete(values);
			}
		});
	}

	/** Nothing is pending: authorize answers without another activity. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
