// Stand-in for the QQ open SDK (com.tencent.connect, not served by Maven Central). The QQ user-info
// service is not rebuilt: the request answers that the user is not signed in to QQ.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(100030, "未登录QQ", null));
        }
    }
}
