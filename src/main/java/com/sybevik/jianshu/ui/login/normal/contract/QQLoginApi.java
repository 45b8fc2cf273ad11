package com.sybevik.jianshu.ui.login.normal.contract;

import com.sybevik.jianshu.core.http.models.UserRB;

/**
 * QQ sign-in in two steps: QQ's own authorization (an openid and access token), then the sign-in
 * to this app's server with them.
 */
public interface QQLoginApi {

    interface AuthCallback {
        void onAuthSuccess(String openid, String access_token);

        void onAuthFailure();

        void onAuthCancel();
    }

    interface LoginCallback {
        void onSuccess(UserRB user);

        void onFailure();
    }
}
