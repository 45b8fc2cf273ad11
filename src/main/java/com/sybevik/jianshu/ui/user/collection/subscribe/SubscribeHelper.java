/*
 * Toggles a user's subscription to a collection. After a login check, the button is put into its
 * loading state and a request is sent through ApiManager. The outcome is reported through
 * SubscribeCallback with a locally recomputed subscriber count, and the button's loading state is
 * reset in onCompleted.
 */
package com.sybevik.jianshu.ui.user.collection.subscribe;

import android.app.Activity;
import android.view.View;

import com.sybevik.jianshu.common.view.ProgressHelper;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.util.login.LoginChecker;
import com.obrovan.jshulib.response.ResponseSubscriber;
import com.obrovan.wireless.tracker.EventTracker;

public class SubscribeHelper {

    public interface SubscribeCallback {
        void response(boolean isSubscribe, int newSubscriberCount);

        void onFailure();
    }

    public static void toggleSubscribe(final View subscribeBtn,
                                 final Activity activity,
                                 final Collection collection,
                                 final boolean isSubscribe,
                                 final SubscribeCallback callback) {
        //先检查是否login
        if (!LoginChecker.requireLogin(activity)) {
            // When requireLogin returns false nothing else happens: the button is untouched and
            // the callback is never invoked.
            return;
        }
        String collectionId = collection.id + "";
        //改变关注按钮状态
        ProgressHelper.setLoading(subscribeBtn, false);
        ResponseSubscriber<ResponseBean> httpCallback = new ResponseSubscriber<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean rb) {
                // The new count is derived from the collection's current count, e.g. 10 becomes 11
                // on subscribe or 9 on unsubscribe; the collection object itself is not updated.
                int newSubscriberCount;
                if (isSubscribe) {
                    newSubscriberCount = collection.subscribers_count + 1;
                } else {
                    newSubscriberCount = collection.subscribers_count - 1;
                }
                callback.response(isSubscribe, newSubscriberCount);
                postFollowEvent(isSubscribe, collection.id);

                EventTracker.trackCollectionSubscription(activity, "专题详情页", isSubscribe);
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                // A failure reaches the caller only through onFailure, with no count.
                callback.onFailure();
            }

            @Override
            public void onCompleted() {
                ProgressHelper.setLoading(subscribeBtn, true);
            }
        };
        // isSubscribe is passed as the direction of the request, and httpCallback receives its
        // result.
        ApiManager.getInstance().setNoteVisibility(collectionId + "", isSubscribe, httpCallback);
    }
}
