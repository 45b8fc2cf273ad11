/*
 * Renders one followed collection or notebook row and lets the user flip its follow state in
 * place. After inflation, initViews must run to look up the child views. setCurrentType then sizes
 * the cover and picks a placeholder for type 1002, 1003 or 1004, and bind fills the row from a
 * CollectionAndNotebookListRsp. The subscribe toggle calls toggleSubscribe, which picks an
 * ApiManager call from the item's current flag and currentType, flips the flag on success and
 * redraws the toggle through updateSubscribeState. A row click reports the stored position to the
 * OnItemClickListener and then opens a screen chosen by currentType.
 */
package com.sybevik.jianshu.ui.user.userinfo.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.models.CollectionAndNotebookListRsp;
import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.jsuser.R;
import com.obrovan.jshulib.manager.NotebookOpener;
import com.obrovan.jshulib.response.ResponseSubscriber;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.ImageUrlUtil;

public class FollowedCommonItemView extends RelativeLayout {
    private final Context context;
    private OnItemClickListener itemClickListener;

    /**
     * Row kind code; 1002, 1003 and 1004 are the only values with behaviour in styling, click
     * routing and subscription calls, and any other value falls through every switch.
     */
    private int currentType;

    private RoundedImageView coverImage;
    private TextView titleView;
    private TextView infoView;
    private TextView descView;
    private View dividerView;
    private TextView subscribeToggle;

    /**
     * Cover heights in pixels from dpToPx; imageHeight starts at the small size and only type 1004
     * switches it to the large one.
     */
    private int largeImageHeight = DeviceUiUtils.dpToPx(55.0F);
    private int smallImageHeight = DeviceUiUtils.dpToPx(40.0F);
    /**
     * 0 until type 1002 or 1003 sets a placeholder; type 1004 keeps whatever value an earlier type
     * left here.
     */
    private int placeholderResId = 0;
    private int imageHeight = smallImageHeight;

    private View rootView;
    /**
     * Adapter position from the latest bind; -1 until bind has run.
     */
    private int position = -1;

    /**
     * Stores the type before restyling, so a call made before initViews still steers bind's
     * branches even though applyTypeStyle returns early without the cover view.
     */
    public void setCurrentType(int type) {
        currentType = type;
        applyTypeStyle(type);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the position stored by the latest bind, before any navigation starts.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public FollowedCommonItemView(Context context) {
        this(context, null);
    }

    public FollowedCommonItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void hideDivider() {
        if (dividerView != null) {
            dividerView.setVisibility(GONE);
        }
    }

    public void showDivider() {
        if (dividerView != null) {
            dividerView.setVisibility(VISIBLE);
        }
    }

    public FollowedCommonItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Must follow initViews, since the child views are dereferenced without null checks; a null
     * item leaves the row untouched.
     */
    public void bind(final CollectionAndNotebookListRsp item, int position) {
        if (item == null) return;

        this.position = position;
        String imageUrl = item.image;
        // The cover loads only for a non-empty URL; otherwise the view keeps whatever image it
        // had, such as the placeholder from applyTypeStyle.
        if (!TextUtils.isEmpty(imageUrl)) {
            imageUrl = ImageUrlUtil.ensureHttpsUrl(imageUrl);
            // URL sizing and loading both get smallImageHeight and imageHeight, so type 1004
            // requests dpToPx(40) by dpToPx(55) while the other types request dpToPx(40) for both.
            imageUrl = ImageUrlUtil.sizedImageUrl(imageUrl, smallImageHeight, imageHeight);
            ImageLoader.loadImage(context, coverImage, imageUrl, smallImageHeight, imageHeight, placeholderResId, 0);
        }

        descView.setVisibility(GONE);

        String title = item.name;
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // Negative note counts are shown as 0, e.g. -3 becomes 0; the subscriber count goes into
        // the format unclamped.
        long count = Math.max(item.public_notes_count, 0);
        String name = "";

        // Without a user the format still receives the initial name value as its first argument.
        CommonUser commonUser = item.user;
        if (null != commonUser) {
            name = commonUser.getNickname();
        }
        String infoText = String.format(context.getString(R.string.colletion_managed_info), name, count, item.subscribers_count);
        infoView.setText(infoText);

        // Same mapping as updateSubscribeState, applied for the state at bind time.
        if (item.is_subscribing) {
            subscribeToggle.setSelected(true);
            subscribeToggle.setText(context.getString(R.string.yi_guan_zhu));
        } else {
            subscribeToggle.setSelected(false);
            subscribeToggle.setText(context.getString(R.string.guan_zhu));
        }
        // Each bind replaces this listener, so it captures the item from the latest bind, and
        // toggleSubscribe mutates that same object.
        subscribeToggle.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                toggleSubscribe(item);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 付费时显示付费图标
        if (1004 == currentType && item.isPaid()) {
            infoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_feed_paid_note, 0, 0, 0);
            infoView.setCompoundDrawablePadding(DeviceUiUtils.dpToPx(5.0F));
        } else {
            // Clears the icon explicitly because a row bound earlier as a paid type 1004 item
            // would otherwise keep it.
            infoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        final long itemId = item.id;
        // Only items with a nonzero id get a row click listener set here.
        if (itemId != 0) {
            rootView.setOnClickListener(new OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // Rapid repeat clicks are only tracked, skipping both the listener callback
                    // and navigation.
                    if (ViewUtils.isRapidClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // Reads the position field at click time, so it reports the latest bind's
                    // position rather than one captured earlier.
                    if (null != itemClickListener)
                        itemClickListener.onItemClick(FollowedCommonItemView.this.position);
                    switch (currentType) {
                        case 1002:
                            BusinessBus.post(context, "mainApps/callCollectionActivity", String.valueOf(itemId), "");
                            break;
                        case 1003:
                        case 1004:
                            // Requires the context to be an Activity; the cast throws otherwise.
                            NotebookOpener.openNotebookForResult((Activity) context, String.valueOf(itemId), "");
                            break;
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Chooses the request from the flag before the call: unsubscribed items go to deleteNote for
     * type 1002 or subscribeNotebook for 1003/1004, subscribed ones to unsetNoteStatus or
     * subscribeNovel; other types send nothing.
     */
    private void toggleSubscribe(final CollectionAndNotebookListRsp item) {
        String targetId = String.valueOf(item.id);
        final ResponseSubscriber<NovelOrNoteBookSubscribeRB> notebookSubscriberCallback = new ResponseSubscriber<NovelOrNoteBookSubscribeRB>() {

            @Override
            public void onSuccess(NovelOrNoteBookSubscribeRB responseBean) {
                // The flag flips only on success, and postFollowEvent then receives the new value
                // with the item id.
                item.is_subscribing = !item.is_subscribing;
                postFollowEvent(item.is_subscribing, item.id);
            }

            @Override
            public void onCompleted() {
                // Redraws from the item's current flag rather than assuming a flip took place.
                updateSubscribeState(subscribeToggle, item.is_subscribing);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
            }
        };
        // Used for type 1002; unlike the notebook callback it also logs the subscription change
        // with the new flag.
        ResponseSubscriber<ResponseBean> subscriberCallback = new ResponseSubscriber<ResponseBean>() {

            @Override
            public void onSuccess(ResponseBean responseBean) {
                item.is_subscribing = !item.is_subscribing;
                postFollowEvent(item.is_subscribing, item.id);
                EventTracker.trackCollectionSubscription(context, "用户关注的专题", item.is_subscribing);
            }

            @Override
            public void onCompleted() {
                updateSubscribeState(subscribeToggle, item.is_subscribing);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
            }
        };
        if (!item.is_subscribing) {
            switch (currentType) {
                case 1002:
                    ApiManager.getInstance().deleteNote(targetId, subscriberCallback);
                    break;
                case 1003:
                case 1004:
                    ApiManager.getInstance().subscribeNotebook(targetId, notebookSubscriberCallback);
                    break;
            }
        } else {
            switch (currentType) {
                case 1002:
                    ApiManager.getInstance().unsetNoteStatus(targetId, subscriberCallback);
                    break;
                case 1003:
                case 1004:
                    ApiManager.getInstance().subscribeNovel(targetId, notebookSubscriberCallback);
                    break;
            }
        }
    }

    /**
     * Selected with yi_guan_zhu text when subscribed and unselected with guan_zhu otherwise, the
     * same mapping bind uses.
     */
    private void updateSubscribeState(TextView subscribeView, boolean isSubscriber) {
        subscribeView.setSelected(isSubscriber);
        String subscribeText;
        if (isSubscriber) {
            subscribeText = context.getString(R.string.yi_guan_zhu);
        } else {
            subscribeText = context.getString(R.string.guan_zhu);
        }
        subscribeView.setText(subscribeText);
    }

    /**
     * Must run after the layout's children exist and before bind; any id missing from the layout
     * leaves its field null.
     */
    public void initViews() {
        coverImage = (RoundedImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.title);
        infoView = (TextView) findViewById(R.id.info);
        descView = (TextView) findViewById(R.id.desc);
        dividerView = findViewById(R.id.item_devider);
        subscribeToggle = (TextView) findViewById(R.id.toggle_subscribe);
        rootView = findViewById(R.id.item_rootview);
    }

    private void applyTypeStyle(int type) {
        // Returns early when initViews has not found the cover; assumes the cover already has
        // layout params.
        if (null == coverImage) return;
        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
        switch (type) {
            case 1002: // 专题
                imageHeight = smallImageHeight;
                layoutParams.height = imageHeight;
                placeholderResId = R.drawable.zt_image;
                coverImage.setImageResource(placeholderResId);
                break;
            case 1003: // 文集
                imageHeight = smallImageHeight;
                layoutParams.height = imageHeight;
                placeholderResId = R.drawable.wj_image;
                coverImage.setImageResource(placeholderResId);
                break;
            case 1004:
                // Type 1004 only changes the height, keeping the previous placeholder id and
                // image.
                imageHeight = layoutParams.height = largeImageHeight;
                break;
        }
        // Reassigning the params makes the new height take effect in layout.
        coverImage.setLayoutParams(layoutParams);
    }

    /**
     * Reuses the caller's TypedValue for every lookup, so after return it holds the last attribute
     * resolved; each view is skipped when initViews did not find it.
     */
    public void applyTheme(TypedValue typedValue) {
        Resources.Theme theme = context.getTheme();

        if (null != rootView) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            rootView.setBackgroundResource(typedValue.resourceId);
        }

        if (null != coverImage) {
            theme.resolveAttribute(R.attr.gray200, typedValue, true);
            coverImage.setBackgroundResource(typedValue.resourceId);
        }

        if (null != titleView) {
            theme.resolveAttribute(R.attr.text_color_1, typedValue, true);
            titleView.setTextColor(getResources().getColor(typedValue.resourceId));
        }

        if (null != infoView) {
            theme.resolveAttribute(R.attr.text_b1_color, typedValue, true);
            infoView.setTextColor(getResources().getColor(typedValue.resourceId));
        }

        if (null != subscribeToggle) {
            theme.resolveAttribute(R.attr.selector_shap_guanzhu, typedValue, true);
            subscribeToggle.setBackgroundResource(typedValue.resourceId);
        }

        if (null != descView) {
            theme.resolveAttribute(R.attr.text_color_2, typedValue, true);
            descView.setTextColor(getResources().getColor(typedValue.resourceId));
        }

        if(null != dividerView){
            theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
            dividerView.setBackgroundResource(typedValue.resourceId);
        }
    }
}
