/*
 * Renders a paged list of collections with submission activity, where each item's mRendingType
 * picks between a collection row and a "view all" footer. A row shows either its unread submission
 * count with the latest note title or a pending-count hint. Tapping a row opens that collection's
 * detail screen, and tapping the footer opens the all-pending screen. Both taps clear the affected
 * unread counts in the adapter's own items, redraw the list and post a PairEvent keyed by the
 * REQUEST notification type that carries how many unread were cleared.
 */
package com.sybevik.jianshu.ui.messages.submission.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.common.eventbasket.Pair2;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.SubmissionCollection;
import com.sybevik.jianshu.core.http.models.notification.NotificationTypes;
import com.sybevik.jianshu.ui.messages.submission.AllPendingSubmissionActivity;
import com.sybevik.jianshu.ui.messages.submission.SubmissionDetailActivity;
import com.sybevik.jianshu.ui.messages.submission.adapter.viewholders.SubmissionViewAllVH;
import com.sybevik.jianshu.ui.subscribe.main.adapters.SubscribeItemVH;
import com.obrovan.jshulib.rxbus.events.PairEvent;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.event.EventBus;

public class SubmissionCollectionAdapter extends AutoFlipOverRecyclerAdapter<SubmissionCollection> implements View.OnClickListener{

    // view types: 1 = "view all" footer, 2 = collection item
    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // Any view type other than 1 or 2 falls through and returns null.
        SubscribeItemVH holder = null;
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(com.obrovan.haruki.R.layout.holder_unread, parent, false);
            return new SubmissionViewAllVH(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_submission, parent, false);
            return new SubscribeItemVH(view);
        }
        return holder;
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder baseHolder, int position) {
        // A holder last bound under a different theme is reset and retagged before its views are
        // filled.
        if (baseHolder.needsThemeSwitch(theme)) {
            baseHolder.onRecycled();
            baseHolder.setThemeTag(theme);
        }
        final int viewType = getViewType(position);
        if (viewType == 2) {
            Context context = baseHolder.getItemView().getContext();
            final SubmissionCollection item = getItem(position);

            RoundedImageView avatar = (RoundedImageView) baseHolder.getViewById(R.id.avatar);
            // The avatar is drawn as a rounded rectangle rather than an oval.
            avatar.setOval(false);
            avatar.setCornerRadius(R.dimen.dp_4);
            ImageLoader.loadRoundedImage(context, avatar, item.image);

            TextView nameTV = (TextView) baseHolder.getViewById(R.id.tv_name);
            TextView statusTV = (TextView) baseHolder.getViewById(R.id.tv_desc);
            TextView countTV = (TextView) baseHolder.getViewById(R.id.tv_unread);

            nameTV.setText(item.title);

            // Unread notifications take priority: with 3 unread the badge reads 3 and the status
            // names the latest note. Only when unread is 0 does a positive pending count show a
            // reminder, without the badge. With both at 0 the row shows only the name.
            if (item.unread_notifications_count > 0) {
                statusTV.setVisibility(View.VISIBLE);
                countTV.setVisibility(View.VISIBLE);

                statusTV.setText("有新投稿 《" + item.latest_contribute_note_title + "》");
                countTV.setText(item.unread_notifications_count + "");
            } else if(item.pending_submissions_count > 0) {
                countTV.setVisibility(View.GONE);
                statusTV.setVisibility(View.VISIBLE);
                statusTV.setText("还有" + item.pending_submissions_count + "个投稿未处理，快去处理吧:)");
            } else {
                statusTV.setVisibility(View.GONE);
                countTV.setVisibility(View.GONE);
            }
            View root = baseHolder.getItemView();
            // The adapter position is kept in the tag so the shared onClick can find the item.
            root.setTag(position);
            root.setOnClickListener(this);
        } else if (viewType == 1) {
            final View footerView = baseHolder.getItemView();
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // A rapid repeat tap is ignored but still tracked.
                    if (ViewUtils.isRapidClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    AllPendingSubmissionActivity.start(footerView.getContext());
                    // Each non-null item's unread count is added up and reset to 0; for items with
                    // 2 and 1 unread the event carries 3.
                    int unreadCount = 0;
                    if (getAllItems() != null && getAllItems().size() > 0) {
                        for (SubmissionCollection one: getAllItems()) {
                            if (one != null) {
                                unreadCount += one.unread_notifications_count;

                                one.unread_notifications_count = 0;
                            }
                        }
                    }
                    notifyDataSetChanged();

                    EventBus.getInstance().post(new PairEvent(new Pair2<String, Integer>(NotificationTypes.TYPES.REQUEST.name(), unreadCount)));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        }
    }

    @Override
    public int getViewType(int position) {
        // Each item carries its own render type, so the footer and the rows live in the same data
        // list.
        SubmissionCollection subscribeItem = getItem(position);
        return subscribeItem.mRendingType;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Only clicks on the view with id subscribe_root are handled, and its tag must hold the
        // position set during binding.
        switch (v.getId()) {
            case R.id.subscribe_root:
                Integer postion = (Integer) v.getTag();

                SubmissionCollection item = getItem(postion);
                // The detail screen gets the pending count before unread is folded in, and then
                // unread moves into pending. With 2 pending and 3 unread, the screen opens with 2,
                // the row then shows 5 pending, and the event carries 3.
                SubmissionDetailActivity.start(v.getContext(), item.id, item.title, item.pending_submissions_count);
                int unreadCount = item.unread_notifications_count;
                item.pending_submissions_count = item.pending_submissions_count + item.unread_notifications_count;
                item.unread_notifications_count = 0;

                notifyDataSetChanged();
                EventBus.getInstance().post(new PairEvent(new Pair2<String, Integer>(NotificationTypes.TYPES.REQUEST.name(), unreadCount)));
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
