/*
 * Run after a delay by UserFollowCallback; redraws the tapped user's follow button from the user's
 * current follow flags and hides the spinner.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters;

class UserRefreshRunnable implements Runnable {
    final UserFollowCallback callback;

    UserRefreshRunnable(UserFollowCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.adapter.updateUserFollowState(callback.user, callback.group, callback.icon, callback.followText, callback.layout, callback.progressBar);
    }
}
