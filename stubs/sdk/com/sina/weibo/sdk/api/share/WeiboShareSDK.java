// Stand-in for the Weibo SDK's share entry point. No Weibo client exists here: the stand-in plays
// the installed client, prints what would be shared and answers success to the calling activity.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WeiboShareSDK {
	/** Extra of the answer intent: the BaseResponse's errCode. */
	public static final String EXTRA_ERRCODE = "standin_weibo_errcode";

	public static IWeiboShareAPI createWeiboAPI(final Context context,
			String appKey) {
		return new IWeiboShareAPI() {
			// Always true, with no dialog; the Weibo SDK throws WeiboShareException when no usable
			// client is installed.
			@Override
			public boolean checkEnvironment(boolean showDownloadDialog) {
				return true;
			}

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				WeiboMultiMessage m = request.multiMessage;
				Bitmap b = m.imageObject == null ? null : m.imageObject.bitmap;
				System.out.println("[Weibo share] text: "
						+ (m.textObject == null ? "" : m.textObject.text)
						+ "\n[Weibo share] picture: "
						+ (b == null ? "none" : b.getWidth() + "x" + b.getHeight()));
				Intent answer = new Intent(context, context.getClass());
				answer.putExtra(EXTRA_ERRCODE, 0);
				answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (!(context instanceof Activity)) {
					answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent,
					IWeiboHandler.Response response) {
				if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
					return false;
				}
				BaseResponse r = new BaseResponse();
				r.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
				response.onResponse(r);
				return true;
			}
		};
	}
}
