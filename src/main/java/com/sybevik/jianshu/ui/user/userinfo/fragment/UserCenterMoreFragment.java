/*
 * Shows extra profile details for a UserRB passed in the fragment arguments: counts for notebooks,
 * collections, following, followers, liked notes, subscriptions, liked posts and groups, plus an
 * optional homepage row and social-account icons. newInstance stores the user under "KEY_DATA".
 * onAttach reads it back and registers updateSubscriber with EventBasket, and onDetach removes it,
 * so the subscriber is live only while the fragment is attached. initView binds texts and click
 * handlers once. updateSnsIcons reruns from the subscriber and from onActivityResult to redraw the
 * icons. Row taps go through the fragment's onClick, which posts route strings on BusinessBus,
 * while icon taps go through SnsClickListener, which reads the tags updateSnsIcons left on each
 * icon.
 */
package com.sybevik.jianshu.ui.user.userinfo.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.eventbasket.EventBasket;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.Snses;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jsuser.R;
import com.obrovan.jshulib.rxbus.events.VoidEventSubscriber;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ParseUtil2;
import jianshu.foundation.util.SettingsUtil;

/**
 * The fragment is itself the click listener for every count tab and row bound in initView and
 * bindPostCounts, so one onClick tells them apart by view id.
 */
public class UserCenterMoreFragment extends BaseJianShuFragment implements View.OnClickListener {

    /**
     * Set together in initView and left null when initView returns early for a missing user, which
     * is why onSwitchTheme checks only notebookCountText before styling all four.
     */
    private TextView notebookCountText, collectionCountText, followingCountText, followerCountText;
    /**
     * Read from the arguments in onAttach. updateSubscriber may later replace it with the
     * session's current user; onActivityResult does not.
     */
    private UserRB userData;
    /**
     * updateSnsIcons writes visibility and tags on these views, and SnsClickListener reads the
     * icon tags back on click, so the two must agree on what each tag holds.
     */
    private View weiboView, doubanView, googleView, socialAccountView;
    /**
     * When the event fires on the logged-in user's own page, the argument copy is replaced by the
     * session's current user before the icons refresh. Only the icons are redrawn; the counts keep
     * their old values.
     */
    private VoidEventSubscriber updateSubscriber = new VoidEventSubscriber(new VoidEventSubscriber.VoidCallback() {
        @Override
        public void onTriggered() {
            if (userData != null && UserSessionManager.getInstance().isUserId(userData.id)) {
                userData = UserSessionManager.getInstance().getCurrentUser();
                updateSnsIcons(userData);
            }
        }
    });

    /**
     * Called from onAttach, which runs before the fragment's view exists, so userData is set
     * before initView checks it.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        userData = (UserRB) bundle.getSerializable("KEY_DATA");
    }

    /**
     * Returns the nickname of the first public sns whose name equals "weibo" ignoring case.
     * Returns null when the list is null or nothing matches. updateSnsIcons compares names exactly
     * instead.
     */
    private String getWeiboNickname() {
        if (userData.public_snses == null) {
            return null;
        }
        for (Snses sns : userData.public_snses) {
            if (sns.name.equalsIgnoreCase("weibo")) {
                return sns.nickname;
            }
        }
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_center_more;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // With no user nothing is bound: the count fields, sns views and click listeners all stay
        // unset.
        if (null == userData) {
            return;
        }

        // 笔记本，文章/写作，关注，粉丝 开始
        // numbers start
        notebookCountText = (TextView) getViewById(R.id.text_tab_notebook);
        // Each tab fills a format string resource with one count from userData; the same TextViews
        // become click targets below.
        notebookCountText.setText(String.format(getString(R.string.notebook_count_f),
                userData.notebooks_count));
        collectionCountText = (TextView) getViewById(R.id.text_tab_collection);
        collectionCountText.setText(String.format(getString(R.string.collection_count_f),
                userData.editable_collections_count));
        followingCountText = (TextView) getViewById(R.id.text_tab_following);
        followingCountText.setText(String.format(getString(R.string.following_count_f),
                userData.following_count));
        followerCountText = (TextView) getViewById(R.id.text_tab_follower);
        followerCountText.setText(String.format(getString(R.string.follower_count_f),
                userData.followers_count));
        // numbers end

        // background view
        mViewBuilder.setViewId(R.id.view_space);
        // The view id and background theme attribute are both set on mViewBuilder before build()
        // is called.
        mViewBuilder.setBackgroundAttr(R.attr.common_bg_lightest);
        mViewBuilder.build();
        // 笔记本，文章/写作，关注，粉丝 结束

        //点击事件
        notebookCountText.setOnClickListener(this);
        followingCountText.setOnClickListener(this);
        collectionCountText.setOnClickListener(this);
        followerCountText.setOnClickListener(this);
        // These rows are looked up on the root view directly. onClick distinguishes them by id,
        // together with the four count tabs.
        view.findViewById(R.id.item_liked_note).setOnClickListener(this);
        view.findViewById(R.id.item_following_notebook_collection).setOnClickListener(this);
        view.findViewById(R.id.item_social_account).setOnClickListener(this);
        view.findViewById(R.id.item_user_website).setOnClickListener(this);
        //like note start
        TextView tvLikedNoteCount = (TextView) getViewById(R.id.text_like_note_count);
        //赋值
        tvLikedNoteCount.setText(userData.liked_notes_count + "");
        //like note end

        //subscriptions start
        TextView tvSubCount = (TextView) getViewById(R.id.tv_subscriptions_count);
        // Concatenating with "" gives the count's text form, for example 7 becomes "7".
        tvSubCount.setText(userData.subscriptions_count + "");
        //subscriptions end
        //website start
        String website = userData.homepage;
        // A null or empty homepage hides the whole website row, so the row that would open
        // userData.homepage can't be tapped.
        if (null != website && !website.equals("")) {
            TextView tvWebsite = (TextView) getViewById(R.id.text_website);
            tvWebsite.setText(userData.homepage);
        } else {
            View itemUserWebsite = view.findViewById(R.id.item_user_website);
            itemUserWebsite.setVisibility(View.GONE);
        }
        //website end

        //sns start

        weiboView = view.findViewById(R.id.img_sns_weibo);
        doubanView = view.findViewById(R.id.img_sns_douban);
        googleView = view.findViewById(R.id.img_sns_google);
        socialAccountView = view.findViewById(R.id.item_social_account);
        // The three icons must be found before updateSnsIcons runs, since it sets visibility and
        // tags on each of them without a null check.
        weiboView.setOnClickListener(snsClickListener);
        doubanView.setOnClickListener(snsClickListener);
        googleView.setOnClickListener(snsClickListener);

        updateSnsIcons(userData);

        bindPostCounts(view);
        //sns end
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logFor(this, "requestCode = " + requestCode);
        // Request code 2250 with RESULT_OK redraws the icons from the session's current user, but
        // userData is not reassigned, so getWeiboNickname still reads the old sns list.
        if (requestCode == 2250 && resultCode == Activity.RESULT_OK) {
            updateSnsIcons(UserSessionManager.getInstance().getCurrentUser());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        readArguments();
        // Registered here and removed in onDetach, so the subscriber only fires between attach and
        // detach.
        EventBasket.getInstance().addObserver(updateSubscriber);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // A rapid repeat tap is still reported to SensorsDataAutoTrackHelper but does nothing
        // else. Every path through onClick ends in exactly one trackViewOnClick call.
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        int id = view.getId();

        // The id as text. Some routes take this string, while others take userData.id or the whole
        // userData, so the argument form depends on the route.
        String userId = "" + userData.id;
        if (id == R.id.text_tab_notebook) {
            BusinessBus.post(getActivity(), "mainApps/to_my_notebook", userId, userData.notebooks_count);
        } else if (id == R.id.text_tab_collection) {
            //我的收藏
            SettingsUtil.setUserWeiboName(getActivity(), getWeiboNickname());
            BusinessBus.post(getActivity(), "mainApps/to_my_collection", userData);
        } else if (id == R.id.text_tab_following) {
            // Following and followers share one route. The boolean picks the list: true here for
            // following, false in the next branch for followers.
            BusinessBus.post(getActivity(), "mainApps/to_following", userId, true);
        } else if (id == R.id.text_tab_follower) {
            BusinessBus.post(getActivity(), "mainApps/to_following", userId, false);
        } else if (id == R.id.item_liked_note) {
            BusinessBus.post(getActivity(), "mainApps/to_love_article", userId, userData.liked_notes_count);
        } else if (id == R.id.item_following_notebook_collection) {
            BusinessBus.post(getActivity(), "mainApps/to_followed_collection_and_novel", userData.id, userData.subscriptions_count);
        } else if (id == R.id.item_user_website) {
            UrlRouter.openUrl(getActivity(), userData.homepage);
        } else if (id == R.id.item_like_posts) {
            BusinessBus.post(getActivity(), "group/startMyLikedPosts/", userData.id);
            // Both post items send an EventTracker event right after posting their route.
            EventTracker.trackEvent("click_user_island_post");
        } else if (id == R.id.item_manager_and_joined_posts) {
            BusinessBus.post(getActivity(), "group/startMyMangerGroupActivity/", userId);
            EventTracker.trackEvent("view_user_island");
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDetach() {
        // Removing the observer before super.onDetach keeps updateSubscriber from redrawing icons
        // once the fragment has left its activity.
        EventBasket.getInstance().removeObserver(updateSubscriber);
        super.onDetach();
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue mTypedValue) {
        super.onSwitchTheme(theme, mTypedValue);
        // Every themed value below is resolved into the shared mTypedValue, and each
        // resolveAttribute call overwrites it, so each read of resourceId sees whatever was
        // resolved last.
        Resources.Theme currentTheme = getActivity().getTheme();

        LinearLayout ll_root = (LinearLayout) getViewById(R.id.ll_root);
        if (ll_root != null) {
            currentTheme.resolveAttribute(R.attr.shap_line, mTypedValue, true);
            // From Lollipop on, getDrawable is given the theme so that theme attributes inside the
            // drawable resolve; older versions use the one-argument form.
            Drawable drawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getResources().getDrawable(mTypedValue.resourceId, currentTheme)
                    : getResources().getDrawable(mTypedValue.resourceId);
            ll_root.setDividerDrawable(drawable);
        }

        //点击item背景
        currentTheme.resolveAttribute(R.attr.press_selector, mTypedValue, true);
        // initView assigns the four tabs together, so a null check on one covers all of them.
        if (notebookCountText != null) {
            notebookCountText.setBackgroundResource(mTypedValue.resourceId);
            collectionCountText.setBackgroundResource(mTypedValue.resourceId);
            followingCountText.setBackgroundResource(mTypedValue.resourceId);
            followerCountText.setBackgroundResource(mTypedValue.resourceId);
        }

        //item text color
        currentTheme.resolveAttribute(R.attr.color_2f_b1, mTypedValue, true);
        if (notebookCountText != null) {
            notebookCountText.setTextColor(getResources().getColor(mTypedValue.resourceId));
            collectionCountText.setTextColor(getResources().getColor(mTypedValue.resourceId));
            followingCountText.setTextColor(getResources().getColor(mTypedValue.resourceId));
            followerCountText.setTextColor(getResources().getColor(mTypedValue.resourceId));
        }

        // Each label is looked up by id and skipped when the layout doesn't contain it.
        TextView publicNote = (TextView) getViewById(R.id.text_public_note);
        if (publicNote != null) {
            publicNote.setTextColor(getResources().getColor(mTypedValue.resourceId));
        }

        TextView privateNote = (TextView) getViewById(R.id.text_private_note);
        if (privateNote != null) {
            privateNote.setTextColor(getResources().getColor(mTypedValue.resourceId));
        }

        TextView markNote = (TextView) getViewById(R.id.text_mark_note);
        if (markNote != null) {
            markNote.setTextColor(getResources().getColor(mTypedValue.resourceId));
        }

        TextView tvUserWebsite = (TextView) getViewById(R.id.tv_user_website);
        if (tvUserWebsite != null) {
            tvUserWebsite.setTextColor(getResources().getColor(mTypedValue.resourceId));
        }

        LinearLayout linear_container_user = (LinearLayout) getViewById(R.id.linear_container_user);
        if (linear_container_user != null) {
            // shap_line is resolved again here because mTypedValue now holds the text color.
            currentTheme.resolveAttribute(R.attr.shap_line, mTypedValue, true);
            Drawable drawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getResources().getDrawable(mTypedValue.resourceId, currentTheme)
                    : getResources().getDrawable(mTypedValue.resourceId);
            linear_container_user.setDividerDrawable(drawable);
        }

        RelativeLayout item_liked_note = (RelativeLayout) getViewById(R.id.item_liked_note);
        if (item_liked_note != null) {
            // press_selector is resolved again inside each block because mTypedValue may hold
            // shap_line from the block above.
            currentTheme.resolveAttribute(R.attr.press_selector, mTypedValue, true);
            item_liked_note.setBackgroundResource(mTypedValue.resourceId);
        }

        RelativeLayout item_following_notebook_collection = (RelativeLayout) getViewById(R.id.item_following_notebook_collection);
        if (item_following_notebook_collection != null) {
            currentTheme.resolveAttribute(R.attr.press_selector, mTypedValue, true);
            item_following_notebook_collection.setBackgroundResource(mTypedValue.resourceId);
        }

        RelativeLayout item_social_account = (RelativeLayout) getViewById(R.id.item_social_account);
        if (item_social_account != null) {
            currentTheme.resolveAttribute(R.attr.press_selector, mTypedValue, true);
            item_social_account.setBackgroundResource(mTypedValue.resourceId);
        }

        RelativeLayout item_user_website = (RelativeLayout) getViewById(R.id.item_user_website);
        if (item_user_website != null) {
            currentTheme.resolveAttribute(R.attr.press_selector, mTypedValue, true);
            item_user_website.setBackgroundResource(mTypedValue.resourceId);
        }

        TextView text_like_note_count = (TextView) getViewById(R.id.text_like_note_count);
        if (text_like_note_count != null) {
            // text_color_2 replaces the earlier color for the like count and website text only.
            currentTheme.resolveAttribute(R.attr.text_color_2, mTypedValue, true);
            text_like_note_count.setTextColor(getResources().getColor(mTypedValue.resourceId));
        }

        TextView text_website = (TextView) getViewById(R.id.text_website);
        if (text_website != null) {
            currentTheme.resolveAttribute(R.attr.text_color_2, mTypedValue, true);
            text_website.setTextColor(getResources().getColor(mTypedValue.resourceId));
        }

    }

    /**
     * Stores the user under "KEY_DATA", the key readArguments reads back, so the two keys must
     * match. Arguments are kept by the framework when the fragment is re-created.
     */
    public static UserCenterMoreFragment newInstance(UserRB userData) {
        UserCenterMoreFragment fragment = new UserCenterMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_DATA", userData);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only snsNames entries 0, 2 and 3 have icons. Other names are ignored, and icons of entries
     * not in the list are hidden.
     */
    private void updateSnsIcons(UserRB user) {
        // A null user leaves the icons and the social row exactly as they were.
        if (user == null) {
            return;
        }
        boolean hasSns = false;
        // All icons are hidden and their tags cleared first, so an account no longer in the list
        // neither shows nor keeps a link from an earlier call.
        weiboView.setVisibility(View.GONE);
        weiboView.setTag(null);
        doubanView.setVisibility(View.GONE);
        doubanView.setTag(null);
        googleView.setVisibility(View.GONE);
        googleView.setTag(null);
        if (user.public_snses != null && user.public_snses.size() > 0) {
            for (Snses sns : user.public_snses) {
                if (sns == null) {
                    continue;
                }
                LogUtil.logFor(this, "snse name : " + sns.name);
                if (sns.name.equals(UserRB.snsNames[0])) {
                    hasSns = true;
                    weiboView.setVisibility(View.VISIBLE);
                    // The weibo icon keeps the whole Snses because openWeibo needs both its
                    // nickname and its homepage. The other two keep only the homepage string,
                    // which SnsClickListener casts back to String.
                    weiboView.setTag(sns);
                } else if (sns.name.equals(UserRB.snsNames[2])) {
                    hasSns = true;
                    doubanView.setVisibility(View.VISIBLE);
                    doubanView.setTag(sns.homepage);
                } else if (sns.name.equals(UserRB.snsNames[3])) {
                    hasSns = true;
                    googleView.setVisibility(View.VISIBLE);
                    googleView.setTag(sns.homepage);
                }
            }
            // The row is shown for any non-empty list, then hidden again below if no entry
            // matched. For example, a list holding only one unmatched name ends with the row
            // hidden.
            socialAccountView.setVisibility(View.VISIBLE);

        }
        if (!hasSns) {
            socialAccountView.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the liked-posts and group rows to the fragment's onClick and fills their counts
     * through ParseUtil2.integerToString.
     */
    private void bindPostCounts(View view) {
        view.findViewById(R.id.item_like_posts).setOnClickListener(this);
        view.findViewById(R.id.item_manager_and_joined_posts).setOnClickListener(this);
        TextView likedPostsText = (TextView) view.findViewById(R.id.tv_liked_post_counts);
        TextView groupText = (TextView) view.findViewById(R.id.tv_group_counts);

        likedPostsText.setText(ParseUtil2.integerToString(userData.liked_posts_count));
        groupText.setText(ParseUtil2.integerToString(userData.groups_count));
    }

    /**
     * A field initializer, so the single shared instance exists before initView attaches it to all
     * three icons.
     */
    private SnsClickListener snsClickListener = new SnsClickListener();

    /**
     * An inner class, so it can call getActivity() and openWeibo on the enclosing fragment.
     */
    private class SnsClickListener implements View.OnClickListener {
        @SensorsDataInstrumented
        @Override
        public void onClick(View view) {
            if (ViewUtils.isRapidClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            int id = view.getId();
            // The weibo icon opens through openWeibo using its Snses tag. The douban and google
            // icons pass their homepage tag to UrlRouter.
            if (id == R.id.img_sns_weibo) {
                openWeibo(view);
            } else if (id == R.id.img_sns_douban || id == R.id.img_sns_google) {
                String url = (String) view.getTag();
                UrlRouter.openUrl(getActivity(), url);
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    private void openWeibo(View view) {
        Snses weibo = (Snses) view.getTag();

        if (DeviceUiUtils.isPackageInstalled(getContext(), "com.sina.weibo")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("sinaweibo://userinfo?nick=" + weibo.nickname));
            intent.setPackage("com.sina.weibo");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                BusinessBus.post(getContext(), "mainApps/startBrowser", weibo.homepage);
            }
        } else {
            BusinessBus.post(getContext(), "mainApps/startBrowser", weibo.homepage);
        }
    }
}
