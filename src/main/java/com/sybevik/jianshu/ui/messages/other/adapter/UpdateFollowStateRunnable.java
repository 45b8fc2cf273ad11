/*
 * Posted by FollowRequestCallback to redraw the follow button from the user's current
 * is_following_user flag.
 */
package com.sybevik.jianshu.ui.messages.other.adapter;

class UpdateFollowStateRunnable implements Runnable {
    final FollowRequestCallback callback;

    UpdateFollowStateRunnable(FollowRequestCallback requestCallback) { this.callback = requestCallback; }

    @Override
    public void run() {
        callback.adapter.bindFollowState(callback.user, callback.view);
    }
}
