// Stand-in for the WeChat SDK's share message (no WeChat SDK is served here).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public IMediaObject mediaObject;
	public String title;
	public String description;

	public interface IMediaObject {
	}
}
