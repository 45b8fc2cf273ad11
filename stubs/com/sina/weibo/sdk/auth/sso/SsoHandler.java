// Stand-in for the old Weibo SDK (com.sina.weibo.sdk 3.x; Maven Central serves only the 11.x SDK, whose classes differ). No Weibo app is installed and the
// Weibo sign-in service is not rebuilt: every authorization answers cancelled.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private WeiboAuthListener authListener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        authorizeClientSso(listener);
    }

    public void authorizeClientSso(WeiboAuthListener listener) {
        authListener = listener;
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void authorizeWeb(WeiboAuthListener listener) {
        authorizeClientSso(listener);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    public WeiboAuthListener getWeiboAuthListener() {
        return authListener;
    }
}
