// Stand-in for the QQ SDK's callback (no QQ SDK is served here).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
