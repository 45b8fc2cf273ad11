/*
 * Receives the result of a user follow or unfollow request from DefaultAdapter.toggleUserFollow,
 * which has already flipped user.is_following_user. A failure restores the old value. A success
 * records tracking, moves the adapter's follow count, offers the push reminder only after a new
 * follow, and posts a TextEvent and a follow event. onCompleted schedules a UserRefreshRunnable
 * 300 ms later, which redraws the button from the user's flags.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UserSource;
import com.obrovan.jshulib.response.ResponseSubscriber;
import com.obrovan.jshulib.rxbus.events.TextEvent;
import com.obrovan.jshulib.widget.dialogs.PushReminderDialog;
import com.sybevik.jianshu.common.eventbasket.EventBasket;
import com.obrovan.wireless.tracker.EventTracker;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.SettingsUtil;

class UserFollowCallback extends ResponseSubscriber<ResponseBean> {
    final DefaultAdapter adapter;
    final Context context;
    /**
     * Follow state before the tap; the request asked for !wasFollowing.
     */
    final boolean wasFollowing;
    final UserSource user;
    final ViewGroup group;
    final ImageView icon;
    final TextView followText;
    final LinearLayout layout;
    final CircularProgressBar progressBar;

    UserFollowCallback(DefaultAdapter adapter, Context context, boolean wasFollowing, UserSource user, ViewGroup group, ImageView icon, TextView followText, LinearLayout layout, CircularProgressBar progressBar) {
        this.adapter = adapter;
        this.context = context;
        this.wasFollowing = wasFollowing;
        this.user = user;
        this.group = group;
        this.icon = icon;
        this.followText = followText;
        this.layout = layout;
        this.progressBar = progressBar;
    }

    @Override
    public void onCompleted() {
        // Refresh the follow button after a short delay
        if (adapter.recyclerView != null && ViewCompat.isAttachedToWindow(adapter.recyclerView)) {
            // Posted only while the list view exists and is attached; otherwise no redraw is
            // scheduled from here.
            adapter.recyclerView.postDelayed(new UserRefreshRunnable(this), 300);
        }
    }

    @Override
    public void onFailure(int errorStatus, String message) {
        super.onFailure(errorStatus, message);
        // Reverts the optimistic flip, so the delayed redraw shows the state from before the tap.
        user.is_following_user = wasFollowing;
    }

    @Override
    public void onSuccess(ResponseBean data) {
        super.onSuccess(data);
        if (LogUtil.isEnabled()) {
            LogUtil.logFor(this, "DefaultAdapter " + data.message);
        }
        // Tracks the requested new state: true for a follow, false for an unfollow.
        EventTracker.trackFollowUser(context, "", !wasFollowing);

        // Unfollow path: the count drops only with a listener set, and getFollowCount reports at
        // least 0; e.g. 0 minus 1 is written back as 0.
        if (wasFollowing) {
            if (adapter.itemListener != null) {
                adapter.followCount--;
                adapter.itemListener.onFollowCountChanged(adapter.getFollowCount());
            }
            EventTracker.trackUserSubscription(context, user.id, false);
        } else {
            if (adapter.itemListener != null) {
                adapter.followCount++;
                adapter.itemListener.onFollowCountChanged(adapter.getFollowCount());
            }
            EventTracker.trackUserSubscription(context, user.id, true);
            // Unlike the collection callback, this check does not look at the response; it needs
            // an attached list, reminders enabled and push not open by default.
            if (adapter.recyclerView != null && ViewCompat.isAttachedToWindow(adapter.recyclerView) && SettingsUtil.isRemindUserEnablePush(context)) {
                boolean isOpen = SettingsUtil.isOpenPushingDefault(context);
                if (!isOpen) {
                    PushReminderDialog dialog = new PushReminderDialog(context);
                    dialog.setListener(new UserFollowDialogListener(this));
                    dialog.show();
                }
            }
        }
        // Posted after every success, follow or unfollow, with null text.
        EventBasket.getInstance().post(new TextEvent(null));
        postFollowEvent(!wasFollowing, user.id);
    }
}
