// Stand-in for the QQ SDK's entry point (no QQ SDK is served here); it only holds its app id.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
	private String mAppId;
	private Context mContext;

	private Tencent(String appId, Context context) {
		mAppId = appId;
		mContext = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}
}
