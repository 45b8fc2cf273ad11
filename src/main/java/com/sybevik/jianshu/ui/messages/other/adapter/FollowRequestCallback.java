/*
 * Handles the result of a follow or unfollow request started by toggleFollow, which has already
 * flipped the user's is_following_user. On failure the flag is put back; on success, follow and
 * subscription events are tracked with the new state and postFollowEvent is called. On completion
 * the button is redrawn 300 ms later, but only if its view is still attached to a window.
 */
package com.sybevik.jianshu.ui.messages.other.adapter;

import android.view.View;

import androidx.core.view.ViewCompat;

import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.obrovan.jshulib.response.ResponseSubscriber;
import com.obrovan.wireless.tracker.EventTracker;

import jianshu.foundation.AppState;
import jianshu.foundation.util.LogUtil;

class FollowRequestCallback extends ResponseSubscriber<ResponseBean> {
    final FollowNotifyAdapter adapter;
    final boolean wasFollowing;
    final View view;
    final TimelineRB.UserObj user;

    FollowRequestCallback(FollowNotifyAdapter adapter, boolean oldFollowingStatus, TimelineRB.UserObj userObj, View v) {
        this.adapter = adapter;
        this.wasFollowing = oldFollowingStatus;
        this.user = userObj;
        this.view = v;
    }

    @Override
    public void onCompleted() {
        // A detached view, such as a row scrolled away, is left untouched; the next getView for
        // that row rebinds it from the user's flag.
        if (view == null || !ViewCompat.isAttachedToWindow(view))
            return;
        view.postDelayed(new UpdateFollowStateRunnable(this), 300);
    }

    @Override
    public void onFailure(int code, String message) {
        super.onFailure(code, message);
        user.is_following_user = wasFollowing;
    }

    @Override
    public void onSuccess(ResponseBean entity) {
        super.onSuccess(entity);
        if (LogUtil.isDebuggable() && entity != null) {
            LogUtil.logFor(this, "requestFollowing onSuccess:" + entity.message);
        }
        EventTracker.trackFollowUser(adapter.activity, "", !wasFollowing);
        // wasFollowing true means this request was an unfollow, so the subscription is tracked as
        // false; a follow tracks true.
        if (wasFollowing) {
            EventTracker.trackUserSubscription(AppState.getContext(), user.id, false);
        } else {
            EventTracker.trackUserSubscription(AppState.getContext(), user.id, true);
        }
        postFollowEvent(!wasFollowing, user.id);
    }
}
