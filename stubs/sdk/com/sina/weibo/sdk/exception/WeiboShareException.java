// Stand-in for the Weibo SDK's share error (no Weibo SDK is served here).
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends WeiboException {

	public WeiboShareException(String message) {
		super(message);
	}
}
