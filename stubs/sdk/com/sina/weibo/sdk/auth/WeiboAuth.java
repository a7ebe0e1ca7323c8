// Stand-in for the Weibo SDK's app description for sign-in (no Weibo SDK is served here).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	/**
	 * Ignores its arguments; the Weibo SDK keeps them as the sign-in details.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl,
			String scope) {
	}
}
