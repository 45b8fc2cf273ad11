/*
 * Shows a user's collections as a paged list of rows, each with an icon, a title, an
 * owner-and-counts line and a subscribe toggle. onBindItemViewHolder fills each row through
 * bindCollection, stores the row position as a view tag and makes the adapter itself the click and
 * long-click handler, so onClick and onLongClick recover the item by reading that tag back. A
 * subscribe tap first requires login and then sends a request; the button state and the item's
 * is_subscribed flag change only in the success callback, so the row stays consistent on its next
 * bind. Row taps notify an optional listener and open the collection page.
 */
package com.sybevik.jianshu.ui.user.collection.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UserCollection;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;

public class MineCollectionAdapter extends AutoFlipOverRecyclerViewAdapter<UserCollection> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Host used for string lookups, image loading, the login route and starting the collection
     * screen.
     */
    private Activity activity;

    private CollectionItemClickListener itemClickListener;

    private CollectionItemLongClickListener itemLongClickListener;

    /**
     * Icon edge in pixels, computed once from 40dp so every bind requests the image at the same
     * square size; on a 3x density screen this is 120 px.
     */
    private int iconSize;

    public MineCollectionAdapter(Activity activity) {
        this.activity = activity;
        iconSize = DeviceUiUtils.dpToPx(40.0F);
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat taps are dropped, but they are still reported to the click tracker before
        // returning, as every exit path here does.
        if (ViewUtils.isRepeatClick(v)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // The tag is the adapter position written in onBindItemViewHolder, not a collection id;
        // getItem resolves it to whatever item sits at that position now.
        final int id = (int) v.getTag(R.id.item_id);
        final UserCollection collection = getItem(id);
        int viewId = v.getId();
        if (viewId == com.obrovan.haruki.R.id.text_subscribe_opt) {
            // When not logged in, this routes to the login flow and stops without sending any
            // request.
            if (!LoginChecker.isLoggedIn()) {
                BusinessBus.post(activity, "login/start_login");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // At bind time the button tags itself under iv_follow_id, so this is the clicked
            // TextView, passed on so the callback can update it.
            TextView textView = (TextView) v.getTag(R.id.iv_follow_id);
            // The current flag picks the direction: a subscribed item is unsubscribed, otherwise
            // it is subscribed; the collection's numeric id is sent as a string.
            if (collection.is_subscribed) {
                unsubscribe(String.valueOf(collection.id), textView, id);
            } else {
                subscribe(String.valueOf(collection.id), textView, id);
            }
        } else if (viewId == R.id.root_view) {
            // The listener receives only the position; navigation to the collection page happens
            // whether or not a listener is set.
            if (null != itemClickListener) {
                itemClickListener.onItemClick(id);
            }
            CollectionActivity.startWithId(activity, String.valueOf(collection.id));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        // Reads the same position tag as onClick, but the listener gets the item itself rather
        // than its index.
        int position = (int) v.getTag(R.id.item_id);
        UserCollection collection = getItem(position);
        if (null != itemLongClickListener) {
            itemLongClickListener.onItemLongClick(collection);
        }
        // Returning true consumes the long press, so no click follows it, even when no listener is
        // set.
        return true;
    }

    public void setOnItemClickListener(CollectionItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        UserCollection workRBBean = getItem(position);
        CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
        bindCollection(workRBBean, collectionViewHolder);
        // Tags and listeners are rewritten on every bind because a recycled view still carries the
        // tags of its previous position.
        collectionViewHolder.subscribeButton.setTag(R.id.iv_follow_id, collectionViewHolder.subscribeButton);
        collectionViewHolder.subscribeButton.setTag(R.id.item_id, position);
        collectionViewHolder.rootView.setTag(R.id.item_id, position);
        collectionViewHolder.rootView.setOnClickListener(this);
        collectionViewHolder.subscribeButton.setOnClickListener(this);
        collectionViewHolder.rootView.setOnLongClickListener(this);
    }

    @Override
    protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(com.obrovan.haruki.R.layout.item_user_collection, parent, false);
        return new CollectionViewHolder(view);
    }

    /**
     * Returns early on a null item without touching any of the row's views.
     */
    private void bindCollection(final UserCollection collection, CollectionViewHolder holder) {
        if (collection == null) {
            return;
        }

        ImageLoader.loadImageNoCache(activity, holder.collectionIcon, collection.image, iconSize, iconSize);
        holder.titleView.setText(collection.title);
        // The selected state drives the button's background selector, and the label follows the
        // same flag, so both always agree after a bind.
        holder.subscribeButton.setSelected(collection.is_subscribed);
        if (collection.is_subscribed) {
            holder.subscribeButton.setText(activity.getString(R.string.yi_guan_zhu));
        } else {
            holder.subscribeButton.setText(activity.getString(R.string.guan_zhu));
        }
        // The info string resource receives the owner's nickname, the note count and the
        // subscriber count, in that argument order.
        holder.infoView.setText(activity.getString(com.obrovan.haruki.R.string.colletion_managed_info, collection.owner.nickname
                , collection.notes_count, collection.subscribers_count));
    }

    public void setOnItemLongClickListener(CollectionItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public interface CollectionItemLongClickListener {
        void onItemLongClick(Object object);
    }

    public interface CollectionItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Looks up the row's views once per inflation; the item's context is kept for the theme
     * lookups in switchTheme.
     */
    private static class CollectionViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {
        private Context context;
        private RoundedImageView collectionIcon;
        private TextView titleView;
        private TextView infoView;
        private TextView subscribeButton;
        private RelativeLayout rootView;

        CollectionViewHolder(View item) {
            super(item);
            context = item.getContext();
            collectionIcon = item.findViewById(com.obrovan.haruki.R.id.round_collection_icon);
            titleView = item.findViewById(com.lenovo.sdk.R.id.tv_title);
            infoView = item.findViewById(R.id.tv_info);
            subscribeButton = item.findViewById(com.obrovan.haruki.R.id.text_subscribe_opt);
            rootView = item.findViewById(R.id.root_view);
        }

        @Override
        public void switchTheme(@NonNull TypedValue value) {
            super.switchTheme(value);
            Resources.Theme theme = context.getTheme();
            Resources resources = context.getResources();
            theme.resolveAttribute(R.attr.press_selector, value, true);
            rootView.setBackgroundResource(value.resourceId);

            theme.resolveAttribute(R.attr.gray300, value, true);
            collectionIcon.setBorderColor(resources.getColor(value.resourceId));

            theme.resolveAttribute(R.attr.color_2f_b1, value, true);
            titleView.setTextColor(resources.getColor(value.resourceId));

            theme.resolveAttribute(R.attr.color_b1_71, value, true);
            infoView.setTextColor(resources.getColor(value.resourceId));

            theme.resolveAttribute(R.attr.selector_shap_guanzhu, value, true);
            subscribeButton.setBackgroundResource(value.resourceId);

            View dividerView = itemView.findViewById(com.obrovan.haruki.R.id.view_divider);
            // The divider is looked up here, not in the constructor, and is optional, so a layout
            // without it skips this step.
            if (dividerView != null) {
                theme.resolveAttribute(R.attr.listview_divider, value, true);
                dividerView.setBackgroundResource(value.resourceId);
            }
        }
    }

    /**
     * The callback overrides only onSuccess, so the button, the item flag and the tracking event
     * change only after a successful response.
     */
    private void subscribe(String uid, final TextView textView, final int position) {
        ApiManager.getInstance().deleteNote(uid, new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean req) {

                textView.setSelected(true);
                textView.setText(activity.getString(R.string.yi_guan_zhu));
                // Writing the flag on the item makes the next tap choose unsubscribe and makes a
                // rebind show the new state; position is the one captured at click time.
                getItem(position).is_subscribed = true;
                EventTracker.trackCollectionSubscription(activity, "用户的专题列表", true);
            }
        });
    }

    /**
     * Mirrors subscribe: it clears the selection and the flag only on success and reports the
     * tracking event with false.
     */
    private void unsubscribe(String uid, final TextView textView, final int position) {
        ApiManager.getInstance().unsetNoteStatus(uid, new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean req) {

                textView.setSelected(false);
                textView.setText(activity.getString(R.string.guan_zhu));
                getItem(position).is_subscribed = false;
                EventTracker.trackCollectionSubscription(activity, "用户的专题列表", false);
            }
        });
    }
}
