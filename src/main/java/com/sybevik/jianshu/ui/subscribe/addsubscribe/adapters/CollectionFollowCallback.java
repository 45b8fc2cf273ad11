/*
 * Receives the result of a collection follow or unfollow request sent by DefaultAdapter, which has
 * already flipped collection.is_subscribed before sending. A failure puts the flag back. A success
 * moves the adapter's follow count, may offer the push reminder after a new follow, and records
 * tracking and a follow event. onCompleted then schedules a CollectionRefreshRunnable that redraws
 * the button from whatever is_subscribed holds by then, using the view handles of the tapped row.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.sybevik.jianshu.core.http.models.CollectionSource;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.obrovan.jshulib.response.ResponseSubscriber;
import com.obrovan.jshulib.widget.dialogs.PushReminderDialog;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import jianshu.foundation.util.SettingsUtil;

class CollectionFollowCallback extends ResponseSubscriber<ResponseBean> {
    final DefaultAdapter adapter;
    /**
     * State before the tap; the request asked for the opposite, so !wasSubscribed is the new state
     * on success.
     */
    final boolean wasSubscribed;
    final Context context;
    final CollectionSource collection;
    final ViewGroup group;
    final ImageView icon;
    final TextView followText;
    final LinearLayout layout;
    final CircularProgressBar progressBar;

    CollectionFollowCallback(DefaultAdapter adapter, boolean wasSubscribed, Context context, CollectionSource collection, ViewGroup group, ImageView icon, TextView followText, LinearLayout layout, CircularProgressBar progressBar) {
        this.adapter = adapter;
        this.wasSubscribed = wasSubscribed;
        this.context = context;
        this.collection = collection;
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
            // Posted 500 ms later on the list's view, and only while that view exists and is
            // attached; otherwise no redraw is scheduled from here.
            adapter.recyclerView.postDelayed(new CollectionRefreshRunnable(this), 500);
        }
    }

    @Override
    public void onFailure(int errorStatus, String message) {
        super.onFailure(errorStatus, message);
        // Undoes the optimistic flip made in toggleCollectionFollow, so the delayed redraw shows
        // the state from before the tap.
        collection.is_subscribed = wasSubscribed;
    }

    @Override
    public void onSuccess(ResponseBean data) {
        super.onSuccess(data);
        // The count moves only when an item listener is set; getFollowCount clamps negatives, so
        // an unfollow from 0 is reported as 0.
        if (wasSubscribed) {
            if (adapter.itemListener != null) {
                adapter.followCount--;
                adapter.itemListener.onFollowCountChanged(adapter.getFollowCount());
            }
        } else {
            if (adapter.itemListener != null) {
                adapter.followCount++;
                adapter.itemListener.onFollowCountChanged(adapter.getFollowCount());
            }
        }

        // The reminder needs a new follow, a non-null response, an attached list and reminders
        // enabled in settings, and is shown only when push is not already open by default.
        if (!wasSubscribed && data != null && adapter.recyclerView != null && ViewCompat.isAttachedToWindow(adapter.recyclerView) && SettingsUtil.isRemindUserEnablePush(context)) {
            boolean isOpen = SettingsUtil.isOpenPushingDefault(context);
            if (!isOpen) {
                PushReminderDialog dialog = new PushReminderDialog(context);
                dialog.setListener(new CollectionFollowDialogListener(this));
                dialog.show();
            }
        }

        adapter.trackFollowEvent(context, !wasSubscribed);
        postFollowEvent(!wasSubscribed, collection.id);
    }
}
