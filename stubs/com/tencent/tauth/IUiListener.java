/* Stand-in for the Tencent QQ open SDK (com.tencent.tauth): the result listener the app implements. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
