/*
 * Posted with a delay by CollectionFollowCallback; when run, it redraws the tapped follow button
 * from the collection's current is_subscribed value and hides the spinner.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters;

class CollectionRefreshRunnable implements Runnable {
    final CollectionFollowCallback callback;

    CollectionRefreshRunnable(CollectionFollowCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.adapter.updateFollowState(callback.collection.is_subscribed, callback.group, callback.icon, callback.followText, callback.layout, callback.progressBar);
    }
}
