// Stand-in for the QQ SDK's error (no QQ SDK is served here); nothing reads its members.
package com.tencent.tauth;

public class UiError {
}
