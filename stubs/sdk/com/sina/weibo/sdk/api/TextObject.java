// Stand-in for the Weibo SDK's text part of a share (no Weibo SDK is served here).
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
