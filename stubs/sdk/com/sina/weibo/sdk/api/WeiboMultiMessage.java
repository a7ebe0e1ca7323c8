// Stand-in for the Weibo SDK's share message (no Weibo SDK is served here).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
