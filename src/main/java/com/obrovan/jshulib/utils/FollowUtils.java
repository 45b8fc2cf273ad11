/*
 * Sends a follow or unfollow request for a user once a login check passes, and reports the outcome
 * through FollowCallback. When the login check fails, nothing is sent and the callback is never
 * called.
 */
package com.obrovan.jshulib.utils;

import android.app.Activity;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.obrovan.jshulib.response.ResponseSubscriber;

import jianshu.foundation.util.ParseUtil;

public class FollowUtils {
    public interface FollowCallback {
        void onFailure();

        void response(boolean isFollowed, int status);
    }

    /**
     * isFollowed is passed to the request unchanged and echoed back in response(); on success,
     * status is always 1.
     */
    public static void followUser(Activity activity, final long userId, final boolean isFollowed, final FollowCallback callback) {
        if (!LoginChecker.checkLoginOrPrompt(activity)) {
            return;
        }
        ResponseSubscriber<ResponseBean> subscriber = new ResponseSubscriber<ResponseBean>() {
            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                callback.onFailure();
            }

            @Override
            public void onSuccess(ResponseBean model) {
                callback.response(isFollowed, 1);
                postFollowEvent(isFollowed, userId);
            }

            @Override
            public void onCompleted() {
            }
        };

        ApiManager.getInstance().setNoteVisibility(ParseUtil.longToString(userId),
                isFollowed, subscriber);
    }
}
