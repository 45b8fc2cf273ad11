/*
 * Builds the personal-center screen: it shows the signed-in user's name, avatar and counters, a
 * points row, a phone-binding reminder and a day/night switch, and routes taps on its rows to
 * other screens. The cached user comes from AccountManager at attach time and again on each login
 * status event, after which bindViews looks up the views, wires listeners and switches the layout
 * between its signed-in and signed-out forms. onResume and pull-to-refresh both go through
 * loadUserData, which fetches fresh user info and the points mall link; a successful fetch
 * replaces the cached user and redraws the counters through refreshUserInfo. onThemeChanged
 * recolors the layout by resolving theme attributes one after another into a shared TypedValue.
 * Taps arrive through two handlers: onMyClick, which overrides the base class, and onClick, for
 * the views this class registers itself.
 */
package com.sybevik.jianshu.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.base.DeprecatedBaseFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.bus.events.LoginStatusChangedEvent;
import com.sybevik.jianshu.common.util.ClickUtil;
import com.sybevik.jianshu.common.util.ImageLoader;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.widget.support.SwitchCompatButton;
import com.sybevik.jianshu.core.account.AccountManager;
import com.sybevik.jianshu.core.config.ArticleUrls;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.PtsModelRb;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.apph5browser.AppH5Activity;
import com.sybevik.jianshu.ui.apph5browser.inner_browser.BrowserActivity;
import com.sybevik.jianshu.ui.home.main.MainActivity;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.sybevik.jianshu.ui.search.views.SearchActivity;
import com.sybevik.jianshu.ui.user.account.InputPhoneActivity;
import com.sybevik.jianshu.ui.user.account.wallet.activity.MinePaidNovelActivity;
import com.sybevik.jianshu.ui.user.bookmark.MyBookmarkActivity;
import com.sybevik.jianshu.ui.user.collection.UserCollectionsActivity;
import com.sybevik.jianshu.ui.user.history.HistoryActivity;
import com.sybevik.jianshu.ui.user.minenotelist.PrivateNoteListActivityV19;
import com.sybevik.jianshu.ui.user.minenotelist.PublicNoteListActivityV19;
import com.sybevik.jianshu.ui.user.notebook.notebooklist.NotebookListActivity;
import com.sybevik.jianshu.ui.user.settings.SettingActivity;
import com.sybevik.jianshu.ui.user.userinfo.AccountSettingActivity;
import com.sybevik.jianshu.ui.user.userinfo.FollowedCollectionandNoteBookandNovelActivity;
import com.sybevik.jianshu.ui.user.userinfo.FollowingActivity;
import com.sybevik.jianshu.ui.user.userinfo.UnloginCommonActivity;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.sybevik.jianshu.ui.user.userinfo.UserWalletActivity;
import com.sybevik.jianshu.util.DensityUtil;
import com.sybevik.jianshu.widget.JSSwipeRefreshLayout;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;
import com.obrovan.jshulib.AnalyticsParams;
import com.obrovan.jshulib.request.PointsRequest;

import java.util.HashMap;

import jianshu.foundation.bus.EventBus;
import jianshu.foundation.util.DateUtil;
import jianshu.foundation.util.PayMethods;
import jianshu.foundation.util.ThemeConstants;

import rx.l;

/**
 * 个人界面
 */
public class UserFragment extends DeprecatedBaseFragment implements View.OnClickListener {

    private ImageView avatarView;
    private TextView nameText;
    private TextView publicNoteCountText;
    private TextView fansCountText;
    private TextView followingCountText;
    private TextView focusNoteCountText;
    private TextView privateNoteCountText;
    private TextView markNoteCountText;
    private TextView likeNoteCountText;
    private TextView topicCountText;
    private TextView mineBookCountText;
    /**
     * Cached account; null means signed out, which selects the signed-out layout in bindViews and
     * makes loadUserData return early. It is replaced in onAttach, on each login event and after a
     * successful fetch.
     */
    private UserRB user;
    private JSSwipeRefreshLayout refreshLayout;
    private SharePopupWindow shareWindow;
    private SwitchCompatButton themeSwitch;
    private ImageView searchView;
    /**
     * Phone-binding reminder; dividerView is kept in the opposite visibility state and is visible
     * only while this is hidden.
     */
    private LinearLayout telReminderLayout;
    private View editUserInfoView;
    private ImageView telReminderCloseView;

    private LinearLayout ptsLayout;
    private TextView ptsMineText;
    private TextView ptsMallText;
    /**
     * Points mall link from the last successful getMallInfo call; it stays null until then, and
     * the mall tap does nothing while it is empty.
     */
    private String ptsMallUrl;

    /**
     * Host set in onAttach and cleared in onDetach, used as the context for starting screens.
     */
    private Activity activity;
    /**
     * Handle returned by EventBus.subscribe, kept so onDetach can pass it back to unsubscribe.
     */
    private l loginStatusSubscription;

    /**
     * Fifty density-independent pixels converted by DensityUtil.dp2px in onAttach.
     */
    private int pullDistance = 0;

    private View dividerView;
    private LinearLayout infoGroupLayout;
    private View walletItemView;
    private View unloginTitleView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The user is read before any view exists, so bindViews, which runs later from
        // onViewCreated, already knows which layout to show.
        user = AccountManager.getInstance().getUser();

        pullDistance = DensityUtil.dp2px(activity, 50);

        // Each login status change re-reads the account and rebinds the whole screen. When signed
        // out, the counters are then made INVISIBLE rather than GONE, so the rows keep their
        // layout size.
        loginStatusSubscription = EventBus.getInstance().subscribe(LoginStatusChangedEvent.class, new rx.b.b_2<LoginStatusChangedEvent>() {
            @Override
            public void a(LoginStatusChangedEvent onLoginStatusChangedEvent) {
                user = AccountManager.getInstance().getUser();
                bindViews();
                boolean isHideCount = user == null;
                publicNoteCountText.setVisibility(isHideCount ? View.INVISIBLE : View.VISIBLE);
                followingCountText.setVisibility(isHideCount ? View.INVISIBLE : View.VISIBLE);
                fansCountText.setVisibility(isHideCount ? View.INVISIBLE : View.VISIBLE);
                privateNoteCountText.setVisibility(isHideCount ? View.INVISIBLE : View.VISIBLE);
                markNoteCountText.setVisibility(isHideCount ? View.INVISIBLE : View.VISIBLE);
                likeNoteCountText.setVisibility(isHideCount ? View.INVISIBLE : View.VISIBLE);
                topicCountText.setVisibility(isHideCount ? View.INVISIBLE : View.VISIBLE);
                followingCountText.setVisibility(isHideCount ? View.INVISIBLE : View.VISIBLE);
                focusNoteCountText.setVisibility(isHideCount ? View.INVISIBLE : View.VISIBLE);
                mineBookCountText.setVisibility(isHideCount ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onDetach() {
        // Unsubscribing here pairs with the subscribe in onAttach, so no login event reaches a
        // fragment whose activity field has been cleared.
        activity = null;
        EventBus.getInstance().unsubscribe(loginStatusSubscription);
        loginStatusSubscription = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The earlier rootView is handed to inflateRootView and replaced with its result.
        rootView = inflateRootView(inflater, container, rootView, R.layout.fragment_user);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews is skipped when the base class's rootViewProvided flag is set.
        if (!rootViewProvided) {
            bindViews();
        }
    }

    @Override
    public void onMyClick(View v) {
        // Taps that ClickUtil.isFastClick judges too close together for this view are dropped
        // before any screen opens.
        if (ClickUtil.isFastClick(v))
            return;
        switch (v.getId()) {
            case R.id.iv_setting:
                SettingActivity.start(activity);
                Analytics.trackEvent(getContext(), "view_settings_page");
                break;
            case R.id.item_user:
                // Signed-out users are sent to login instead of their own profile; the analytics
                // event fires in both cases.
                if (user == null) {
                    LoginActivity.start(activity);
                } else {
                    UserCenterActivity.start(activity, "" + user.id, "我的");
                }
                Analytics.trackEvent(getContext(), "view_my_detail_page");
                break;
            case R.id.publicNote_ly:
                PublicNoteListActivityV19.start(activity);
                Analytics.trackEvent(getContext(), "view_my_public_note_page");
                break;
            case R.id.following_ly:
                FollowingActivity.start(activity, "" + user.id, true);
                Analytics.trackEvent(activity, "view_my_followings_page");
                break;
            case R.id.fans_ly:
                FollowingActivity.start(activity, "" + user.id, false);
                Analytics.trackEvent(activity, "view_my_followers_page");
                break;
            case R.id.item_private_note:
                // The rows below share one pattern. When AccountManager reports no login,
                // UnloginCommonActivity opens with a title naming the section; otherwise the real
                // list opens, keyed by the cached user or its id where needed.
                if (!AccountManager.getInstance().isLogin()) {
                    UnloginCommonActivity.start(activity, "私密文章");
                } else {
                    PrivateNoteListActivityV19.start(activity);
                }
                Analytics.trackEvent(getContext(), "view_my_private_note_page");
                break;
            case R.id.item_mark_note:
                if (!AccountManager.getInstance().isLogin()) {
                    UnloginCommonActivity.start(activity, "收藏的文章");
                } else {
                    MyBookmarkActivity.start(activity);
                }
                Analytics.trackEvent(getContext(), "view_my_bookmarks_page");
                break;
            case R.id.item_liked_note:
                if (!AccountManager.getInstance().isLogin()) {
                    UnloginCommonActivity.start(activity, "喜欢的文章");
                } else {
                    LoveArticleActivity.start(activity, "" + user.id);
                }
                Analytics.trackEvent(getContext(), "view_my_liked_notes_page");
                break;
            case R.id.item_paid_novel:
                if (!AccountManager.getInstance().isLogin()) {
                    UnloginCommonActivity.start(activity, "我的付费内容");
                } else {
                    MinePaidNovelActivity.Companion.launch(activity, user.id);
                }
                break;
            case R.id.item_topic:
                if (!AccountManager.getInstance().isLogin()) {
                    UnloginCommonActivity.start(activity, "我的专题");
                } else {
                    UserCollectionsActivity.start(activity, user);
                }
                Analytics.trackEvent(activity,"view_my_collection_page");
                break;
            case R.id.item_mine_book:
                if (!AccountManager.getInstance().isLogin()) {
                    UnloginCommonActivity.start(activity, "我的文集");
                } else {
                    NotebookListActivity.start(activity, ""+user.id);
                }
                Analytics.trackEvent(activity,"view_my_notebook_page");
                break;
            case R.id.item_focus_note:
                if (!AccountManager.getInstance().isLogin()) {
                    UnloginCommonActivity.start(activity, "关注的专题/文集/连载");
                } else {
                    FollowedCollectionandNoteBookandNovelActivity.start(activity, user.id);
                }
                break;
            case R.id.item_wallet:
                if (!AccountManager.getInstance().isLogin()) {
                    UnloginCommonActivity.start(activity, "我的钱包");
                } else {
                    UserWalletActivity.start(getActivity());
                }
                Analytics.trackEvent(getContext(), "view_my_wallet_page");
                break;
            case R.id.item_history:
                if (!AccountManager.getInstance().isLogin()) {
                    UnloginCommonActivity.start(activity, "浏览记录");
                } else {
                    HistoryActivity.start(activity);
                }
                Analytics.trackEvent(getContext(), "view_my_history_page");
                break;
            case R.id.item_invitation:
                // Sharing is logged before the popup is prepared.
                HashMap<String, String> params = AnalyticsParams.buildShareParams("客户端");
                Analytics.trackEventWithParams(getContext(), "share", params);
                // getShareWindow creates the popup once and reuses it. The back-key listener is
                // set again on each tap, so the back key closes the popup and is consumed.
                final SharePopupWindow shareWindow = getShareWindow();
                shareWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            shareWindow.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                // A second tap while the popup is open does not show it twice.
                if (!shareWindow.isShowing()) {
                    shareWindow.show(v);
                }
                break;
            case R.id.item_feedback:
                AppH5Activity.start(activity, ArticleUrls.FEEDBACK_URL);
                Analytics.trackEvent(getContext(), "view_feedback_page");
                break;
            case R.id.item_rate_star:
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // resolveActivity returns null when no installed app handles the market scheme.
                // Checking it avoids starting an intent that nothing can receive, and a toast is
                // shown instead.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(activity, "您的手机未安装市场应用", Toast.LENGTH_LONG);
                }
                Analytics.trackEvent(getContext(), "review_app");
                break;
            default:
        }
    }

    /**
     * Looks up every view again from rootView, so it can run both on first creation and after a
     * login change. It then wires listeners, decides whether to show the phone reminder, and
     * switches between the signed-in and signed-out layouts.
     */
    private void bindViews() {
        nameText = (TextView) rootView.findViewById(R.id.text_user_name);
        ptsLayout = (LinearLayout) rootView.findViewById(R.id.pts_ll);
        ptsMineText = (TextView) rootView.findViewById(R.id.pts_mine);
        ptsMallText = (TextView) rootView.findViewById(R.id.pts_mall);
        avatarView = (ImageView) rootView.findViewById(R.id.img_user_avatar);
        publicNoteCountText = (TextView) rootView.findViewById(R.id.tv_public_note_count);
        fansCountText = (TextView) rootView.findViewById(R.id.tvFansCount);
        followingCountText = (TextView) rootView.findViewById(R.id.tvFollowingCount);
        focusNoteCountText = (TextView) rootView.findViewById(R.id.text_focus_note_count);
        privateNoteCountText = (TextView) rootView.findViewById(R.id.text_private_note_count);
        markNoteCountText = (TextView) rootView.findViewById(R.id.text_mark_note_count);
        likeNoteCountText = (TextView) rootView.findViewById(R.id.text_like_note_count);
        topicCountText = (TextView) rootView.findViewById(R.id.tv_topic_count);
        mineBookCountText = (TextView) rootView.findViewById(R.id.tv_mine_book_count);
        searchView = (ImageView) rootView.findViewById(R.id.iv_search);
        telReminderLayout = (LinearLayout) rootView.findViewById(R.id.ll_tel_reminder);
        telReminderCloseView = (ImageView) rootView.findViewById(R.id.iv_tel_reminder_close);
        refreshLayout = (JSSwipeRefreshLayout) rootView.findViewById(R.id.refresh_user_info);
        dividerView = rootView.findViewById(R.id.view_divider_1);
        infoGroupLayout = (LinearLayout) rootView.findViewById(R.id.ll_info_group);
        walletItemView = rootView.findViewById(R.id.item_wallet);
        unloginTitleView = rootView.findViewById(R.id.ll_title_unlogin);

        editUserInfoView = rootView.findViewById(R.id.edit_user_info);
        telReminderCloseView.setOnClickListener(this);
        ptsMineText.setOnClickListener(this);
        ptsMallText.setOnClickListener(this);

        telReminderLayout.setOnClickListener(this);
        editUserInfoView.setOnClickListener(this);
        // The reminder only applies to a signed-in user with no mobile number. The stored time
        // works as a cycle: 0 shows the reminder and records now; within 7 days it stays hidden;
        // after more than 7 days it shows and resets to 0, so the next bind shows it again and
        // records a new time.
        if (user != null && TextUtils.isEmpty(user.mobile_number)) {
            long oldTime = PayMethods.getLong(getActivity(), "key_record_tel_reminder_time");
            if (oldTime == 0) {
                telReminderLayout.setVisibility(View.VISIBLE);
                PayMethods.putLong(getActivity(), "key_record_tel_reminder_time", System.currentTimeMillis());
            } else {
                if (DateUtil.daysSince(oldTime) > 7) {
                    telReminderLayout.setVisibility(View.VISIBLE);
                    PayMethods.putLong(getActivity(), "key_record_tel_reminder_time", 0L);
                } else {
                    telReminderLayout.setVisibility(View.GONE);
                }
            }
        } else {
            telReminderLayout.setVisibility(View.GONE);
        }
        // The divider and the reminder never show together.
        dividerView.setVisibility(telReminderLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        searchView.setOnClickListener(this);
        // Signed out: the points, wallet and info rows are hidden, pull-to-refresh is disabled and
        // a default avatar is shown. Signed in: refreshUserInfo fills the counters from the cached
        // user, and the same rows are made visible.
        if (user == null) {
            nameText.setEnabled(false);
            ptsLayout.setVisibility(View.GONE);
            walletItemView.setVisibility(View.GONE);
            infoGroupLayout.setVisibility(View.GONE);
            unloginTitleView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.middle_line).setVisibility(View.GONE);
            refreshLayout.setEnabled(false);
            avatarView.setImageResource(R.drawable.icon_minehead);
        } else {
            refreshUserInfo();
            ptsLayout.setVisibility(View.VISIBLE);
            walletItemView.setVisibility(View.VISIBLE);
            infoGroupLayout.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            unloginTitleView.setVisibility(View.GONE);
            rootView.findViewById(R.id.middle_line).setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(true);
        }
        themeSwitch = (SwitchCompatButton) rootView.findViewById(R.id.switch_theme);
        // The switch is set from the stored theme before its listener is attached.
        themeSwitch.setIsChecked(PayMethods.getTheme() == ThemeConstants.ThemeEnum.NIGHT);
        themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a MainActivity host actually flips day and night; the toggle is logged
                // either way.
                if (activity instanceof MainActivity) {
                    ThemeManager.switchDayNight(getContext());
                }
                Analytics.trackEvent(getContext(), "switch_mode");
            }
        });

        // Pulling to refresh goes through refreshFromServer, the path that shows the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFromServer();
            }
        });
    }

    /**
     * Called after a successful fetch; it only redraws the user section from the cached user.
     */
    public void initJoinPoints() {
        refreshUserInfo();
    }

    /**
     * Copies the cached user into the name, avatar and counter views. It does nothing when signed
     * out, and it keeps the previous avatar when the user has none.
     */
    private void refreshUserInfo() {
        if (user != null) {
            if (user.getAvatar() != null) {
                ImageLoader.displayImage(activity, avatarView, user.getAvatar());
            }
            nameText.setText(user.getNickname());
            nameText.setEnabled(true);
            publicNoteCountText.setText(String.valueOf(user.public_notes_count));
            fansCountText.setText(String.valueOf(user.followers_count));
            followingCountText.setText(String.valueOf(user.following_count));
            focusNoteCountText.setText(String.valueOf(user.subscriptions_count));
            privateNoteCountText.setText(String.valueOf(user.private_notes_count));
            markNoteCountText.setText(String.valueOf(user.bookmarks_count));
            likeNoteCountText.setText(String.valueOf(user.liked_notes_count));
            topicCountText.setText(String.valueOf(user.editable_collections_count));
            mineBookCountText.setText(String.valueOf(user.notebooks_count));
        }
    }

    /**
     * Plain factory with no arguments; the fragment's state comes from AccountManager in onAttach.
     */
    public static UserFragment newInstance() {
        return new UserFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // themeSwitch is null until bindViews has run, so the check guards a resume before the
        // views are bound. Resuming also re-syncs the switch with a theme changed elsewhere.
        if (themeSwitch != null) {
            ThemeConstants.ThemeEnum currTheme = PayMethods.getTheme();
            themeSwitch.setIsChecked(currTheme == ThemeConstants.ThemeEnum.NIGHT);
        }

        // Passing true skips the spinner, because this reload is not started by the user.
        loadUserData(true);
    }

    @Override
    public void onThemeChanged(ThemeConstants.ThemeEnum themeEnum) {
        super.onThemeChanged(themeEnum);

        // One TypedValue is reused. Each resolveAttribute overwrites it, so every group must read
        // resourceId before the next attribute is resolved.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        Resources resource = getResources();
        // refreshLayout is null until bindViews runs.
        if (refreshLayout != null) {
            refreshLayout.init();
        }
        theme.resolveAttribute(R.attr.shap_line, typedValue, true);
        // These containers get the theme's divider drawable.
        int[] lines = new int[]{R.id.linear_container, R.id.linear_container_user, R.id.linear_container_common, R.id.ll_container_others, R.id.linear_container_user_secondpart};
        for (int i = 0; i < lines.length; i++) {
            LinearLayout l = (LinearLayout) rootView.findViewById(lines[i]);
            l.setDividerDrawable(resource.getDrawable(typedValue.resourceId));
        }

        theme.resolveAttribute(R.attr.press_selector, typedValue, true);
        // These rows get the theme's press selector as background.
        int[] rows = new int[]{R.id.item_user, R.id.item_focus_note, R.id.item_private_note, R.id.item_mark_note
                , R.id.item_liked_note, R.id.item_wallet, R.id.itme_theme, R.id.item_invitation,
                R.id.item_feedback, R.id.item_rate_star, R.id.item_history, R.id.item_topic,R.id.item_mine_book, R.id.item_paid_novel};
        for (int i = 0; i < rows.length; i++) {
            rootView.findViewById(rows[i]).setBackgroundResource(typedValue.resourceId);
        }
        // text_color_1 stays in typedValue through the notebook and collection names below, which
        // read it as a plain color instead of a color state list.
        theme.resolveAttribute(R.attr.text_color_1, typedValue, true);
        int[] texts = new int[]{R.id.text_title_user, R.id.text_focus_note, R.id.text_private_note, R.id.text_mark_note,
                R.id.text_like_note, R.id.text_wallet, R.id.text_theme_name, R.id.text_invitation,
                R.id.text_feedback, R.id.text_rate_star, R.id.text_user_name, R.id.text_history, R.id.tv_topic_paid_novel};
        for (int i = 0; i < texts.length; i++) {
            TextView textView = (TextView) rootView.findViewById(texts[i]);
            textView.setTextColor(resource.getColorStateList(typedValue.resourceId));
        }
        //文集
        TextView text_mine_notebook=(TextView) rootView.findViewById(R.id.tv_mine_book);
        if (text_mine_notebook != null) {
            text_mine_notebook.setTextColor(resource.getColor(typedValue.resourceId));
        }

        //专题 item name
        TextView text_mine_collection =(TextView) rootView.findViewById(R.id.tv_topic_note);
        if (text_mine_collection != null) {
            text_mine_collection.setTextColor(resource.getColor(typedValue.resourceId));
        }

        // The counters use text_color_2, which stays in typedValue until the next resolve.
        theme.resolveAttribute(R.attr.text_color_2, typedValue, true);
        int[] texts2 = new int[]{R.id.text_focus_note_count, R.id.text_private_note_count, R.id.text_mark_note_count,
                R.id.text_like_note_count};
        for (int i = 0; i < texts2.length; i++) {
            TextView textView = (TextView) rootView.findViewById(texts2[i]);
            textView.setTextColor(resource.getColor(typedValue.resourceId));
        }
        //专题
        TextView text_collection_num=(TextView) rootView.findViewById(R.id.tv_topic_count);
        if(text_collection_num != null) {
            text_collection_num.setTextColor(resource.getColor(typedValue.resourceId));
        }

        //文集
        TextView text_notebook_num =(TextView) rootView.findViewById(R.id.tv_mine_book_count);
        if(text_notebook_num != null) {
            text_notebook_num.setTextColor(resource.getColor(typedValue.resourceId));
        }

        // Backgrounds for the title and the main containers.
        theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        int[] bgs = new int[]{R.id.text_title_user, R.id.container_login, R.id.linear_container_user, R.id.linear_container_common,
                R.id.ll_container_others, R.id.linear_container_user_secondpart};
        for (int i = 0; i < bgs.length; i++) {
            View l = rootView.findViewById(bgs[i]);
            l.setBackgroundResource(typedValue.resourceId);
        }

        // The single views below are looked up with a null check, so any that are absent from the
        // layout are skipped.
        View top_view = rootView.findViewById(R.id.top_line);
        if (top_view != null) {
            theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
            top_view.setBackgroundResource(typedValue.resourceId);
        }

        TextView titleTextView = (TextView) rootView.findViewById(R.id.text_title_user);
        if (titleTextView != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            titleTextView.setTextColor(getResources().getColor(typedValue.resourceId));
        }

        ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_setting);
        if (imageView != null) {
            theme.resolveAttribute(R.attr.icon_setting, typedValue, true);
            imageView.setImageResource(typedValue.resourceId);
        }

        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_root);
        if (linearLayout != null) {
            theme.resolveAttribute(R.attr.bg_mine, typedValue, true);
            linearLayout.setBackgroundResource(typedValue.resourceId);
        }

        ImageView avatarImg = (ImageView) rootView.findViewById(R.id.img_user_avatar);
        if (avatarImg != null) {
            theme.resolveAttribute(R.attr.avatar_border, typedValue, true);
            avatarImg.setBackgroundResource(typedValue.resourceId);
        }

        if (searchView != null) {
            theme.resolveAttribute(R.attr.icon_search, typedValue, true);
            searchView.setImageResource(typedValue.resourceId);
        }

        RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_title_bar);
        if (relativeLayout != null) {
            theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            relativeLayout.setBackgroundResource(typedValue.resourceId);
        }

        View viewTop = rootView.findViewById(R.id.view_status_height);
        if (viewTop != null) {
            theme.resolveAttribute(R.attr.view_status_bar_bg, typedValue, true);
            viewTop.setBackgroundResource(typedValue.resourceId);
        }

        View v = rootView.findViewById(R.id.middle_line);
        if (null != v) {
            theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
            v.setBackgroundResource(typedValue.resourceId);
        }

        // text_color_1 is resolved again because text_color_2 and later attributes have
        // overwritten typedValue.
        theme.resolveAttribute(R.attr.text_color_1, typedValue, true);
        int[] textIds = new int[]{R.id.tv_public_note_count, R.id.tvFollowingCount, R.id.tvFansCount};
        for (int resId : textIds) {
            TextView tv = (TextView) rootView.findViewById(resId);
            tv.setTextColor(resource.getColor(typedValue.resourceId));
        }

        // The labels under the three header counts use gray500.
        theme.resolveAttribute(R.attr.gray500, typedValue, true);
        textIds = new int[]{R.id.tv_public_note, R.id.tvFollowing, R.id.tvFans};
        for (int resId : textIds) {
            TextView tv = (TextView) rootView.findViewById(resId);
            tv.setTextColor(resource.getColor(typedValue.resourceId));
        }

        LinearLayout telLayout = (LinearLayout) rootView.findViewById(R.id.ll_tel_reminder);
        if (null != telLayout) {
            theme.resolveAttribute(R.attr.tel_reminder_bg, typedValue, true);
            telLayout.setBackgroundResource(typedValue.resourceId);
        }
    }

    /**
     * Lazily creates the share popup once; later calls return the same window.
     */
    private SharePopupWindow getShareWindow() {
        if (shareWindow == null) {
            shareWindow = new SharePopupWindow(getActivity(), null, "客户端");
        }
        return shareWindow;
    }

    /**
     * Pull-to-refresh entry point: loadUserData(false) shows the spinner.
     */
    public void refreshFromServer() {
        loadUserData(false);
    }

    /**
     * Does nothing when signed out or before a view exists. It starts two independent requests.
     * User info updates the points label and, while the view is attached, replaces the cached user
     * and redraws. Mall info only stores the mall link.
     */
    public void loadUserData(final boolean isResume) {
        if (user == null || rootView == null) {
            return;
        }

        if (!isResume) {
            showRefreshing();
        }

        ApiClient.getInstance().getUserInfo(new HttpCallback<UserRB>() {
            @Override
            public void onSuccess(UserRB user) {
                // The spinner is hidden on both success and failure.
                hideRefreshing();
                // An empty balance is shown as 0 points.
                if (!TextUtils.isEmpty(user.pts_balance)) {
                     ptsMineText.setText("积分 " + user.pts_balance);
                } else {
                     ptsMineText.setText("积分 0");
                }
                // The callback's parameter shadows the field, hence UserFragment.this. The fresh
                // user is kept only while rootView is attached; otherwise the cached user stays as
                // it was and nothing is redrawn.
                if (rootView != null && ViewCompat.isAttachedToWindow(rootView)) {
                    UserFragment.this.user = user;
                    initJoinPoints();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                hideRefreshing();
            }
        });

        PointsRequest.getMallInfo(new HttpCallback<PtsModelRb>() {
            @Override
            public void onSuccess(PtsModelRb model) {
                // A null model leaves the previous mall link in place.
                if (model != null) {
                    UserFragment.this.ptsMallUrl = model.url;
                }
            }
        });

    }

    /**
     * Both spinner methods rely on bindViews having set refreshLayout.
     */
    public void showRefreshing(){
        refreshLayout.setRefreshing(true);
    }

    public void hideRefreshing(){
        refreshLayout.setRefreshing(false);
    }

    /**
     * Handles the views that bindViews registers with this listener. ClickUtil.isFastDoubleClick
     * drops rapid repeats without a view argument, unlike the check in onMyClick.
     */
    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.iv_search:
                SearchActivity.start(activity);
                Analytics.trackSearchClick(activity, "我的");
                break;
            case R.id.edit_user_info:
                AccountSettingActivity.start(activity);
                break;
            case R.id.pts_mine:
                BrowserActivity.start(getContext(), ArticleUrls.POINTS_URL);
                Analytics.trackEvent(getContext(), "view_points_page");
                break;
            case R.id.pts_mall:
                // Until getMallInfo has supplied a link, the mall tap is ignored.
                if (!TextUtils.isEmpty(ptsMallUrl)) {
                    BrowserActivity.start(getContext(), ptsMallUrl);
                    Analytics.trackEvent(getContext(), "points_store");
                }
                break;
            case R.id.ll_tel_reminder:
                // Opening phone binding also hides the reminder on screen and restores the
                // divider; unlike the timed logic in bindViews, nothing is stored here.
                InputPhoneActivity.startForBind(getActivity(), null, getString(R.string.bind_phone_number));
                telReminderLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_tel_reminder_close:
                // Closing hides the reminder only on screen. The stored time is untouched, so
                // bindViews decides again the next time it runs.
                telReminderLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.VISIBLE);
                break;
            case R.id.root_personalinfo_rl:
                AccountSettingActivity.start(getActivity());
                break;
        }
    }

}
