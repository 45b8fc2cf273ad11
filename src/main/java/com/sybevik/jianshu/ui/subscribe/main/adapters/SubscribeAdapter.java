package com.sybevik.jianshu.ui.subscribe.main.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.multistate.StateProvider;
import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.ColorClickableSpan;
import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod;
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.common.widget.dialogs.DividerContextMenuDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.PushingListEntity.PushingEntity;
import com.sybevik.jianshu.core.http.models.UpdateUserResponse;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.AllSubscribedNotesActivity;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.RecommendSubscribeActivity;
import com.sybevik.jianshu.ui.subscribe.friendcircle.views.FriendCircleActivity;
import com.sybevik.jianshu.ui.subscribe.main.UserPushingDetailActivity;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.manager.NotebookOpener;
import com.obrovan.jshulib.widget.BlankPageBuilder;
import com.obrovan.wireless.tracker.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.Constants;
import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.LogUtil;

/**
 * Adapter for the subscription feed. View types: 1 is the friend news entry, 2 the "view all"
 * entry, 3 a subscribed user, notebook or collection, and 4 the empty page. Clicks on every row
 * come back to this adapter and are routed by view id.
 */
public class SubscribeAdapter extends AutoFlipOverRecyclerAdapter<PushingEntity> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Latest friend news unread count from setUnreadCount. It is copied onto the type 1 item on
     * every bind.
     */
    private int unreadCount = 0;
    /**
     * Sent as "origin" when the end-of-list link is tapped; an empty value becomes "全部关注" the
     * first time.
     */
    private String originName = "";
    Context context;
    private BlankPageBuilder emptyViewProvider;
    private int coverSize;
    private LayoutInflater inflater;
    /**
     * The long-press menu is attached only while this is false. The constructor sets it from
     * isSpecialRom.
     */
    private boolean canLongClick = true;
    private int[] avatarViewIds = {R.id.img_first_buyer, R.id.img_second_buyer, R.id.img_third_buyer};
    private AppCompatCheckBox shortcutCheckBox = null;
    /**
     * Cleared when a subscription is opened so the rebind that follows does not re-request friend
     * updates. setShouldLoadUpdates turns it back on.
     */
    private boolean shouldLoadUpdates = true;
    private final int avatarSize = DeviceUiUtils.dpToPx(40.0F);
    private final int bookHeight = DeviceUiUtils.dpToPx(53.0F);
    private final int bookLeftMargin = DeviceUiUtils.dpToPx(16.0F);

    public SubscribeAdapter(Context context) {
        DeviceUiUtils.dpToPx(4.0F);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.emptyViewProvider = new BlankPageBuilder(context);

        coverSize = DeviceUiUtils.dpToPx(40.0F);
        canLongClick = DeviceUiUtils.isSpecialRom();
    }

    /**
     * Resets unread counts on subscription rows (type 3) after the "view all" screen is opened. It
     * notifies only when a count actually changed, to skip a needless full rebind.
     */
    private void removeFooterPlaceholder() {
        List<PushingEntity> list = getAllItems();
        int size = list.size();
        boolean isNeedNotify = false;
        if (size > 0) {
            for (PushingEntity item : list) {
                if (item.unread_count > 0 && item.myItemType == 3) {
                    item.unread_count = 0;
                    isNeedNotify = true;
                }
            }
        }
        if (isNeedNotify) {
            notifyDataSetChanged();
        }
    }

    protected BaseViewHolder createHeaderHolder(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_following_pushing_header, parent, false);

        return new ViewAllItemVH(itemView);
    }

    protected void bindSubscribeItem(BaseViewHolder holder, int position) {
        final SubscribeItemVH viewH = (SubscribeItemVH) holder;
        PushingEntity item = getItem(position);

        // The position is read back from this tag by onClick and onLongClick. Rebinding keeps it
        // current after items shift.
        viewH.getItemView().setTag(position);
        viewH.getItemView().setOnClickListener(this);
        // The shortcut menu is offered only for rows with a known, non-notebook source.
        // showItemMenu calls contains on source_identity, so rows where it is null are left
        // without the listener.
        if (!canLongClick && item != null) {
            if (item.source_identity != null && !item.source_identity.contains("notebook")) {
                viewH.getItemView().setOnLongClickListener(this);
            }
        }

        RoundedImageView imageView = holder.getViewById(com.sybevik.jianshu.R.id.avatar);
        ImageView avatarView = holder.getViewById(com.sybevik.jianshu.R.id.iv_avatar);
        TextView descView = holder.getViewById(com.sybevik.jianshu.R.id.tv_desc);
        bindAvatar(imageView, avatarView, descView, item);
        bindName(holder.getViewById(com.sybevik.jianshu.R.id.tv_name), item, position);
        bindLatestNote(descView, item, position);
        bindUnreadBadge(holder.getViewById(com.sybevik.jianshu.R.id.tv_unread), holder.getViewById(R.id.tv_notify), item, position);
    }

    protected void bindViewAllItem(BaseViewHolder holder, int position) {
        holder.getItemView().setOnClickListener(this);
    }

    /**
     * 滑动到最底部时的提示
     */
    @Override
    protected StateProvider getEndViewCreator() {
        // Only logged-in users get the clickable "discover more" footer; everyone else gets the
        // base class footer.
        if (LoginChecker.isLoggedIn()) {
            return new StateProvider() {
                @Override
                public View create(ViewGroup parent) {
                    final Context context = parent.getContext();
                    View contextView = LayoutInflater.from(context).inflate(R.layout.item_subscribe_recyclerview_end, parent, false);
                    TextView mTxtEnd = (TextView) contextView.findViewById(R.id.txt_end);
                    mTxtEnd.setMovementMethod(ClickableSpanMovementMethod.getInstance());

                    String replytext = context.getString(com.sybevik.jianshu.R.string.to_discover_more_zuthor_and_collection);
                    SpannableStringBuilder spanttr = new SpannableStringBuilder(
                            replytext);

                    //确定点击事件的文本范围
                    int index = replytext.indexOf("更");
                    int endIndex = replytext.length();

                    if (index > -1) {
                        spanttr.setSpan(new ColorClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // Guards against a double tap opening the recommendation screen
                                // twice.
                                if (!ViewUtils.isRapidClick()) {
                                    RecommendSubscribeActivity.start(context);

                                    if (TextUtils.isEmpty(originName)) {
                                        originName = "全部关注";
                                    }

                                    Map<String, String> propertyDates = new HashMap<>();
                                    propertyDates.put("origin", originName);
                                    EventTracker.trackEventMap(context, "click_bottom_explore_more", propertyDates);
                                }
                            }
                        },index,endIndex,0);

                        mTxtEnd.setText(spanttr, TextView.BufferType.SPANNABLE);
                    }

                    return contextView;
                }

                @Override
                public void switchTheme(View createdView) {
                    // The colour is resolved from the current theme each time, so the footer text
                    // follows theme changes without being recreated.
                    TypedValue typedValue = new TypedValue();
                    final Context context = createdView.getContext();
                    Resources.Theme theme = context.getTheme();

                    TextView txtEnd = (TextView) createdView.findViewById(R.id.txt_end);
                    if (txtEnd != null) {
                        theme.resolveAttribute(com.sybevik.jianshu.R.attr.text_b1_color, typedValue, true);
                        txtEnd.setTextColor(context.getResources().getColor(typedValue.resourceId));
                    }
                }
            };
        }

        return super.getEndViewCreator();
    }

    @Override
    public int getViewType(int position) {
        PushingEntity item = getItem(position);
        // Assumes getItem returns an item for every position; the type comes straight from the
        // data.
        return item.myItemType;
    }

    @Override
    public void onClick(View v) {
        if (!ViewUtils.isRapidClick()) {
            int id = v.getId();
            switch (id) {
                case com.sybevik.jianshu.R.id.subscribe_root:
                    // This must be cleared before openSubscription, whose notifyDataSetChanged
                    // rebinds the friend news row.
                    shouldLoadUpdates = false;
                    int position = (int) v.getTag();
                    openSubscription(position);
                    break;
                case R.id.view_all_root:
                    // Counts are cleared only locally; the rows redraw without unread badges.
                    AllSubscribedNotesActivity.start(context);
                    removeFooterPlaceholder();
                    EventTracker.trackEventAndLog(context, "check_all_subscriptions");
                    break;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only subscription rows get this listener, so the tag is always an Integer position.
        // Returning true consumes the press, so no click follows it.
        PushingEntity item = getItem((Integer) v.getTag());
        switch (v.getId()) {
            case com.sybevik.jianshu.R.id.subscribe_root:
                showItemMenu(item);
                break;
        }
        return true;
    }

    public void setShouldLoadUpdates(boolean shouldLoadUpdates) {
        this.shouldLoadUpdates = shouldLoadUpdates;
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        // Type 4 (empty page) has no bind step here.
        int viewType = getViewType(position);
        if (viewType == 3) {
            bindSubscribeItem(holder, position);
        } else if (viewType == 1) {
            bindFriendNewsItem(holder, position);
        } else if (viewType == 2) {
            bindViewAllItem(holder, position);
        }

        // The theme is reapplied only when the holder was last themed differently, which avoids
        // restyling on every bind.
        if (holder.needsThemeSwitch(theme)) {
            holder.onRecycled();
            holder.setThemeTag(theme);
        }
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 3) {
            return createSubscribeItemHolder(parent);
        } else if (viewType == 1) {
            return createFriendNewsHolder(parent);
        } else if (viewType == 2) {
            return createHeaderHolder(parent);
        } else if (viewType == 4) {
            return createEmptyHolder(parent);
        }
        return null;
    }

    /**
     * 创建好友动态view
     */
    protected BaseViewHolder createFriendNewsHolder(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_subscription_feed, parent, false);
        return new FriendNewsItemVH(itemView);
    }

    /**
     * 绑定好友动态view
     */
    protected void bindFriendNewsItem(BaseViewHolder holder, int position) {
        final View itemView = holder.getItemView();
        itemView.setTag(position);
        getItem(position).unread_count = unreadCount;
        final FriendNewsItemVH friendHolder = (FriendNewsItemVH) holder;
        itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (context instanceof Activity) {
                            FriendCircleActivity.launchForResult((Activity) context, 16);
                            EventTracker.trackEventAndLog(context, "view_friend_timeline");
                            // Hides the badge and avatars at once, without waiting for the next
                            // refresh. This runs only when the context is an Activity.
                            hideUpdates(friendHolder);          //点击之后去掉最近更新标识
                        }
                    }
                }
        );

        // The click listener above is already attached, so returning early here drops only the
        // network refresh.
        if (!shouldLoadUpdates) {
            return;
        }

        loadFriendUpdates(friendHolder);
    }

    /**
     * 加载好友动态的更新信息
     */
    private void loadFriendUpdates(final FriendNewsItemVH vh) {
        // Requests updates only for liked notes and shared notes.
        final String[] obj_logs = {"user-like_something-note", "user-share_note-note"};
        ApiManager.getInstance().updateUser(obj_logs, new DefaultHttpCallback<UpdateUserResponse>() {
            @Override
            public void onSuccess(UpdateUserResponse response) {
                // A null response and any failure leave whatever the row showed before.
                if (response != null) {
                    showUpdates(vh, response);
                } else {
                    return;
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        });
    }

    protected BaseViewHolder createEmptyHolder(ViewGroup parent) {
        View view = emptyViewProvider.build();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(view);
        return new EmptyContentVH(view, emptyViewProvider);
    }

    protected void bindName(TextView view, PushingEntity item, final int position) {
        view.setText(item.name);
    }

    protected BaseViewHolder createSubscribeItemHolder(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_following_pushing, parent, false);

        return new SubscribeItemVH(itemView);
    }

    /**
     * source_identity has the form "<id>:<type>"; the id is the text before the first colon. For
     * example, "123:user" gives "123". Notebooks and collections need an Activity context, but
     * users do not.
     */
    private void openSubscription(int position) {
        PushingEntity item = getItem(position);
        if (LogUtil.isEnabled()) {
            LogUtil.logInfo("debug", "position " + position + " name " + item.name);
        }
        boolean hasUnread = false;
        int unreadCount = item.unread_count;
        if (unreadCount > 0) {
            hasUnread = true;
        }
        boolean openSuccess = false;
        if (item.source_identity.contains(":user")) {
            String userId = item.source_identity.split(":")[0];
            UserPushingDetailActivity.start(context, userId, item.name, "关注", hasUnread);
            EventTracker.trackSubscriptionClick(context, "user", item.name);
            openSuccess = true;
        } else if (item.source_identity.contains(":notebook") && context instanceof Activity) {
            String notebookId = item.source_identity.split(":")[0];
            NotebookOpener.openNotebookWithParams((Activity) context, notebookId, item.source_identity, "关注", hasUnread);
            EventTracker.trackSubscriptionClick(context, item.is_book ? "book" : "notebook", item.name);
            openSuccess = true;
        } else if (item.source_identity.contains(":collection") && context instanceof Activity) {
            String collectionId = item.source_identity.split(":")[0];
            BusinessBus.post((Activity) context, "mainApps/callCollectionActivityExt", collectionId, "关注", !hasUnread);
            EventTracker.trackSubscriptionClick(context, "collection", item.name);
            openSuccess = true;
        }
        //只有成功打开的item才重置未读数据
        if (openSuccess) {
            item.unread_count = 0;
            item.has_update = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the count for later binds. It redraws only when the first type 1 item crosses zero: 0
     * to 5 or 5 to 0 notifies, but 3 to 5 waits for the next bind.
     */
    public void setUnreadCount(int count) {
        LogUtil.logError("morgan", "refreshFriendsNewsItemUnreadCount = " + count);
        this.unreadCount = count;
        PushingEntity target = null;
        List<PushingEntity> list = getAllItems();
        for (PushingEntity entity : list) {
            if (entity.myItemType == 1) {
                target = entity;
                break;
            }
        }
        if (target != null && ((count > 0 && target.unread_count == 0) ||
                (count == 0 && target.unread_count > 0))) {
            target.unread_count = count;
            notifyDataSetChanged();
        }
    }

    /**
     * 好友动态item的最近更新栏目（即最近更新文字+用户头像）：
     * 1.若没有最近更新的用户，则不显示最近更新栏目
     * 2.若有，则最多显示3个用户的头像；若总更新数大于0，则显示 更新x篇文章，反之不显示
     */
    private void hideUpdates(FriendNewsItemVH vh) {
        vh.notifyText.setVisibility(View.GONE);
        vh.unreadText.setVisibility(View.GONE);

        // All three avatar slots are hidden, whatever number was shown.
        final int avatarsSize = avatarViewIds.length;
        for (int i = 0; i < avatarsSize; i++) {
            RoundedImageView avatarView = vh.getViewById(avatarViewIds[i]);
            if (avatarView != null) {
                avatarView.setVisibility(View.GONE);
            }
        }
    }

    private void showUpdates(FriendNewsItemVH vh, UpdateUserResponse response) {
        // With no users, the whole section is hidden even if total_updates_count is positive.
        if (response == null || response.users == null || response.users.size() <= 0) {
            hideUpdates(vh);
            return;
        }
        boolean hasUpdates = response.total_updates_count > 0;

        vh.notifyText.setVisibility(hasUpdates ? View.VISIBLE : View.GONE);
        vh.unreadText.setVisibility(hasUpdates ? View.VISIBLE : View.GONE);
        vh.unreadText.setText(hasUpdates ? context.getString(R.string.user_update_dynamic, String.valueOf(response.total_updates_count)) : "");

        // At most three avatars are shown, one per slot in avatarViewIds. For example, 5 users
        // gives 3 avatars. Slots at or past count keep their previous visibility.
        int count = response.users.size();
        if (count >= 3) {
            count = 3;
        }
        for (int i = 0; i < count; i++) {
            RoundedImageView avatarView = vh.getViewById(avatarViewIds[i]);
            if (avatarView != null) {
                avatarView.setVisibility(View.VISIBLE);
                ImageLoader.loadAvatar(context, avatarView, response.users.get(i).avatar);
            }
        }
    }

    /**
     * 设置用户头像、专题封面
     */
    protected void bindAvatar(RoundedImageView imageView, ImageView avatarView, TextView descView, PushingEntity item) {
        // Recycled views may still carry the paid-book icon from a previous row, so it is cleared
        // before every bind.
        descView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        String source_identity = item.source_identity;      //头像
        // With an empty identity no branch runs, and both image views keep their previous state.
        if (!TextUtils.isEmpty(source_identity)) {
            // "user" is tested before "notebook". Anything else is shown as a collection cover.
            if (source_identity.contains("user")) { //作者身份
                avatarView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                ImageLoader.loadAvatar(context, avatarView, ImageUrlUtil.thumbnailUrl(item.image, avatarSize, avatarSize));
            } else if (source_identity.contains("notebook")) {  //文集身份
                avatarView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setOval(false);
                imageView.setCornerRadius(com.sybevik.jianshu.R.dimen.dp_4);
                if (item.is_book) {
                    // Books use a 40x53 dp portrait cover instead of the square 40 dp one.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSize, bookHeight);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.leftMargin = bookLeftMargin;
                    imageView.setLayoutParams(params);
                    imageView.setCornerRadius(com.sybevik.jianshu.R.dimen.dp_4);
                    ImageLoader.loadRoundedImageWithSizeAndPlaceholder(context, imageView,
                            ImageUrlUtil.widthLimitedUrl(item.image, avatarSize, bookHeight), avatarSize, bookHeight);
                    if (item.paid) {
                        descView.setCompoundDrawablesWithIntrinsicBounds(com.sybevik.jianshu.R.drawable.icon_feed_paid_note, 0, 0, 0);
                        descView.setCompoundDrawablePadding(DeviceUiUtils.dpToPx(5.0F));
                    }
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSize, avatarSize);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.leftMargin = bookLeftMargin;
                    imageView.setLayoutParams(params);
                    // Notebooks that are not books ignore item.image and always show the local
                    // wj_image drawable.
                    ImageLoader.loadRoundedImageResource(context, imageView, com.sybevik.jianshu.R.drawable.wj_image);
                }
            } else {    //专题身份
                avatarView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSize, avatarSize);
                params.gravity = Gravity.CENTER_VERTICAL;
                params.leftMargin = bookLeftMargin;
                imageView.setLayoutParams(params);
                imageView.setOval(false);
                imageView.setCornerRadius(com.sybevik.jianshu.R.dimen.dp_4);
                ImageLoader.loadRoundedImageWithSizeAndPlaceholder(context, imageView,
                        ImageUrlUtil.widthLimitedUrl(item.image, coverSize, coverSize),
                        coverSize, coverSize);
            }
        }
    }

    /**
     * 用户快捷方式的item长按点击事件
     */
    public void showItemMenu(PushingEntity item) {
        // Code 100 makes a user shortcut. Notebooks never reach here because bind skips them, so
        // 101 stands for collections.
        if (item.source_identity.contains("user")) {
            showShortcutMenu(100, item.source_identity.split(":")[0], item.image, item.name);
        } else {
            showShortcutMenu(101, item.source_identity.split(":")[0], item.image, item.name);
        }
    }

    /**
     * 弹出item的长按对应菜单
     */
    private void showShortcutMenu(final int code, final String id, final String image, final String name) {
        // The menu has one item, "add to desktop". Its menu_edit code is the one
        // MenuItemClickListener acts on.
        final ArrayList<ContextMenuDialog.MenuItem2> items = new ArrayList<>();
        final DividerContextMenuDialog menuDialog = new DividerContextMenuDialog(context,
                new MenuItemClickListener(this, image, code, id, name));

        ContextMenuDialog.MenuItem2 deleteItem = new ContextMenuDialog.MenuItem2();
        deleteItem.code = com.sybevik.jianshu.R.id.menu_edit;
        deleteItem.title = context.getString(com.sybevik.jianshu.R.string.add_to_desktop);
        items.add(deleteItem);

        menuDialog.addItems(items);
        menuDialog.show();
    }

    /**
     * The reminder shows only when the preference allows it and the device reports full
     * permission. The shortcut is then created straight away, without waiting for the dialog.
     */
    void createShortcut(final int code, final String id, final String name, Bitmap bitmap) {
        if (AppPreferences.isShowShortCutReminder(context) && DeviceUiUtils.isFullPermissionDevice()) {
            DialogUtils.showCustomViewDialog(context,
                    context.getString(com.sybevik.jianshu.R.string.warm_prompt),
                    com.sybevik.jianshu.R.layout.dialog_checkout,
                    context.getString(com.sybevik.jianshu.R.string.goto_setting),
                    context.getString(com.sybevik.jianshu.R.string.qu_xiao),
                    new DialogUtils.CustomViewCallback() {
                        @Override
                        public void onCustomViewListener(View customView) {
                            TextView textView = ((TextView) customView.findViewById(com.sybevik.jianshu.R.id.tv_msg));
                            textView.setText(com.sybevik.jianshu.R.string.create_user_shortcut_reminder);

                            shortcutCheckBox = (AppCompatCheckBox) customView.findViewById(com.sybevik.jianshu.R.id.checkbox);
                            shortcutCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Ticking the box turns the reminder off for later shortcuts.
                                    AppPreferences.setShortCutReminder(context, !isChecked);
                                }
                            });
                        }
                    },
                    new DialogUtils.DialogShowCallback() {
                        @Override
                        public void onDialogShowListener(AlertDialog tDialog) {
                            // Replacing the button's listener after show bypasses AlertDialog's
                            // auto-dismiss, so the dialog stays open while settings are opened.
                            tDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DeviceUiUtils.openPermissionSettings(context);
                                        }
                                    });
                        }
                    }, new DialogUtils.NegativeCallback() {
                        @Override
                        public void onNegativeCallback() {

                        }
                    });
        }

        // Code 100 opens UserPushingDetailActivity, 101 opens CollectionActivity; any other code
        // creates nothing.
        switch (code) {
            case 100:
                DeviceUiUtils.createShortcutWithType(context, UserPushingDetailActivity.class,
                        Constants.SHORTCUT_TYPE.USER, id, name, bitmap);
                EventTracker.trackDesktopShortcut(context, "长按",
                        "用户");
                break;

            case 101:
                DeviceUiUtils.createShortcutWithType(context, CollectionActivity.class,
                        Constants.SHORTCUT_TYPE.COLLECTION, id, name, bitmap);
                EventTracker.trackDesktopShortcut(context, "长按",
                        "专题");
                break;
            default:
                break;
        }
    }

    /**
     * 设置最新文章标题
     */
    protected void bindLatestNote(TextView textView, PushingEntity item, final int position) {
        textView.setText(item.latest_note_title);
    }

    /**
     * 设置item更新未读数
     */
    protected void bindUnreadBadge(TextView textView, TextView updateTagTextView, PushingEntity item, final int position) {
        int count = item.unread_count;  //若count==0，就不显示
        //红点处理
        updateTagTextView.setVisibility(item.has_update ? View.VISIBLE : View.GONE);

        if (count == 0) {
            textView.setVisibility(View.GONE);
        } else {
            String view = String.valueOf(count);
            // Counts above 99 are capped in the text; for example, 150 shows as "99+".
            if (count > 99) {
                view = "99+";
            }
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.format(context.getString(R.string.count_article_update), view));
        }
    }
}
