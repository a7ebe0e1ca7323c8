// Stand-in for the WeChat SDK's entry point. No WeChat client exists here: the stand-in answers
// as the client does, by starting <package>.wxapi.WXEntryActivity with the answer in its extras.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;

import java.util.UUID;

/**
 * Answers every sign-in and share at once with success by starting <package>.wxapi.WXEntryActivity
 * itself, where WeChat opens its own client and lets the user confirm or cancel; the sign-in code
 * is a random UUID rather than one from WeChat's server, and registerApp and checkSignature change
 * nothing.
 */
public class WXAPIFactory {
	/** Extras of the answer intent: kind (1 sign-in, 2 share), errCode, and the sign-in's code, state. */
	public static final String EXTRA_TYPE = "standin_wx_type";
	public static final String EXTRA_ERRCODE = "standin_wx_errcode";
	public static final String EXTRA_CODE = "standin_wx_code";
	public static final String EXTRA_STATE = "standin_wx_state";

	public static IWXAPI createWXAPI(final Context context, String appId,
			boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				String pkg = context.getPackageName();
				Intent answer = new Intent();
				answer.setComponent(new ComponentName(pkg, pkg
						+ ".wxapi.WXEntryActivity"));
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				answer.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
				if (req instanceof SendAuth.Req) {
					answer.putExtra(EXTRA_TYPE, 1);
					answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
					answer.putExtra(EXTRA_CODE, UUID.randomUUID().toString()
							.replace("-", ""));
				} else if (req instanceof SendMessageToWX.Req) {
					SendMessageToWX.Req r = (SendMessageToWX.Req) req;
					WXMediaMessage m = r.message;
					System.out.println("[WeChat share] scene: "
							+ (r.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session")
							+ "\n[WeChat share] title: " + m.title
							+ "\n[WeChat share] description: " + m.description
							+ "\n[WeChat share] text: "
							+ (m.mediaObject instanceof WXTextObject ? ((WXTextObject) m.mediaObject).text : ""));
					answer.putExtra(EXTRA_TYPE, 2);
				} else {
					return false;
				}
				context.startActivity(answer);
				return true;
			}

			/** An answer is delivered once: its extras are taken off the intent. */
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
					return false;
				}
				BaseResp resp;
				if (intent.getIntExtra(EXTRA_TYPE, 0) == 1) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra(EXTRA_CODE);
					auth.state = intent.getStringExtra(EXTRA_STATE);
					resp = auth;
				} else {
					resp = new SendMessageToWX.Resp();
				}
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
				intent.removeExtra(EXTRA_TYPE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
