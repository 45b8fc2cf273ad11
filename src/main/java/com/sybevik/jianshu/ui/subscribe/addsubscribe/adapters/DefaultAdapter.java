/*
 * Binds a mixed list of DefaultEntity rows into a recycler list, picking a layout from each
 * entity's type value: headings, friend lines with tappable names, recommended users and
 * collections, a divider, a search row and a banner of shortcuts. The adapter itself is the click
 * listener for the tappable views. Bind methods store the row position and the follow button's
 * child views as tags, and onClick reads them back. A follow tap flips the model flag at once,
 * shows a spinner and sends a request; its callback reverts the flag on failure and later redraws
 * through updateFollowState or updateUserFollowState, posting on the first parent seen in
 * onCreateItemViewHolder.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.EmojiImageGetter;
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.ColorClickableSpan;
import com.sybevik.jianshu.common.widget.LinkMovementHelper;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.models.CollectionSource;
import com.sybevik.jianshu.core.http.models.DefaultEntity;
import com.sybevik.jianshu.core.http.models.TinyNote;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.UserSource;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.RecommendUserOrSubjectActivity;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters.viewholder.CollectionVH;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters.viewholder.RecommendTitleVH;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters.viewholder.UserVH;
import com.sybevik.jianshu.ui.subscribe.main.adapters.SearchItemVH;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.obrovan.jshulib.member.MemberBadgeUtil;
import com.obrovan.wireless.search.searchsubscribe.SubscribeSearchActivity;
import com.obrovan.wireless.search.viewholder.VerticalDividerViewHolder;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import haruki.jianshu.com.jsshare.share.utils.ShareMenuUtil;

import java.util.Arrays;
import java.util.List;

import jianshu.foundation.AppState;
import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.NetworkUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DefaultAdapter extends AutoFlipOverRecyclerAdapter<DefaultEntity> implements View.OnClickListener {
    /**
     * Receives follow count changes and the tapped row position; while it is null the follow
     * callbacks also leave followCount unchanged.
     */
    OnItemActionListener itemListener;
    /**
     * Net follows made from this list, moved by the follow callbacks; read it through
     * getFollowCount, which clamps negatives.
     */
    int followCount = 0;
    /**
     * When true, the banner hides both recommendation shortcuts; the two tracking methods also
     * branch on it.
     */
    private boolean hideRecommend = false;
    /**
     * Cached pixel size for avatar thumbnails, 0 until getAvatarSize first computes it.
     */
    private int avatarSize = 0;
    /**
     * Set from the parent's context on every holder creation; bindCollectionHolder and both toast
     * callbacks read it, and it stays null until the first holder is created.
     */
    Context appContext;
    /**
     * Holds only the first parent seen; the follow callbacks check that it is attached before
     * posting redraws or showing the reminder dialog.
     */
    ViewGroup recyclerView;
    /**
     * Hint views from the most recently bound banner, hidden in onClick when the matching shortcut
     * is first tapped.
     */
    private View qqRedHint;
    private View wechatRedHint;
    /**
     * Read from preferences once, defaulting to true, so a hint keeps showing until its shortcut
     * is tapped and the flag is saved as false.
     */
    private boolean qqRedFlag = AppPreferences.getBoolean2("qq_red_flag", true);
    private boolean wechatRedFlag = AppPreferences.getBoolean2("wechat_red_flag", true);

    @Override
    public int getViewType(int position) {
        // The entity's own type value picks the layout, so onCreateItemViewHolder and
        // onBindItemViewHolder must handle the same set of values.
        return getItem(position).getType();
    }

    public int getFollowCount() {
        // Writes the clamp back, so later increments count up from 0; e.g. -1 becomes 0, and a
        // following follow gives 1.
        if (followCount < 0) {
            followCount = 0;
        }
        return followCount;
    }

    public void setHideRecommend(boolean hideRecommend) {
        this.hideRecommend = hideRecommend;
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder vh, int position) {
        super.onBindItemViewHolder(vh, position);
        // A holder bound under another theme is reset through onRecycled and tagged with the
        // current theme before its views are filled.
        if (vh.needsThemeSwitch(theme)) {
            vh.onRecycled();
            vh.setThemeTag(theme);
        }
        int type = getViewType(position);
        DefaultEntity entity = getItem(position);
        // Each value here matches a branch of onCreateItemViewHolder; a value with no branch is
        // left unbound.
        if (type == 32) {
            View itemView = vh.getItemView();
            // Read back in onClick and passed to the item listener.
            itemView.setTag(R.id.item_id, position);
            itemView.setOnClickListener(this);
        } else if (type == 8) {
            TextView textView = ((TextView) vh.getViewById(R.id.txt_title));
            // Heading rows set both the text and the leading drawable on every bind, so a recycled
            // holder always shows its own heading.
            textView.setText(com.obrovan.haruki.R.string.jianshu_recommend_collection);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_recommend_collection_title, 0, 0, 0);
        } else if (type == 128) {
            TextView textView = ((TextView) vh.getViewById(R.id.txt_title));
            // Format chosen by friend count: 2 names both friends, and above 2 also inserts the
            // count; e.g. 5 friends led by A and B give "A、B 等5位好友关注了专题".
            int follow = entity.friends_count;
            if (follow == 1) {
                setFriendsText(textView, "", follow, entity.friends);
            } else if (follow == 2) {
                setFriendsText(textView, "%1$s、%2$s 关注了专题", follow, entity.friends);
            } else if (follow > 2) {
                setFriendsText(textView, "%1$s、%2$s 等%3$d位好友关注了专题", follow, entity.friends);
            }
        } else if (type == 2) {
            bindCollectionHolder(vh, entity.collection, position);
        } else if (type == 16) {
            // Divider
        } else if (type == 4) {
            TextView textView = ((TextView) vh.getViewById(R.id.txt_title));
            textView.setText(com.obrovan.haruki.R.string.jianshu_recommend_user);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_recommend_user_title, 0, 0, 0);
        } else if (type == 256) {
            TextView textView = ((TextView) vh.getViewById(R.id.txt_title));
            // Same choice by friend count as the collection friends row, with the author wording.
            int follow = entity.friends_count;
            if (follow == 1) {
                setFriendsText(textView, "", follow, entity.friends);
            } else if (follow == 2) {
                setFriendsText(textView, "%1$s、%2$s 关注了作者", follow, entity.friends);
            } else if (follow > 2) {
                setFriendsText(textView, "%1$s、%2$s 等%3$d位好友关注了作者", follow, entity.friends);
            }
        } else if (type == 1) {
            bindUserHolder(entity.user, vh, position);
        } else if (type == 64) {
            // Kept in fields so onClick can hide the hint when its shortcut is tapped; a later
            // bind shows the hint again only while its flag is still true.
            qqRedHint = vh.getViewById(com.obrovan.haruki.R.id.add_qq_friends_red_hint);
            wechatRedHint = vh.getViewById(com.obrovan.haruki.R.id.add_wechat_friends_red_hint);
            qqRedHint.setVisibility(qqRedFlag ? View.VISIBLE : View.GONE);
            wechatRedHint.setVisibility(wechatRedFlag ? View.VISIBLE : View.GONE);

            // All four shortcuts carry the position tag because onClick passes it to the item
            // listener after handling the tap.
            ViewGroup container1 = (ViewGroup) vh.getViewById(com.obrovan.haruki.R.id.recommend_author);
            container1.setTag(R.id.item_id, position);
            container1.setOnClickListener(this);

            ViewGroup container2 = (ViewGroup) vh.getViewById(com.obrovan.haruki.R.id.recommend_topic);
            container2.setTag(R.id.item_id, position);
            container2.setOnClickListener(this);

            ViewGroup container3 = (ViewGroup) vh.getViewById(com.obrovan.haruki.R.id.add_wechat_friends);
            container3.setTag(R.id.item_id, position);
            container3.setOnClickListener(this);

            ViewGroup container4 = (ViewGroup) vh.getViewById(com.obrovan.haruki.R.id.add_qq_friends);
            container4.setTag(R.id.item_id, position);
            container4.setOnClickListener(this);

            // Both shortcuts use the same condition and are visible unless hideRecommend is set.
            container1.setVisibility(hideRecommend ? View.GONE : View.VISIBLE);
            container2.setVisibility(!hideRecommend ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Keeping only the first parent makes every callback post to the same view.
        if (recyclerView == null) {
            recyclerView = parent;
        }
        // Replaced on each creation, so it always reflects the latest parent.
        appContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        if (viewType == 32) {
            view = inflater.inflate(com.obrovan.haruki.R.layout.item_subscription_search, parent, false);
            return new SearchItemVH(view);
        } else if (viewType == 8) {
            view = inflater.inflate(com.obrovan.haruki.R.layout.item_recommend_title, parent, false);
            return new RecommendTitleVH(view);
        } else if (viewType == 128) {
            view = inflater.inflate(com.obrovan.haruki.R.layout.item_recomment_friends, parent, false);
            return new RecommendTitleVH(view);
        } else if (viewType == 2) {
            view = inflater.inflate(com.obrovan.haruki.R.layout.item_collection_recommend, parent, false);
            return new CollectionVH(view);
        } else if (viewType == 16) {
            view = inflater.inflate(com.obrovan.haruki.R.layout.item_searched_divider, parent, false);
            return new VerticalDividerViewHolder(view);
        } else if (viewType == 4) {
            view = inflater.inflate(com.obrovan.haruki.R.layout.item_recommend_title, parent, false);
            return new RecommendTitleVH(view);
        } else if (viewType == 256) {
            view = inflater.inflate(com.obrovan.haruki.R.layout.item_recomment_friends, parent, false);
            return new RecommendTitleVH(view);
        } else if (viewType == 1) {
            view = inflater.inflate(com.obrovan.haruki.R.layout.item_user_recommend, parent, false);
            return new UserVH(view);
        } else if (viewType == 64) {
            view = inflater.inflate(com.obrovan.haruki.R.layout.item_recommend_banner, parent, false);
            return new RecommendTitleVH(view);
        }
        // A type with no branch gets no holder.
        return null;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A repeated tap is only tracked; no action and no item listener call follow.
        if (ViewUtils.isRepeatClick(v)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case com.obrovan.haruki.R.id.user_root:
                // Row position from the tag set in bindUserHolder, used to look up the user id.
                int userPos = (int) v.getTag(R.id.item_id);
                openUserCenter(v.getContext(), getItem(userPos).user.id);
                break;
            case com.obrovan.haruki.R.id.follow_user_group:
                int userPosFollow = (int) v.getTag(R.id.item_id);
                // Not logged in: posts a login route and returns before any flip, request or item
                // listener call.
                if (!LoginChecker.isLoggedIn()) {
                    BusinessBus.post(appContext, "login/callCommonLoginActivity");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                ViewGroup groupUser = (ViewGroup) v;
                // Views stored as tags on the follow group by bindUserHolder, so the request
                // callback can redraw this exact button.
                ImageView iconUser = (ImageView) v.getTag(R.id.iv_follow_id);
                TextView textUser = (TextView) v.getTag(R.id.tv_follow_id);
                LinearLayout llUserFollow = (LinearLayout) v.getTag(R.id.ll_follow_id);
                CircularProgressBar progressUser = (CircularProgressBar) v.getTag(R.id.progressBar_id);
                toggleUserFollow(v.getContext(), groupUser, iconUser, textUser, llUserFollow, progressUser, userPosFollow);
                trackRecommendClick(v.getContext());
                break;
            case com.obrovan.haruki.R.id.collection_root:
                int collectPos = (int) v.getTag(R.id.item_id);
                // Collection id from the entity at the tagged position.
                openCollection(v.getContext(), getItem(collectPos).collection.id);
                break;
            case com.obrovan.haruki.R.id.follow_collection_group:
                // Same early return as the user follow tap, but posted to a different login route.
                if (!LoginChecker.isLoggedIn()) {
                    BusinessBus.post(appContext, "login/start_login");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                int collectPos2 = (int) v.getTag(R.id.item_id);
                ViewGroup group = (ViewGroup) v;
                ImageView icon = (ImageView) v.getTag(R.id.iv_follow_id);
                TextView text = (TextView) v.getTag(R.id.tv_follow_id);
                LinearLayout llFollow = (LinearLayout) v.getTag(R.id.ll_follow_id);
                CircularProgressBar progressBar = (CircularProgressBar) v.getTag(R.id.progressBar_id);
                toggleCollectionFollow(v.getContext(), group, icon, text, llFollow, progressBar, collectPos2);
                trackFriendsClick(v.getContext());
                break;
            case com.obrovan.haruki.R.id.search_root:
                EventTracker.trackSearchClick(appContext, "");
                SubscribeSearchActivity.launch(v.getContext(), 2);
                break;
            case com.obrovan.haruki.R.id.recommend_author:
                // The int argument differs per shortcut: 1 for recommend_author and 2 for
                // recommend_topic.
                RecommendUserOrSubjectActivity.start(v.getContext(), 1);
                EventTracker.trackEventAndLog(v.getContext(), "click_recommended_users");
                break;
            case com.obrovan.haruki.R.id.recommend_topic:
                RecommendUserOrSubjectActivity.start(v.getContext(), 2);
                EventTracker.trackEventAndLog(v.getContext(), "click_recommended_collections");
                break;
            case com.obrovan.haruki.R.id.add_wechat_friends:
                // The hint is hidden and the flag saved only on the first tap; later taps skip
                // this block.
                if (wechatRedFlag) {
                    wechatRedFlag = false;
                    AppPreferences.setBoolean("wechat_red_flag", false);
                    wechatRedHint.setVisibility(View.GONE);
                }
                EventTracker.trackEventAndLog(v.getContext(), "click_add_wechat_friend");
                // Opens the share dialog with the two given lists; the selection callback ignores
                // the chosen value and returns null.
                ShareMenuUtil.Companion.showShareDialog(v.getContext(), Arrays.asList("", ""), Arrays.asList(3, 4),
                        new Function1<Integer, Unit>() {
                            @Override
                            public Unit invoke(Integer integer) {
                                return null;
                            }
                        });
                break;
            case com.obrovan.haruki.R.id.add_qq_friends:
                if (qqRedFlag) {
                    qqRedFlag = false;
                    AppPreferences.setBoolean("qq_red_flag", false);
                    qqRedHint.setVisibility(View.GONE);
                }
                EventTracker.trackEventAndLog(v.getContext(), "click_add_qq_friend");
                ShareMenuUtil.Companion.showShareDialog(v.getContext(), Arrays.asList("", ""), Arrays.asList(1, 2),
                        new Function1<Integer, Unit>() {
                            @Override
                            public Unit invoke(Integer integer) {
                                return null;
                            }
                        });
                break;
        }
        // Runs after every case that did not return early, including the navigation ones, with the
        // tapped view's position tag.
        if (itemListener != null) {
            itemListener.onItemClick((Integer) v.getTag(R.id.item_id));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    protected void openUserCenter(Context context, long id) {
        // A non-Activity context opens nothing.
        if (context instanceof Activity) {
            UserCenterActivity.startWithSource((Activity) context, String.valueOf(id), "添加关注一级页面");
        }
    }

    protected void openCollection(Context context, long id) {
        if (context instanceof Activity) {
            CollectionActivity.start((Activity) context, String.valueOf(id), "添加关注一级页面");
        }
    }

    private void toggleCollectionFollow(final Context context, final ViewGroup group, final ImageView icon, final TextView followText, final LinearLayout layout, final CircularProgressBar progressBar, final int position) {
        // No network: shows a toast and leaves the model and button unchanged.
        if (!NetworkUtil.isNetworkAvailable()) {
            SafeToast.showResId(AppState.getContext(), R.string.network_not_connected);
            return;
        }
        CollectionSource source = getItem(position).collection;
        // Saved before the optimistic flip, so CollectionFollowCallback can restore it on failure
        // and knows which direction was requested.
        final boolean was_subscribed = source.is_subscribed;
        // The spinner replaces the button content until the callback's delayed redraw.
        layout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        source.is_subscribed = !was_subscribed;
        CollectionFollowCallback subscriber = new CollectionFollowCallback(this, was_subscribed, context, source, group, icon, followText, layout, progressBar);
        // The id is sent as a string, and the boolean is the requested new state.
        ApiManager.getInstance().setNoteVisibility("" + source.id, !was_subscribed, subscriber);
    }

    /**
     * Brings the button back from the spinner and sets the selected state on text, icon and group,
     * so their selectors follow the flag.
     */
    void updateFollowState(final boolean is_subscribed, ViewGroup group, final ImageView icon, final TextView followText, final LinearLayout layout, final CircularProgressBar progressBar) {
        layout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        followText.setSelected(is_subscribed);
        icon.setSelected(is_subscribed);
        group.setSelected(is_subscribed);
        if (is_subscribed) {
            followText.setText(R.string.yi_guan_zhu);
        } else {
            followText.setText(R.string.guan_zhu);
        }
    }

    private void setFriendsText(TextView content, String textFormat, int count, List<UserRB> friends) {
        // A null friend list leaves the text view as it was.
        if (friends == null) {
            return;
        }
        // Each branch needs enough friends for its placeholders; e.g. a count of 3 with only one
        // friend in the list sets nothing.
        if (count == 1 && friends.size() > 0) {
            String text = String.format(textFormat, friends.get(0).nickname);
            setClickableNames(content, text, friends.get(0), null);
        } else if (count == 2 && friends.size() > 1) {
            String text = String.format(textFormat, friends.get(0).nickname, friends.get(1).nickname);
            setClickableNames(content, text, friends.get(0), friends.get(1));
        } else if (count > 2 && friends.size() > 1) {
            String text = String.format(textFormat, friends.get(0).nickname, friends.get(1).nickname, count);
            setClickableNames(content, text, friends.get(0), friends.get(1));
        }
    }

    private void setClickableNames(final TextView textView, String content, final UserRB author1, final UserRB author2) {
        // Needed so taps on the spans reach their onClick handlers.
        textView.setMovementMethod(LinkMovementHelper.ClickableSpanMovementMethod.getInstance());
        SpannableStringBuilder spannable = new SpannableStringBuilder(content);
        // The first name is the start of the text, so its span runs from 0 to the name's length;
        // e.g. "Ann" covers [0,3).
        if (author1 != null && !TextUtils.isEmpty(author1.nickname) && !TextUtils.isEmpty(content)) {
            int length1 = author1.nickname.length();
            spannable.setSpan(new ColorClickableSpan() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    openUserCenter(textView.getContext(), author1.id);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            }, 0, length1, 0);
        }

        if (author2 != null && !TextUtils.isEmpty(author2.nickname)) {
            // The second span starts right after the first name, at the separator; for "Ann" and
            // "Bo" it covers [3,6), the separator plus "Bo".
            int start2 = author1.nickname.length();
            int end2 = author2.nickname.length() + start2 + 1;
            spannable.setSpan(new ColorClickableSpan() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    openUserCenter(textView.getContext(), author2.id);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            }, start2, end2, 0);

        }

        textView.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    private void toggleUserFollow(final Context context, final ViewGroup group, final ImageView icon, final TextView followText, final LinearLayout layout, final CircularProgressBar progressBar, final int position) {
        if (!NetworkUtil.isNetworkAvailable()) {
            SafeToast.showResId(AppState.getContext(), R.string.network_not_connected);
            return;
        }
        UserSource source = getItem(position).user;
        // Old value, kept for the callback to restore on failure and to choose the direction of
        // the count change.
        boolean isFollowing = source.is_following_user;
        layout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        source.is_following_user = !isFollowing;

        // Requests !isFollowing; the callback gets the row's views so it can redraw them later.
        ApiManager.getInstance().setTopNote("" + source.id, !isFollowing, new UserFollowCallback(this, context, isFollowing, source, group, icon, followText, layout, progressBar));
    }

    void updateUserFollowState(final UserSource user, ViewGroup group, final ImageView icon, final TextView followText, final LinearLayout layout, final CircularProgressBar progressBar) {
        layout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        followText.setSelected(user.is_following_user);
        // Text and icon both come from the pair of flags: both true gives the mutual state,
        // following alone the followed state, otherwise the follow state.
        followText.setText(getFollowText(group.getContext(), user.is_followed_by_user, user.is_following_user));
        // The flags are written as tags on the icon and read straight back, so the icon resource
        // comes from the same two values.
        icon.setTag(-818512903, user.is_followed_by_user);
        icon.setTag(509594734, user.is_following_user);
        Object isFollowedBy = icon.getTag(-818512903);
        Object isFollowing = icon.getTag(509594734);
        icon.setImageResource(getFollowIcon(isFollowedBy != null && (Boolean) isFollowedBy, isFollowing != null && (Boolean) isFollowing));
        group.setSelected(user.is_following_user);
    }

    /**
     * When the pair is not both true, only isFollowing decides, so followed-by alone gives the
     * same text as not following.
     */
    private static String getFollowText(Context context, boolean isFollowedBy, boolean isFollowing) {
        if (isFollowedBy && isFollowing) {
            return context.getString(R.string.xiang_hu_guan_zhu);
        } else {
            if (isFollowing) {
                return context.getString(R.string.yi_guan_zhu);
            } else {
                return context.getString(R.string.guan_zhu);
            }
        }
    }

    protected void bindUserHolder(UserSource user, BaseViewHolder vh,
                                  int position) {
        View root = vh.getItemView();
        // Position tags on the row root and the follow group are read back in onClick.
        root.setTag(R.id.item_id, position);
        root.setOnClickListener(this);

        Context context = vh.getItemView().getContext();
        RoundedImageView avatarView = (RoundedImageView) vh.getViewById(com.obrovan.haruki.R.id.user_avatar);
        // Thumbnail URL requested at the cached 40 dp pixel size for both width and height.
        String avatarUrl = ImageUrlUtil.thumbnailUrl(user.avatar, getAvatarSize(context), getAvatarSize(context));
        ImageLoader.loadAvatar(context, avatarView, avatarUrl);

        ViewGroup group = (ViewGroup) vh.getViewById(com.obrovan.haruki.R.id.follow_user_group);
        LinearLayout llFollow = (LinearLayout) vh.getViewById(R.id.ll_follow);
        CircularProgressBar progressBar = (CircularProgressBar) vh.getViewById(R.id.follow_loading);
        TextView text = (TextView) vh.getViewById(R.id.tv_follow);
        ImageView icon = (ImageView) vh.getViewById(R.id.iv_follow);
        // Follow child views are stored on the group so onClick can pass them to toggleUserFollow
        // without a holder reference.
        group.setTag(R.id.iv_follow_id, icon);
        group.setTag(R.id.tv_follow_id, text);
        group.setTag(R.id.ll_follow_id, llFollow);
        group.setTag(R.id.progressBar_id, progressBar);
        group.setTag(R.id.item_id, position);
        group.setOnClickListener(this);
        // update follow view
        updateUserFollowState(user, group, icon, text, llFollow, progressBar);

        TextView name = (TextView) vh.getViewById(R.id.tv_nickname);
        name.setText(user.nickname);

        EmojiTextViewFixTouchConsume desc = (EmojiTextViewFixTouchConsume) vh.getViewById(R.id.tv_desc);
        // An empty intro hides the description; otherwise the HTML is rendered with emoji images.
        if (TextUtils.isEmpty(user.intro_compiled)) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.VISIBLE);
            EmojiImageGetter imageGetter = new EmojiImageGetter(desc, desc.getContext());
            desc.setHtmlWithImages(user.intro_compiled, imageGetter);
        }

        TextView article1 = (TextView) vh.getViewById(R.id.tv_article_1);
        TextView article2 = (TextView) vh.getViewById(R.id.tv_article_2);
        List<TinyNote> recentNotes = user.recent_notes;
        // Up to two recent note titles are shown, and each line hides when its note is missing.
        if (recentNotes != null && recentNotes.size() > 0) {
            article1.setVisibility(View.VISIBLE);
            article1.setText(user.recent_notes.get(0).title);
        } else {
            article1.setVisibility(View.GONE);
        }

        recentNotes = user.recent_notes;
        if (recentNotes != null && recentNotes.size() > 1) {
            article2.setVisibility(View.VISIBLE);
            article2.setText(user.recent_notes.get(1).title);
        } else {
            article2.setVisibility(View.GONE);
        }

        // Only the last item shows this line
        vh.getViewById(com.obrovan.haruki.R.id.line_2).setVisibility(position != getPureItemCount() - 1 ? View.GONE : View.VISIBLE);
        ImageView badge = (ImageView) vh.getViewById(R.id.iv_badge);
        MemberBadgeUtil.Companion.initMemberBadge(badge, user);
    }

    protected void bindCollectionHolder(BaseViewHolder vh,
                                        CollectionSource collection, int position) {
        View root = vh.getItemView();
        root.setTag(R.id.item_id, position);
        root.setOnClickListener(this);

        RoundedImageView avatarView = (RoundedImageView) vh.getViewById(R.id.avatar);
        // Reads appContext, which is set when a holder is created, and the list creates holders
        // before binding them.
        String avatarUrl = ImageUrlUtil.thumbnailUrl(collection.image, getAvatarSize(appContext), getAvatarSize(appContext));
        int avatarSize = (int) DeviceUiUtils.convertDipToPx(appContext, 40);

        // Loads the rounded image at a 40 dp square with a placeholder.
        ImageLoader.loadRoundedImageWithSizeAndPlaceholder(appContext, avatarView, avatarUrl, avatarSize, avatarSize);

        ViewGroup group = (ViewGroup) vh.getViewById(com.obrovan.haruki.R.id.follow_collection_group);
        LinearLayout llFollow = (LinearLayout) vh.getViewById(R.id.ll_follow);
        CircularProgressBar progressBar = (CircularProgressBar) vh.getViewById(R.id.follow_loading);
        TextView text = (TextView) vh.getViewById(R.id.tv_follow);
        ImageView icon = (ImageView) vh.getViewById(R.id.iv_follow);
        group.setTag(R.id.iv_follow_id, icon);
        group.setTag(R.id.tv_follow_id, text);
        group.setTag(R.id.ll_follow_id, llFollow);
        group.setTag(R.id.progressBar_id, progressBar);
        group.setTag(R.id.item_id, position);
        group.setOnClickListener(this);
        // update follow view
        updateFollowState(collection.is_subscribed, group, icon, text, llFollow, progressBar);

        TextView title = (TextView) vh.getViewById(com.lenovo.sdk.R.id.tv_title);
        title.setText(collection.title);

        TextView infoView = (TextView) vh.getViewById(R.id.tv_info);
        // Both counts are passed as strings into the info_collection format.
        String articleText = String.valueOf(collection.notes_count);
        String followText = String.valueOf(collection.subscribers_count);
        infoView.setText(infoView.getContext().getString(com.obrovan.haruki.R.string.info_collection, articleText, followText));

        LinearLayout llNote = (LinearLayout) vh.getViewById(com.obrovan.haruki.R.id.ll_note);
        bindRecentNotes(llNote, collection.recent_notes);

        // The bottom line shows only on the last pure item.
        boolean bottom = position == getPureItemCount() - 1;
        vh.getViewById(R.id.bottom_line).setVisibility(bottom ? View.VISIBLE : View.GONE);
    }

    private int getAvatarSize(Context context) {
        // Computed once with dpToPx; the context argument is not used.
        if (avatarSize <= 0) {
            avatarSize = DeviceUiUtils.dpToPx(40.0f);
        }
        return avatarSize;
    }

    private void bindRecentNotes(LinearLayout llNote, List<CollectionSource.RecentNotesBean> recentNotes) {
        // Cleared first because a recycled holder still holds note views from an earlier bind.
        llNote.removeAllViews();
        Context context = llNote.getContext();
        if (recentNotes != null && !recentNotes.isEmpty() && context != null) {
            Resources.Theme theme = context.getTheme();
            final TypedValue colorTypedValue = new TypedValue();
            // The text color comes from this theme attribute, resolved once per bind for all
            // notes.
            theme.resolveAttribute(R.attr.color_99_88, colorTypedValue, true);
            for (int i = 0; i < recentNotes.size(); i++) {
                final CollectionSource.RecentNotesBean note = recentNotes.get(i);
                // A null note ends the whole loop, so no note after it is added.
                if (note == null) {
                    return;
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // 9 dp top margin; the drawable padding below is 9 pixels.
                params.topMargin = DeviceUiUtils.dpToPx(9.0f);

                TextView notes = new TextView(context);
                notes.setTextColor(context.getResources().getColor(colorTypedValue.resourceId));
                notes.setLayoutParams(params);
                notes.setText(note.title);
                notes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_zuixinwenzhang, 0, 0, 0);
                notes.setCompoundDrawablePadding(9);
                notes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                notes.setEllipsize(TextUtils.TruncateAt.END);
                notes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Only an Activity context routes to the article detail, passing the note
                        // id as a string.
                        if (context instanceof Activity) {
                            BusinessBus.post(context, "article/callArticleDetailActivity", note.id + "", "");
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                notes.setSingleLine(true);
                notes.setMaxLines(1);
                llNote.addView(notes);
            }
        }
    }

    public void setItemListener(OnItemActionListener listener) {
        this.itemListener = listener;
    }

    public interface OnItemActionListener {
        /**
         * Receives the clamped value from getFollowCount after each successful follow or unfollow.
         */
        void onFollowCountChanged(int count);

        /**
         * Receives the tapped view's position tag from onClick.
         */
        void onItemClick(int position);
    }

    protected void trackFollowEvent(Context context, boolean followed) {
        EventTracker.trackCollectionSubscription(context, "", followed);
    }

    /**
     * Called after a collection follow tap has been passed to toggleCollectionFollow.
     */
    protected void trackFriendsClick(Context context) {
        if (hideRecommend) {
            EventTracker.trackRecommendUserCollection(context, "", "");
        } else {
            EventTracker.trackRecommendUserCollection(context, "", "");
        }
    }

    /**
     * Called after a user follow tap has been passed to toggleUserFollow.
     */
    protected void trackRecommendClick(Context context) {
        if (hideRecommend) {
            EventTracker.trackRecommendUserCollection(context, "", "");
        } else {
            EventTracker.trackRecommendUserCollection(context, "", "");
        }
    }

    @DrawableRes
    public static int getFollowIcon(boolean isFollowedBy, boolean isFollowing) {
        // Same three-way choice as getFollowText, returning drawable resources instead of text.
        if (isFollowedBy && isFollowing) {
            return R.drawable.zt_icon_yiguanzhu;
        } else {
            if (isFollowing) {
                return R.drawable.icon_follow;
            } else {
                return R.drawable.zt_icon_guanzhu;
            }
        }
    }
}
