/*
 * Shows a list of reward, sale, gift and invitation-bonus notifications, fetched with the
 * NotificationTypes.typeMoney filter, and draws each one as a row with an avatar, nickname, event
 * text, message, time and action buttons. A lazy start or a retry calls refreshData for the first
 * page. Scrolling to the bottom calls loadMore for the page that listView reports. Both append
 * results to one RewardAdapter and share the hasMore flag. The adapter picks a binding by event
 * string and stores row positions in view tags, so one click handler can open the chat, the user
 * page or the web page for the right row. Share buttons open a ShareDialog built by shareReward.
 */
package com.sybevik.jianshu.ui.messages.other.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.activity.ChatMessagesActivity;
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.ListViewLisOnBottom;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod;
import com.sybevik.jianshu.common.widget.dialogs.DialogHelper;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.RewardNotification;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.notification.NotificationTypes;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.ui.h5.H5Activity2;
import com.sybevik.jianshu.ui.sharecontent.ShareUserRewardContentImp;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.widget.TimelineLinkSpan;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import haruki.jianshu.com.jsshare.share.ShareDialog;
import haruki.jianshu.com.jsshare.share.ShareItem;
import haruki.jianshu.com.jsshare.share.ShareItemFactory;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.ParseUtil2;

/**
 * refreshData and loadMore use refreshLayout, listView and adapter, so initView must run before
 * either request starts or a callback touches a null field.
 */
public class RewardNotificationFragment extends LazyLoadFragment {
    private ListViewLisOnBottom listView;
    private DialogHelper loadingDialog;
    private RewardAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Every successful response sets this to true and every failed one sets it to false. Only
     * loadMore's onCompleted reads it, passing it to listView.setFinishLoad; refreshData sets it
     * but does not consume it.
     */
    private boolean hasMore;
    public static RewardNotificationFragment newInstance() {
        return new RewardNotificationFragment();
    }

    /**
     * Fetches the next page, 15 items at a time, using the page number held by listView. It is
     * called only from the bottom-load listener registered in initView.
     */
    private void loadMore() {
        // An IdentityHashMap compares keys by reference, so the request can carry several entries
        // under the same "types[]" name.
        IdentityHashMap<String, String> map = new IdentityHashMap<>();
        map.put("count", String.valueOf(15));
        map.put("all", String.valueOf(true));
        map.put("page", String.valueOf(listView.getPage()));
        ArrayList<String> types = NotificationTypes.typeMoney;
        if (types != null && !types.isEmpty()) {
            for (int i = 0; i < types.size(); i++) {
                // new String makes a distinct key object on each pass, so each type gets its own
                // entry. With the literal, every put would hit the same interned key and overwrite
                // the last one; three types would collapse to one.
                map.put(new String("types[]"), types.get(i));
            }
        }

        ApiManager.getInstance().getRewardNotifications(map, new DefaultHttpCallback<List<RewardNotification>>() {
            @Override
            public void onCompleted() {
                // Passes the flag set by onSuccess or onFailure, so after a failure the list is
                // told there is no more to load.
                listView.setFinishLoad(hasMore);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                hasMore = false;
            }

            @Override
            public void onSuccess(List<RewardNotification> data) {
                hasMore = true;
                // The number of items received is handed to the list before the rows are appended.
                listView.updateUpToLastPage(data.size());
                // appendItems ignores an empty list, so a short final page adds nothing and does
                // not trigger a redraw.
                adapter.appendItems(data);
            }
        });
    }

    /**
     * Requests the first page, with no page parameter, and chooses the failed, empty or normal
     * state view from the result. New items are appended to whatever the adapter already holds.
     */
    private void refreshData() {
        // This turns on the spinner in code; the pull gesture itself is disabled in initView.
        refreshLayout.setRefreshing(true);
        IdentityHashMap<String, String> map = new IdentityHashMap<>();
        map.put("count", String.valueOf(15));
        map.put("all", String.valueOf(true));
        ArrayList<String> types = NotificationTypes.typeMoney;
        if (types != null && !types.isEmpty()) {
            for (int i = 0; i < types.size(); i++) {
                map.put(new String("types[]"), types.get(i));
            }
        }
        ApiManager.getInstance().getRewardNotifications(map, new DefaultHttpCallback<List<RewardNotification>>() {
            @Override
            public void onCompleted() {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                showFailedView();
                hasMore = false;
            }

            @Override
            public void onSuccess(List<RewardNotification> data) {
                hasMore = true;
                // A null or empty body counts as success with no data, so the empty view is shown
                // and the adapter is left alone.
                if (data == null || data.size() == 0) {
                    showEmptyView();
                } else {
                    showNormalView();
                    adapter.appendItems(data);
                }
            }
        });
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        refreshLayout = (SwipeRefreshLayout) getViewById(R.id.reward_list_refresh_layout);
        setRefreshLayout(refreshLayout);
        // Disables the swipe gesture, so users cannot start a refresh by pulling; only
        // setRefreshing in refreshData drives the indicator.
        refreshLayout.setEnabled(false);
        listView = (ListViewLisOnBottom) getViewById(R.id.list_notify_common);

        // When the list reaches the bottom, its onLoadMore callback calls loadMore for the next
        // page.
        listView.setupLoadMore(true, true,
                getActivity(), new ListViewLisOnBottom.OnBottomLoadListener() {
                    @Override
                    public void onLoadMore(AbsListView view) {
                        loadMore();
                    }
                });
        // The adapter gets the activity as its context. Link spans later cast that context to
        // Activity, so it must be an Activity.
        adapter = new RewardAdapter(getActivity());
        listView.setAdapter(adapter);
        loadingDialog = new DialogHelper(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any loading dialog left open when the fragment comes back to the foreground. The
        // null check covers a resume that happens before initView has created the dialog.
        if (loadingDialog != null) {
            loadingDialog.dismissDefault();
        }

    }

    @Override
    protected void onRetryClicked() {
        // A retry reloads from the first page, the same way the initial lazy load does.
        refreshData();
    }

    @Override
    protected void onStartLoadData() {
        refreshData();
    }
    /**
     * Called from a row's share button through setShareClick. The dialog's handler wraps the given
     * notification, so the shared content comes from that row's data.
     */
    public void shareReward(RewardNotification reward) {
        List<ShareItem> items = ShareItemFactory.getPicFriendBrowserItems();
        ShareUserRewardContentImp handler = new ShareUserRewardContentImp(reward);
        ShareDialog dialog = ShareDialog.newInstance();
        dialog.setItems(items);
        dialog.setShareHandler(handler);
        dialog.show(getActivity());
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reward_notification;
    }

    @Override
    protected int getReplaceableViewId() {
        return R.id.reward_list_refresh_layout;
    }

    /**
     * Holds the views of one inflated row. The holder is stored as the row's tag so recycled rows
     * skip findViewById. payInfo has a setter but no getter; getView reads the field directly,
     * which the outer class can do with a private nested class.
     */
    private static class ItemHolder {
        private RoundedImageView avatar;
        private TextView content;
        private TextView extra;
        private TextView nickname;
        private TextView payInfo;
        private TextView time;
        private TextView share;
        private TextView reply;

        public TextView getContent() {
            return content;
        }

        public TextView getExtra() {
            return extra;
        }

        public TextView getNickname() {
            return nickname;
        }

        public TextView getOriginalArticle() {
            return originalArticle;
        }

        /**
         * The title-link line of a row. bindRewardText receives it as its extra parameter and
         * bindArticleReward as linkText; the message line is the separate extra view.
         */
        private TextView originalArticle;

        public TextView getReply() {
            return reply;
        }
        public TextView getTime() {
            return time;
        }

        public TextView getShare(){
            return share;
        }

        public RoundedImageView getAvatar() {
            return avatar;
        }

        public void setExtra(TextView extra) {
            this.extra = extra;
        }

        public void setNickname(TextView nickname) {
            this.nickname = nickname;
        }

        public void setOriginalArticle(TextView originalArticle) {
            this.originalArticle = originalArticle;
        }

        public void setPayInfo(TextView payInfo) {
            this.payInfo = payInfo;
        }

        public void setReply(TextView reply) {
            this.reply = reply;
        }

        public void setShare(TextView share) {
            this.share = share;
        }

        public void setContent(TextView content) {
            this.content = content;
        }

        public void setAvatar(RoundedImageView avatar) {
            this.avatar = avatar;
        }

        public void setTime(TextView time) {
            this.time = time;
        }
    }

    /**
     * Binds notifications to rows and also acts as the click listener for the reply button,
     * nickname, avatar and pay-info views. Each of those views except pay info carries its row
     * position as an Integer tag, which onClick uses to look up the notification.
     */
    private class RewardAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * Captured once when the adapter is built. setTime compares each notification's year with
         * this year, not with the clock at bind time.
         */
        private final Calendar calendar;
        private final Context context;
        private final SimpleDateFormat fullDateFormat;
        private final LayoutInflater inflater;
        /**
         * One movement method is shared by every text view with link spans, so taps reach the
         * ClickableSpans.
         */
        private final MovementMethod movementMethod = ClickableSpanMovementMethod.getInstance();
        private final SimpleDateFormat shortDateFormat;
        /**
         * 35dp in pixels for the current display; at a density of 3.0 this is 105 px.
         */
        private int avatarSize;

        /**
         * Tags the view with 0, removes its listener and hides it, through setTagVisibility with
         * clickable set to false.
         */
        private void hideAndClear(TextView view) {
            setTagVisibility(view, 0, false);
        }

        /**
         * Hides a message view without changing its text.
         */
        private void hideText(TextView view) {
            setMessageText(view, null, false);
        }

        private void hide(TextView view) {
            view.setVisibility(View.GONE);
        }

        /**
         * Grows only through appendItems. Positions stored in view tags index into this list, so
         * it is never reordered while rows show.
         */
        private List<RewardNotification> notifications = new ArrayList<>();

        public int getCount() {
            return notifications.size();
        }

        public View getView(int position, View contentView, ViewGroup container) {
            ItemHolder holder = null;
            // A new row is inflated without a parent, and its child views are looked up once and
            // kept in a fresh holder.
            if (contentView == null) {
                // new view
                contentView = inflater.inflate(R.layout.item_reward_notification, null);
                holder = new ItemHolder();

                // The avatar id comes from a different R class than the other row views.
                RoundedImageView avatar = (RoundedImageView) contentView.findViewById(com.sybevik.jianshu.R.id.img_avatar);
                TextView nickname = (TextView) contentView.findViewById(R.id.text_nickname);
                TextView content = (TextView) contentView.findViewById(R.id.text_content);
                TextView extra = (TextView) contentView.findViewById(R.id.text_extra);
                TextView time = (TextView) contentView.findViewById(R.id.text_time);
                TextView payInfo = (TextView) contentView.findViewById(R.id.text_pay_info);
                TextView reply = (TextView) contentView.findViewById(R.id.btn_reply);
                TextView share = (TextView) contentView.findViewById(R.id.text_share);
                TextView originalArticle = (TextView) contentView.findViewById(R.id.text_original_article);

                holder.setOriginalArticle(originalArticle);
                holder.setAvatar(avatar);
                holder.setNickname(nickname);
                holder.setContent(content);
                holder.setExtra(extra);
                holder.setTime(time);
                holder.setPayInfo(payInfo);
                holder.setReply(reply);
                holder.setShare(share);

                contentView.setTag(holder);
            } else {
                // convert view
                holder = (ItemHolder) contentView.getTag();
            }

            RewardNotification notification = getItem(position);
            RewardNotification.RewardNotifiable.Source.SourceObject sourceObject = getSourceObject(notification);
            // True only when the source user exists and has a positive id. It controls whether the
            // nickname is clickable. The avatar listener is attached whatever this value is.
            boolean isLongClickable = (sourceObject != null && sourceObject.id > 0);
            String avatarUrl = getAvatarUrl(sourceObject);
            RoundedImageView avatarView = holder.getAvatar();
            loadAvatar(position, avatarView, avatarUrl, avatarSize, avatarSize, isLongClickable);

            String nickname = getSourceNickname(sourceObject);
            bindClickableText(position, holder.getNickname(), nickname, isLongClickable);
            // The share listener is rebuilt on each bind so a recycled row shares its current
            // notification, not the one it showed before.
            setShareClick(holder.getShare(), notification);

            // load content
            RewardNotification.RewardNotifiable.Target.TargetObject targetObject = getTargetObject
                    (notification);

            String eventType = getEvent(notification);
            // Only buy_note_gift sets a listener on the content view. Clearing it here stops a
            // recycled row from keeping the gift link of an earlier notification.
            holder.getContent().setOnClickListener(null);

            // getEvent never returns null, so this string switch cannot throw. An unmatched or
            // empty event binds no content, message or reply here.
            switch (eventType) {
                case "sell_paid_note":
                    bindRewardHolder(eventType, position, holder, sourceObject, targetObject);
                    break;
                case "sell_paid_book":
                    bindRewardHolder(eventType, position, holder, sourceObject, targetObject);
                    break;
                case "sell_note_gift":
                    bindRewardHolder(eventType, position, holder, sourceObject, targetObject);
                    break;
                case "reward_user":
                    bindRewardHolder(eventType, position, holder, sourceObject, targetObject);
                    break;
                // After the message is set and reply hidden, control falls into the next case.
                // bindRewardHolder runs again with the same event, which rebuilds the text, resets
                // the message and makes reply visible again through showWithTag.
                case "jsb_reward_user":
                    bindRewardHolder(eventType, position, holder, sourceObject, targetObject);
                    String extraText = targetObject.reward_message;
                    setMessage(holder.getExtra(), extraText);
                    hide(holder.getReply());
                    // falls through: the row is bound once more
                case "buy_note_gift":
                    bindRewardHolder(eventType, position, holder, sourceObject, targetObject);
                    break;
                // Article rewards in cash or in the jsb unit share one binding. The content line
                // carries the amount and the link line points at the rewarded article.
                case "got_reward":
                case "jsb_reward_note":
                    String articleId = getMerchandisableId(targetObject.merchandisable);
                    String articleTitle = getMerchandisableTitle(eventType, targetObject.merchandisable);
                    long rewardAmount = targetObject.amount;

                    bindArticleReward(eventType, holder.getContent(), articleId, articleTitle, rewardAmount, holder.getOriginalArticle());
                    String messageText = targetObject.reward_message;
                    setMessage(holder.getExtra(), messageText);
                    // Makes reply visible and tags it with the position so onClick can find the
                    // sender.
                    showWithTag(position, holder.getReply());
                    break;
                case "got_prom_invitation_bonus":
                    // The invitation row has static text only: the message is hidden and reply is
                    // untagged to 0, hidden and made unclickable.
                    bindInviteText(holder.getContent());
                    hideText(holder.getExtra());
                    hideAndClear(holder.getReply());
                    break;
            }

            // update time
            long timeInMillis = notification.created_at * 1000L;
            setTime(holder.getTime(), timeInMillis);

            // Every row gets the settlement text and the same listener; onClick opens the
            // transactions page for any pay-info tap.
            holder.payInfo.setText(targetObject.settlement_desc);
            holder.payInfo.setOnClickListener(this);
            // Runs after the switch so its share and reply visibility overrides whatever the event
            // binding set.
            updateVisibility(eventType, holder, nickname);

            return contentView;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // A rapid repeat tap is dropped, but it is still reported to the tracking helper
            // before returning.
            if (ViewUtils.isRapidClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            int tag;
            switch (v.getId()) {
                case R.id.btn_reply:
                    // The Integer tag was set by showWithTag from the row position; the cast
                    // unboxes it.
                    tag = (int) v.getTag();
                    RewardNotification.RewardNotifiable.Source.SourceObject sourceObject = getSourceObject
                            (getItem(tag));
                    if (sourceObject != null) {
                        // Builds a minimal user record from the source's id, nickname and avatar
                        // to open a chat with that user.
                        UserRB user = new UserRB();
                        user.id = sourceObject.id;
                        user.nickname = sourceObject.nickname;
                        user.avatar = sourceObject.avatar;
                        ChatMessagesActivity.startChatForResult(getActivity(), user);
                    }
                    break;
                case R.id.text_nickname:
                // Both views are tagged with their position, in bindClickableText and in
                // loadAvatar.
                case com.sybevik.jianshu.R.id.img_avatar:
                    tag = (int) v.getTag();
                    sourceObject = getSourceObject(getItem(tag));
                    if (sourceObject != null) {
                        // The numeric user id, as text, is used as the slug for the user page.
                        String slug = String.valueOf(sourceObject.id);
                        UserCenterActivity.start(getActivity(), slug);
                    }
                    break;
                case R.id.text_pay_info:
                    // Pay info has no tag, so it always opens the same transactions page.
                    H5Activity2.launch(context, ApiUrls.moneyTransactions);
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Walks notifiable, object and source in turn and returns null as soon as any link is
         * missing.
         */
        private RewardNotification.RewardNotifiable.Source.SourceObject getSourceObject(RewardNotification
                                                                                                reward) {
            if (reward != null &&
                    reward.notifiable != null &&
                    reward.notifiable.object != null &&
                    reward.notifiable.object.source != null) {
                return reward.notifiable.object.source.object;
            }
            return null;
        }

        /**
         * The same null-safe walk as getSourceObject, ending at the target object.
         */
        private RewardNotification.RewardNotifiable.Target.TargetObject getTargetObject(RewardNotification reward) {
            if (reward != null &&
                    reward.notifiable != null &&
                    reward.notifiable.object != null &&
                    reward.notifiable.object.target != null) {
                return reward.notifiable.object.target.object;
            }
            return null;
        }

        /**
         * Both formats use the default locale. The short pattern leaves out the year and the full
         * pattern includes it; setTime chooses between them.
         */
        public RewardAdapter(Context context) {
            calendar = Calendar.getInstance();
            shortDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
            fullDateFormat  = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            this.context = context;
            inflater = LayoutInflater.from(context);
            avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, this.context.getResources().getDisplayMetrics());
        }

        /**
         * A null or empty list is ignored, so no needless notifyDataSetChanged is sent.
         */
        public void appendItems(List<RewardNotification> items) {
            if (items != null && items.size() > 0) {
                notifications.addAll(items);
                notifyDataSetChanged();
            }
        }

        /**
         * Get the data item associated with the specified position in the data set.
         *
         * @param position Position of the item whose data we want within the adapter's
         *                 data set.
         * @return The data at the specified position.
         */
        @Override public RewardNotification getItem(int position) {
            return notifications.get(position);
        }

        /**
         * Get the row id associated with the specified position in the list.
         *
         * @param position The position of the item within the adapter's data set whose row id we want.
         * @return The id of the item at the specified position.
         */
        @Override public long getItemId(int position) {
            // Row ids are positions, so they are not stable when the list changes.
            return position;
        }

        /**
         * Returns "" rather than null, so updateVisibility can call equals on the result.
         */
        private String getSourceNickname(RewardNotification.RewardNotifiable.Source.SourceObject sourceObject) {
            if (sourceObject != null && sourceObject.nickname != null) {
                return sourceObject.nickname;
            }
            return "";
        }

        /**
         * Checks run in order. The fixed placeholder nickname shows share and hides reply whatever
         * the event. The three sell events and buy_note_gift hide both. Any other event shows
         * share, and shows reply unless it is the invitation bonus. For example, reward_user from
         * a named sender shows both.
         */
        private void updateVisibility(String eventType, ItemHolder holder, String userName) {
            if (userName.equals("一位没有留下痕迹的读者")) {
                holder.getReply().setVisibility(View.GONE);
                holder.getShare().setVisibility(View.VISIBLE);
                return;
            }
            if (eventType.equals("sell_paid_book") || eventType.equals("sell_paid_note") || eventType.equals("sell_note_gift")) {
                // Only this branch checks the share view for null before hiding share and reply.
                if (holder.getShare() != null) {
                    holder.getShare().setVisibility(View.GONE);
                    holder.getReply().setVisibility(View.GONE);
                }
            } else if(eventType.equals("buy_note_gift")){
                holder.getShare().setVisibility(View.GONE);
                holder.getReply().setVisibility(View.GONE);
            }else {
                holder.getShare().setVisibility(View.VISIBLE);
                holder.getReply().setVisibility(eventType.equals("got_prom_invitation_bonus") ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Returns "0" when the merchandisable or its object is missing.
         */
        private String getNotebookId(RewardNotification.RewardNotifiable.Target.Merchandisable merchandisable) {
            if (merchandisable != null && merchandisable.object != null) {
                return ParseUtil2.longToString(merchandisable.object.notebook_id);
            }
            return "0";
        }

        /**
         * Writes the event text and the link line, then the message line, and makes reply visible
         * with this row's position tag.
         */
        private void bindRewardHolder(String eventType, int position, ItemHolder holder, RewardNotification.RewardNotifiable.Source.SourceObject sourceObject, RewardNotification.RewardNotifiable.Target.TargetObject targetObject) {
            bindRewardText(eventType, holder.getContent(), sourceObject, targetObject, holder.getOriginalArticle());
            String extraText = targetObject.reward_message;
            setMessage(holder.getExtra(), extraText);
            showWithTag(position, holder.getReply());
        }

        /**
         * Always tags the avatar and attaches the adapter as listener; the isClickable argument
         * does not change that. A blank URL clears the image so a recycled row does not keep an
         * old face. avatarUrl is never null because getAvatarUrl returns "".
         */
        private void loadAvatar(int position, RoundedImageView avatar, String avatarUrl, int width, int height, boolean isClickable) {
            avatar.setTag(position);
            avatar.setOnClickListener(this);
            if (avatarUrl.trim().length() > 0) {
                // The URL is adapted to the target view and to the requested width and height
                // before loading.
                String imageUrl = ImageUrlUtil.viewImageUrl(avatarUrl, avatar, width, height);
                ImageLoader.loadAvatar(getContext(), (ImageView) avatar, imageUrl);
            } else {
                avatar.setImageDrawable(null);
            }
        }

        /**
         * A non-clickable nickname gets its listener removed, so a recycled row does not stay
         * clickable from a previous bind.
         */
        private void bindClickableText(int position, TextView nickname, String name, boolean isClickable) {
            nickname.setText(name);
            nickname.setTag(position);
            if (isClickable) nickname.setOnClickListener(this);
            else nickname.setOnClickListener(null);
        }

        /**
         * Writes the event sentence into content and, for most events, a clickable title link into
         * extra, which here is the row's link line. The sender name falls back to "" when missing.
         */
        private void bindRewardText(String eventType, TextView content, RewardNotification.RewardNotifiable.Source.SourceObject sourceObject, RewardNotification.RewardNotifiable.Target.TargetObject targetObject, TextView extra) {
            String nickname = (sourceObject != null && sourceObject.nickname != null) ? sourceObject.nickname : "";
            // Paid serials use the merchandisable's name and every other event uses its title.
            String articleTitle = getMerchandisableTitle(eventType, targetObject.merchandisable);
            // Any Throwable, such as a null giftable, is discarded. The rest of that case is then
            // skipped and the content and link views are cleared.
            try {
                switch (eventType) {
                    case "sell_note_gift": {//赠送
                        String title = nickname + "购买了" + targetObject.quantity + "份你的文章";
                        // The gift line uses the giftable's own title and id, not the
                        // merchandisable.
                        SpannableStringBuilder builder = new SpannableStringBuilder("原文《" + targetObject.giftable.object.title + "》");
                        // The span runs from index 2 to the end, covering the brackets and the
                        // title. A title "Abc" gives a 7-character string with the span at 2 to 7.
                        builder.setSpan(new TimelineLinkSpan(ParseUtil2.longToString(targetObject.giftable.object.id),
                                1, "提醒", false, (Activity) context), 2, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        content.setText(title);
                        extra.setMovementMethod(movementMethod);
                        extra.setText(builder);
                        extra.setVisibility(View.VISIBLE);
                    }
                        break;
                    case "sell_paid_note": {
                        String title = nickname + "购买了你的文章";
                        SpannableStringBuilder builder = new SpannableStringBuilder("原文《" + articleTitle + "》");
                        // Uses the merchandisable id, with the span starting at 2 as in the gift
                        // case.
                        builder.setSpan(new TimelineLinkSpan(getMerchandisableId(targetObject.merchandisable) +
                                "",
                                1, "提醒", false, (Activity) context), 2, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        content.setText(title);
                        extra.setMovementMethod(movementMethod);
                        extra.setText(builder);
                        extra.setVisibility(View.VISIBLE);
                    }
                        break;
                    case "sell_paid_book": {
                        String title = nickname + "购买了你的连载";
                        SpannableStringBuilder builder = new SpannableStringBuilder("原连载《" + articleTitle + "》");
                        // The serial prefix is one character longer, so the span starts at 3. The
                        // link gets the notebook id and the argument 2 instead of 1.
                        builder.setSpan(new TimelineLinkSpan(getNotebookId(targetObject.merchandisable) + "",
                                2, "提醒", false, (Activity) context), 3, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        content.setText(title);
                        extra.setMovementMethod(movementMethod);
                        extra.setText(builder);
                        extra.setVisibility(View.VISIBLE);
                    }
                    break;
                    case "reward_user":
                    case "jsb_reward_user": {
                        String resultText = "";
                        if (eventType.equals("reward_user")) {
                            // amount is in hundredths. 1234 gives "￥12.34" here and 12 in the
                            // rounded figure below.
                            String moneyText = String.format("￥%.2f", targetObject
                                    .amount * 1.0 / 100.0);
                            // Rounds half up from a double, so 250 becomes 2.5 and then 3.
                            BigDecimal decimal = new BigDecimal((double) targetObject.amount * 1.0 / 100.0).setScale(0, BigDecimal.ROUND_HALF_UP);
                            resultText = String.format(context.getString(R.string.reward_user_receive_reward),
                                    nickname, decimal.toBigInteger(), moneyText);
                            // The first clickable span covers the three characters from start + 1
                            // to start + 4. A nickname "Li" gives start 3 and a span over 4 to 6.
                            int start = nickname.length() + 1;
                            SpannableStringBuilder builder = new SpannableStringBuilder(resultText);
                            if (start >= 0 && start + 3 >= 0)
                                builder.setSpan(new NoUnderlineClickableSpan() {
                                    @SensorsDataInstrumented
                                    @Override
                                    public void onClick(View widget) {
                                        // Opens the reward-code page for the signed-in user's
                                        // slug. It needs a current user when tapped.
                                        H5Activity2.launch(context, ApiUrls.rewardCodeUrl(UserSessionManager.getInstance().getCurrentUser().slug));
                                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                                    }
                                }, start + 1, start + 3 + 1, 0);
                            // Both spans run from the last ￥ up to but not including the final
                            // character. For a 20-character text with ￥ at 14, they cover 14 to
                            // 19.
                            int last = resultText.lastIndexOf("￥");
                            int end = resultText.length() - 1;
                            if (last >= 0 && end >= 0) {
                                builder.setSpan(new NoUnderlineClickableSpan() {
                                    @SensorsDataInstrumented
                                    @Override
                                    public void onClick(View widget) {
                                        H5Activity2.launch(context, ApiUrls.moneyTransactions);
                                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                                    }
                                }, last, end, 0);
                                builder.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(com.sybevik.jianshu.R.color
                                        .red_100)), last, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            content.setMovementMethod(movementMethod);
                            // The SPANNABLE buffer type keeps the spans attached after setText.
                            content.setText(builder, TextView.BufferType.SPANNABLE);
                            extra.setMovementMethod(movementMethod);
                            // Reward rows for a user have no article, so the link line is hidden.
                            extra.setVisibility(View.GONE);

                        } else if (eventType.equals("jsb_reward_user")) {
                            // Integer division by 1000 truncates: 2500 shows "2" and 999 shows
                            // "0". jsb_reward_note rounds instead.
                            resultText = String.format(context.getString(R.string.you_got_jsb_reward),
                                    String.valueOf(targetObject.amount / 1000));
                            content.setText(resultText);
                            extra.setMovementMethod(movementMethod);
                            extra.setVisibility(View.GONE);
                        }

                    }
                        break;
                    case "buy_note_gift": {
                        // Tapping the sentence opens the gift page for this giftable id and the
                        // target's uuid. The content listener is cleared again on every getView.
                        String resultText = "你购买了" + targetObject.quantity + "份文章赠礼已备好，点击赠送";
                        SpannableStringBuilder builder = new SpannableStringBuilder("原文《" + targetObject.giftable.object.title + "》");
                        builder.setSpan(new TimelineLinkSpan(ParseUtil2.longToString(targetObject.giftable.object.id), 1,
                                "提醒", false, (Activity) context), 2, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        content.setText(resultText);
                        extra.setMovementMethod(movementMethod);
                        content.setOnClickListener(new View.OnClickListener() {
                            @SensorsDataInstrumented
                            @Override
                            public void onClick(View view) {
                                H5Activity2.launch(context, ApiUrls.noteGiftUrl(ParseUtil2.longToString(targetObject.giftable.object.id), targetObject.uuid));
                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            }
                        });
                        extra.setText(builder);
                        extra.setVisibility(View.VISIBLE);

                    }
                        break;
                }
            } catch (Throwable ignore) {
                content.setText("");
                extra.setVisibility(View.GONE);
            }
        }

        /**
         * Builds the amount sentence, with a red clickable amount for cash rewards, and the
         * clickable title link for the rewarded article.
         */
        @SuppressLint("DefaultLocale")
        private void bindArticleReward(String eventType, TextView content, String articleId, String articleTitle, long rewardAmount, TextView linkText) {
            String tmpString;
            if ("jsb_reward_note".equals(eventType)) {
                // jsb amounts are divided by 1000 and rounded half up: 2500 gives 3 and 2499 gives
                // 2.
                BigDecimal decimal = new BigDecimal((double) rewardAmount * 1.0 / 1000.0).setScale(0, BigDecimal.ROUND_HALF_UP);
                tmpString = String.format(context.getString(R.string.your_article_receive_shell_reward), decimal.toBigInteger());
            } else {
                // Cash amounts are in hundredths: 1999 gives "￥19.99" and a rounded 20.
                String formatMoney = String.format("￥%.2f", (double) rewardAmount * 1.0 / 100.0);
                BigDecimal decimal = new BigDecimal((double) rewardAmount * 1.0 / 100.0).setScale(0, BigDecimal.ROUND_HALF_UP);
                tmpString = String.format(context.getString(R.string.your_article_receive_reward_new), decimal.toBigInteger(), formatMoney);
            }

            SpannableStringBuilder builder = new SpannableStringBuilder(tmpString);
            // Uses the same ￥-to-second-last-character range as the reward_user case. If the
            // chosen string has no ￥, neither span is added.
            int last = tmpString.lastIndexOf("￥");
            int end = tmpString.length() - 1;
            if (last >= 0 && end >= 0) {
                builder.setSpan(new NoUnderlineClickableSpan() {
                    @SensorsDataInstrumented
                    @Override public void onClick(View widget) {
                        H5Activity2.launch(context, ApiUrls.moneyTransactions);
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }
                }, last, end, 0);
                builder.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(com.sybevik.jianshu.R.color.red_100)), last, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            content.setMovementMethod(movementMethod);
            content.setText(builder, TextView.BufferType.SPANNABLE);

            // The title span starts at index 2, after the prefix, and runs to the end, as in
            // bindRewardText.
            builder = new SpannableStringBuilder("原文《" + articleTitle + "》");
            builder.setSpan(new TimelineLinkSpan(articleId, 1, "提醒", false, (Activity) context), 2, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            linkText.setMovementMethod(movementMethod);
            linkText.setVisibility(View.VISIBLE);
            linkText.setText(builder);
        }

        /**
         * The clickable range runs from the first occurrence of the marker character to the end of
         * the string, including the last character, unlike the ￥ ranges. If the character is
         * missing, indexOf gives -1 and no span is set.
         */
        private void bindInviteText(TextView content) {
            String tmpString = RewardNotificationFragment.this.getString(R.string.you_invite_user_join_jianshu_and_get_bonus);
            content.setMovementMethod(movementMethod);
            SpannableStringBuilder builder = new SpannableStringBuilder(tmpString);
            int last = tmpString.indexOf("进");
            int end = tmpString.length();

            if (last >= 0 && end >= 0) {
                // A plain ClickableSpan is used here, so this link keeps the default underline.
                builder.setSpan(new ClickableSpan() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View widget) {
                        H5Activity2.launch(context, ApiUrls.moneyTransactions);
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }
                }, last, end, 0);
            }
            content.setText(builder, TextView.BufferType.SPANNABLE);
        }

        /**
         * Shows the message only when it has non-blank text. Null, "" or spaces hide the view.
         */
        private void setMessage(TextView message, String extraText) {
            setMessageText(message, extraText, extraText != null && extraText.trim().length() > 0);
        }

        /**
         * The listener captures this row's notification. A null view is skipped.
         */
        private void setShareClick(TextView linkText, final RewardNotification reward) {
            if (linkText != null) {
                linkText.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override public void onClick(View v) {
                        shareReward(reward);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        /**
         * Visible messages get a fixed prefix. A hidden view keeps its old text but is GONE.
         */
        private void setMessageText(TextView message, String extraText, boolean isVisible) {
            if (isVisible) {
                message.setText(String.format("留言:%1$s", extraText));
                message.setVisibility(View.VISIBLE);
                return;
            }
            message.setVisibility(View.GONE);
        }

        /**
         * A notification from a year other than the adapter's captured year shows the full date.
         * One from the same year shows the short month-day form.
         */
        private void setTime(TextView time, long timeInMillis) {
            Calendar notificationCalendar = Calendar.getInstance();
            notificationCalendar.setTimeInMillis(timeInMillis);

            if (notificationCalendar.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
                time.setText(fullDateFormat.format(new Date(timeInMillis)));
                return;
            }
            time.setText(shortDateFormat.format(new Date(timeInMillis)));
        }

        private void showWithTag(int position, TextView view) {
            setTagVisibility(view, position, true);
        }

        /**
         * A clickable view gets the adapter as listener and is shown. Otherwise its listener is
         * removed and it is hidden. In both cases the tag is overwritten with the given position.
         */
        private void setTagVisibility(TextView view, int position, boolean isClickable) {
            view.setTag(position);
            if (isClickable) view.setOnClickListener(this);
            else view.setOnClickListener(null);
            view.setVisibility(isClickable ? View.VISIBLE : View.GONE);
        }

        /**
         * Falls back to "" when notifiable, its object or the event is missing, because a switch
         * on a null String throws NullPointerException.
         */
        private String getEvent(RewardNotification notification) {
            String result = "";
            if (notification.notifiable != null &&
                    notification.notifiable.object != null) {
                result = notification.notifiable.object.event;
            }
            return result == null ? "" : result;
        }

        /**
         * Gives "" for a missing source or avatar, so loadAvatar can trim the result safely.
         */
        private String getAvatarUrl(RewardNotification.RewardNotifiable.Source.SourceObject sourceObject) {
            String result = "";
            if (sourceObject != null &&
                    sourceObject.avatar != null) {
                result = sourceObject.avatar;
            }
            return result == null ? "" : result;
        }

        /**
         * Returns "" when the merchandisable or its object is missing; otherwise it returns the
         * field as stored.
         */
        private String getMerchandisableTitle(String eventType, RewardNotification.RewardNotifiable.Target.Merchandisable merchandisable) {
            String result = "";
            if (merchandisable != null && merchandisable.object != null) {
                result = eventType.equals("sell_paid_book") ? merchandisable.object.name :
                        merchandisable.object.title;

            }
            return result;
        }

        /**
         * Falls back to "0" when there is no merchandisable object to read an id from.
         */
        private String getMerchandisableId(RewardNotification.RewardNotifiable.Target.Merchandisable merchandisable) {
            if (merchandisable != null && merchandisable.object != null) {
                return ParseUtil2.longToString(merchandisable.object.id);
            }
            return "0";
        }
    }

    /**
     * Keeps ClickableSpan's default link colouring from super, then turns off the underline it
     * adds.
     */
    private abstract static class NoUnderlineClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
