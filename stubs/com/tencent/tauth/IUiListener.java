// Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (the SDK is not served by Maven
// Central): the callback QQImpl hands to Tencent.login and UserInfo.getUserInfo.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
