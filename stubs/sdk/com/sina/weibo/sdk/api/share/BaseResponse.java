// Stand-in for the Weibo SDK's share answer (no Weibo SDK is served here).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	/** 0 success, 1 cancelled, 2 failed. */
	public int errCode;
	public String errMsg;
}
