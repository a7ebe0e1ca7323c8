// Stand-in for the Weibo SDK's share callbacks (no Weibo SDK is served here).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
