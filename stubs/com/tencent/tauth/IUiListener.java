// Stand-in for the QQ open SDK (com.tencent.tauth, not served by Maven Central): result callback.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
