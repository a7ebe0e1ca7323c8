// Stand-in for the Weibo SDK's error (no Weibo SDK is served here).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
