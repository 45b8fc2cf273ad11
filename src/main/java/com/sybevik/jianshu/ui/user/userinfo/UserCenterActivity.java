/*
 * Shows a user's profile page. It reads a user id from a deep-link Uri or from intent extras and
 * fetches the profile through ApiManager. Only after the first successful response does it build
 * the header, a four-tab ViewPager, the overflow menu and the collapsing-toolbar fade. The UserRB
 * in userRb is the state that the follow, push, block, remove-follower, share, reward and cover
 * actions read and change in place, each then calling updateMenus or the header view so the screen
 * matches the new flags. Results from launched screens come back through onActivityResult, and
 * follow changes go back to the caller through setResult.
 */
package com.sybevik.jianshu.ui.user.userinfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.rxjava.events.AvatarWidgetEvent;
import com.sybevik.jianshu.common.rxjava.events.LoginStatusEvent;
import com.sybevik.jianshu.common.util.AnalysisTrace;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.common.util.WindowUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.ProgressHelper;
import com.sybevik.jianshu.common.widget.PopupMenuBase;
import com.sybevik.jianshu.common.widget.SimpleMenuPopup;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.BackgroundCoverModel;
import com.sybevik.jianshu.core.http.models.QiniuErrorResponse;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.article.RewardTargetModel;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.sybevik.jianshu.jspay.manager.RewardPorcessorManager;
import com.sybevik.jianshu.jspay.reward.ChooseRewardTypeDialog;
import com.sybevik.jianshu.jspay.reward.RewardDialog;
import com.sybevik.jianshu.jspay.reward.RewardManager;
import com.sybevik.jianshu.jspay.util.PayUtils;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.flow.ArticleFlowFragment;
import com.sybevik.jianshu.ui.sharecontent.ShareUserContentImp;
import com.sybevik.jianshu.ui.user.collection.intro.IntroDetailManager;
import com.sybevik.jianshu.ui.user.settings.blacklist.BlacklistHelper;
import com.sybevik.jianshu.ui.user.userinfo.fragment.UserCenterMoreFragment;
import com.sybevik.jianshu.ui.user.userinfo.fragment.UserCenterTimelineFragment;
import com.sybevik.jianshu.ui.user.userinfo.fragment.UserPublishedPostsFragment;
import com.sybevik.jianshu.ui.user.userinfo.presenters.UserArticleFlowPresenter;
import com.sybevik.jianshu.ui.user.userinfo.view.UserInfoView;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.obrovan.jshulib.imagepicker.AlbumManager;
import com.obrovan.jshulib.imgrelative.PreviewAvatarActivity;
import com.obrovan.jshulib.imgrelative.PreviewSelfAvatarActivity;
import com.obrovan.jshulib.response.ResponseSubscriber;
import com.obrovan.jshulib.rxbus.events.UserInfoChangedEvent;
import com.obrovan.jshulib.rxbus.events.IntValueHolder;
import com.obrovan.jshulib.rxbus.events.UserProfileEditedEvent;
import com.obrovan.jshulib.utils.ReportUserUtil;
import com.obrovan.jshulib.utils.UploadImageUtil;
import com.obrovan.jshulib.widget.dialogs.PushReminderDialog;
import com.obrovan.wireless.tracker.AnalysisParams;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.HandpickPushTracker;
import com.obrovan.wireless.tracker.TrackingReporter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import f.j.a.c.h;

import haruki.jianshu.com.jsshare.share.ShareController;
import haruki.jianshu.com.jsshare.share.ShareDialog;
import haruki.jianshu.com.jsshare.share.ShareItem;
import haruki.jianshu.com.jsshare.share.ShareItemFactory;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;
import jianshu.foundation.util.Constants;
import jianshu.foundation.util.DeviceRomUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.NetworkUtil;
import jianshu.foundation.util.ParseUtil2;
import jianshu.foundation.util.ScreenUtils;
import jianshu.foundation.util.SettingsUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the three toolbar icons wired in initToolbar2. Header clicks
 * such as the avatar arrive separately through onMyClick.
 */
public class UserCenterActivity extends BaseJianShuActivity implements View.OnClickListener {
    /**
     * Read from the is_from_short_cut extra only when the launch has no Uri. Its sole use is to
     * track the open_user_from_desktop event.
     */
    private boolean isFromShortcut;
    /**
     * True when the shown profile belongs to the logged-in user, matched in onCreate by numeric id
     * or by slug. It hides the push, remove-follower, report and block items, and it makes each
     * fetched profile overwrite the session user.
     */
    private boolean isOwnProfile;
    /**
     * Each of these fragment fields is overwritten whenever MyViewPagerAdapter.getItem creates the
     * fragment for that tab, so each holds only the latest instance.
     */
    private ArticleFlowFragment articleFlowFragment;
    private UserPublishedPostsFragment publishedPostsFragment;
    private UserCenterMoreFragment moreFragment;
    /**
     * 当前登陆的用户信息
     */
    private UserRB currentUser;
    /**
     * 信息流页面展示主人的信息实体类
     */
    private UserRB userRb;
    /**
     * The alpha of statusBarView and toolbarBgView is driven by the app bar scroll offset in
     * setupAppBarListener.
     */
    private View statusBarView;
    private View toolbarBgView;
    private TextView toolbarTitle;
    private ImageView backButton, searchButton, moreButton;
    private Toolbar toolbar;
    private UserInfoView userInfoView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * progressDialog is shown by showProgressDialog for push toggles and cover uploads, and it is
     * hidden by their callbacks and by pay results. loadingDialog is created in onCreate and
     * dismissed in onResume.
     */
    private CancelableProgressDialog progressDialog;
    private CancelableProgressDialog loadingDialog;
    private SimpleMenuPopup menuPopup;
    /**
     * Holds either a numeric id or a slug on entry. After the first successful fetch it is
     * replaced by the numeric id as a string, so the tabs, search and shortcut built afterwards
     * use the id.
     */
    private String userId;
    private ShareController shareHelper;
    /**
     * Comes from the KEY_INDEX extra and is -1 when absent. When it is not -1, it is echoed back
     * in the follow result intent together with key_followed.
     */
    private int tabIndex;
    private AppCompatCheckBox checkBox;
    /**
     * Set to true when the push reminder dialog turns push on. The dialog's dismiss listener reads
     * it to track which choice was made. Nothing here resets it to false.
     */
    private boolean isPushSwitched = false;
    /**
     * The last RewardDialog handed over by ChooseRewardTypeDialog. onActivityResult dismisses it
     * or shows it again depending on the pay result.
     */
    private RewardDialog rewardDialog;
    /**
     * The trace passed in KEY_DATA. Its source fills launchFrom when no launch_from extra is
     * given, and its id is reported when the user follows.
     */
    private TraceEventMessage traceEvent;
    private String launchFrom;
    /**
     * Read only in the invalid pay-result branch, where it picks the Alipay or WeChat plugin
     * message. While it is null, that branch shows no message.
     */
    private String payChannel;
    //记录跳转前的购买来源，退出后重置回指定的购买来源
    private String buySource;
    private UserCenterTimelineFragment timelineFragment;

    /**
     * Returns true only below API 21 (Lollipop). On API 21 and above, initToolbar2 makes the
     * status bar translucent and shows its own status bar view instead.
     */
    @Override
    protected boolean isStatusBarSwitchTheme() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 从INTENT里获取数据
     */
    private boolean getDataFromIntent() {
        // Returning false makes onCreate finish the activity. A deep link only yields an id when
        // its host is users or u. For example, a Uri with host u and path /abc gives userId "abc".
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        try {
            Uri uri = intent.getData();
            if (uri != null) {
                if (LogUtil.isEnabled())
                    LogUtil.logFor(this, "url host:" + uri.getHost() + ", " + uri.getAuthority() + ", " + uri.getEncodedPath() + ", " + uri.getLastPathSegment());
                // The host is compared case-insensitively. For any other host, userId stays null
                // and the blank check below shows user_not_exists. A Uri with no host throws here,
                // and the outer catch returns false.
                if (uri.getHost().equalsIgnoreCase("users")
                        || uri.getHost().equalsIgnoreCase("u")) {
                    userId = uri.getLastPathSegment();
                }
            } else {
                // Extras are read only when there is no Uri, so the tab index, trace and shortcut
                // flag keep their defaults for deep links.
                userId = intent.getStringExtra("KEY_ID");
                isFromShortcut = getIntent().getBooleanExtra("is_from_short_cut", false);
                tabIndex = getIntent().getIntExtra("KEY_INDEX", -1);
                // This inner try stops a trace problem from aborting the launch. If launch_from is
                // empty and KEY_DATA is absent, traceEvent is null and getSource throws. The catch
                // then leaves launchFrom empty while userId is kept.
                try {
                    launchFrom = getIntent().getStringExtra("launch_from");
                    traceEvent = (TraceEventMessage) getIntent().getSerializableExtra("KEY_DATA");
                    if (TextUtils.isEmpty(launchFrom))
                        launchFrom = traceEvent.getSource();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isFromShortcut) {
                    EventTracker.trackEvent(this, "open_user_from_desktop");
                }
            }
            // An id that is null, empty or only whitespace counts as absent.
            if (userId == null || userId.trim().equals("")) {
                SafeToast.showResId(this, R.string.user_not_exists);
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 隐藏进度弹框
     */
    private void hideProgressDialog() {
        // Skips the dismiss while the activity is finishing, and does nothing if the dialog was
        // never created.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 隐藏加载弹框
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 初始化Toolbar及状态栏
     */
    private void initToolbar2() {
        // mViewBuilder binds each of these views to a theme attribute. The three toolbar icons use
        // selector drawables whose selected state is toggled by setupAppBarListener.
        statusBarView = mViewBuilder.view(R.id.view_status_height).backgroundAttr(R.attr.gray0).build();
        toolbarBgView = mViewBuilder.view(R.id.view_toolbar_bg).backgroundAttr(R.attr.gray0).build();
        backButton = mViewBuilder.view(R.id.iv_toolbar_back).imageAttr(R.attr.selector_icon_back).build();
        moreButton = mViewBuilder.view(R.id.iv_toolbar_nav).imageAttr(R.attr.selector_icon_more).build();
        searchButton = mViewBuilder.view(R.id.iv_toolbar_search).imageAttr(R.attr.selector_icon_search).build();
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        backButton.setActivated(true);
        // The built-in up arrow is turned off because backButton's click finishes the activity
        // instead.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // On API 21 and above, content is drawn under a translucent status bar, so statusBarView
        // is made visible. On older versions it is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DeviceUiUtils.setTranslucentStatusBar(this);
            statusBarView.setVisibility(View.VISIBLE);
        } else {
            statusBarView.setVisibility(View.GONE);
        }
        // On Meizu ROMs the status bar is switched to dark mode through WindowUtils. Any exception
        // from that call is only printed.
        try {
            if (DeviceRomUtil.MeizuRom.isMeizu()) {
                WindowUtils.setStatusBarDarkMode(this, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        View view_gradient = findViewById(R.id.view_gradient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, the gradient view gets a fixed height of 72dp and the full
            // width. On older versions it keeps its layout size.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUiUtils.dpToPx(72));
            view_gradient.setLayoutParams(lp);
        }
        view_gradient.setVisibility(View.VISIBLE);
        TextView tv_name = findViewById(R.id.tv_name);
        // Caps the name width at half the screen width. The guard skips the cap if the screen
        // width reads as 0.
        int max = ScreenUtils.getScreenWidth() / 2;
        if (max > 0) {
            tv_name.setMaxWidth(max);
        }
        LinearLayout ll_tablayout = findViewById(R.id.ll_tablayout);
        AppBarLayout.LayoutParams lp_ll_tablayout = (AppBarLayout.LayoutParams) ll_tablayout.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, the tab row is pulled up by 24dp through a negative top margin.
            lp_ll_tablayout.topMargin = -DeviceUiUtils.dpToPx(24);
            ll_tablayout.setLayoutParams(lp_ll_tablayout);
        }
    }

    /**
     * 该用户是否在本人的黑名单中
     */
    private boolean isUserBlocking() {
        return userRb != null && userRb.is_blocking_user;
    }

    /**
     * Returns false until the profile has loaded.
     */
    private boolean isUserFollowing() {
        return userRb != null && userRb.is_following_user;
    }

    /**
     * 信息流页面展示的主人是否开启推送设置
     */
    private boolean isPushEnabled() {
        return userRb != null && userRb.enable_subscription_push;
    }

    /**
     * 根据状态，更新Menu
     */
    private void updateMenus() {
        // Returns early before initMenu has run, which happens only after the first successful
        // profile load.
        if (menuPopup == null) {
            return;
        }
        // Rebuilds the whole list on every call. Any change to the follow, push, block or follower
        // flag is shown by calling this again.
        menuPopup.clearMenus();
        //添加PUSH提醒设置
        if (!isOwnProfile && isUserFollowing()) {
            PopupMenuBase.MenuItem2 itemPush;
            if (isPushEnabled()) {
                itemPush = new PopupMenuBase.MenuItem2(R.string.set_push_disabled, R.id.menu_set_push_disable);
            } else {
                itemPush = new PopupMenuBase.MenuItem2(R.string.set_push_enabled, R.id.menu_set_push_enabled);
            }
            menuPopup.addMenu(itemPush);
        }

        //添加快捷方式按钮
        if (!DeviceUiUtils.isSpecialRom()) {
            PopupMenuBase.MenuItem2 item2 = new PopupMenuBase.MenuItem2(R.string.add_to_desktop, R.id.menu_short_cut);
            menuPopup.addMenu(item2);
        }

        // Share is the only item added for every profile, including the user's own.
        PopupMenuBase.MenuItem2 itemShare = new PopupMenuBase.MenuItem2(R.string.fen_xiang_yong_hu, R.id.menu_share);
        menuPopup.addMenu(itemShare);
        //屏蔽自己
        if (!isOwnProfile && userRb != null && userRb.is_followed_by_user) {
            PopupMenuBase.MenuItem2 removeFansItem = new PopupMenuBase.MenuItem2(R.string.remove_fans, R.id.menu_remove_fans);
            menuPopup.addMenu(removeFansItem);
        }

        //屏蔽自己
        if (!isOwnProfile) {
            PopupMenuBase.MenuItem2 item2 = new PopupMenuBase.MenuItem2(R.string.ju_bao_yong_hu, R.id.menu_report);
            menuPopup.addMenu(item2);
            if (isUserBlocking()) {
                PopupMenuBase.MenuItem2 item_remove_blacklist = new PopupMenuBase.MenuItem2(R.string.jie_chu_hei_ming_dan, R.id.menu_unblock);
                menuPopup.addMenu(item_remove_blacklist);
            } else {
                PopupMenuBase.MenuItem2 item_add_blacklist = new PopupMenuBase.MenuItem2(R.string.jia_ru_hei_ming_dan, R.id.menu_block);
                menuPopup.addMenu(item_add_blacklist);
            }
        }
    }

    /**
     * Unblocking goes straight through BlacklistHelper.toggleBlock, while blocking goes through
     * confirmToggleBlock. Each call passes the current blocked flag, and each callback writes the
     * new state into userRb and rebuilds the menu. This method requires userRb to be loaded.
     */
    private void toggleBlock() {
        if (userRb.is_blocking_user) {
            BlacklistHelper.toggleBlock(this, true, userRb.id, this, new BlacklistHelper.ToggleCallback() {


                @Override
                public void onToggled(boolean isBlocking) {
                    userRb.is_blocking_user = isBlocking;
                    updateMenus();
                }
            });
        } else {
            BlacklistHelper.confirmToggleBlock(this, false, userRb.id, this, new BlacklistHelper.ToggleCallback() {


                @Override
                public void onToggled(boolean isBlocking) {
                    userRb.is_blocking_user = isBlocking;
                    updateMenus();
                }
            });
        }
    }

    /**
     * Creates the dialog lazily and reuses it, and touching outside does not cancel it. Show is
     * skipped when it is already up, so overlapping requests share one dialog.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CancelableProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 获取用户ID之类的请求
     */
    private void loadUserInfo() {
        // Called from onCreate and again after an OK result for request 9002. The first success
        // builds the page, which is when viewPager is still null. Later successes only rebind the
        // header, title and menu, so the tabs keep the fragments built from the first profile. A
        // null body only shows get_user_info_fail.
        ApiManager.getInstance().getUserProfile(userId, new DefaultHttpCallback<UserRB>() {

            @Override
            public void onSuccess(UserRB userInfo) {
                if (userInfo == null) {
                    SafeToast.showResId(UserCenterActivity.this, R.string.get_user_info_fail);
                } else {
                    UserCenterActivity.this.userRb = userInfo;
                    AnalysisTrace.Companion.getInstance().setPageData(TAG, "个人主页", userRb);
                    // Normalizes userId to the numeric id, so a launch by slug is followed by
                    // id-based tabs and shortcut.
                    UserCenterActivity.this.userId = userRb.id + "";
                    // currentUser is non-null whenever isOwnProfile is true. The fetched data is
                    // copied into it, refreshed in the session, and then a UserInfoChangedEvent is
                    // posted.
                    if (isOwnProfile) {
                        currentUser.copy(userRb);
                        UserSessionManager.getInstance().refreshUser(currentUser);
                        EventBus.getInstance().post(new UserInfoChangedEvent());
                    }
                    // Order matters here. initView creates viewPager, which setPageChangeListener
                    // needs, and initMenu calls updateMenus, which reads the userRb assigned
                    // above.
                    if (viewPager == null) {
                        initView();
                        setPageChangeListener();
                        initMenu(moreButton);
                        EventTracker.trackUserPageOpen(UserCenterActivity.this, launchFrom, userRb.nickname);
                    } else {
                        userInfoView.bindData(userRb, isOwnProfile);
                        toolbarTitle.setText(userRb.nickname);
                        updateMenus();
                    }
                }
            }
        });
    }

    /**
     * Opens tab 1 (文章) if there are articles, otherwise tab 2 (帖子) if there are public posts,
     * otherwise tab 0 (动态). For example, notes_count 0 and public_posts_count 5 open tab 2.
     */
    private void selectDefaultTab() {
        if (userRb.notes_count > 0) {
            viewPager.setCurrentItem(1);
        } else if (userRb.public_posts_count > 0) {
            viewPager.setCurrentItem(2);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Adds a page listener alongside the one registered in initView. This one tracks only the
     * selection of tab 0 and logs scroll states.
     */
    private void setPageChangeListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    EventTracker.trackEvent(UserCenterActivity.this, "click_timeline_in_mypage");
                }
                LogUtil.logWarnFor(this, "onPageSelected : " + i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                LogUtil.logDebugFor(this, "onPageScrollStateChanged : " + i);
            }
        });
    }

    /**
     * Share position 0 opens the user intro instead of sharing. Any other position goes to
     * ShareController, which is created on first use with this dialog's content and reused on
     * later calls.
     */
    private void showShareDialog() {
        List<ShareItem> items = ShareItemFactory.getUserShareItems();

        final ShareUserContentImp shareContent = new ShareUserContentImp(userRb);

        ShareDialog shareFragmentDialog = ShareDialog.newInstance();
        shareFragmentDialog.setItems(items);
        shareFragmentDialog.setShareContent(shareContent);
        shareFragmentDialog.setItemClickListener(new ShareDialog.ItemClickListener() {

            @Override
            public void onShareItemClick(int position) {
                if (position == 0) {
                    IntroDetailManager.showUserIntro(UserCenterActivity.this, userRb);
                } else {
                    if (shareHelper == null) {
                        shareHelper = new ShareController(UserCenterActivity.this, shareContent);
                    }
                    shareHelper.shareToChannel(position);
                }
            }
        });
        shareFragmentDialog.show(getSupportFragmentManager());
    }

    /**
     * Builds a reward target from the loaded profile, so userRb must be set, and opens the
     * reward-type chooser. When the chooser forwards a RewardDialog, it is stored for
     * onActivityResult and handed to RewardPorcessorManager to start payment. It is reached only
     * through onRewardClick after its login check.
     */
    private void showRewardDialog() {
        RewardTargetModel model = new RewardTargetModel();
        model.setRewardTarget("reward_user");
        model.setId(userRb.id);
        model.setNickname(userRb.nickname);
        model.setAvatar(userRb.avatar);
        model.setWechat_verified(userRb.wechat_verified);
        model.setSms_verified(userRb.sms_verified);
        model.setMobile_number(userRb.mobile_number);

        final RewardPorcessorManager processorManager = new RewardPorcessorManager(this, model);
        ChooseRewardTypeDialog dailog = new ChooseRewardTypeDialog(this, model);

        dailog.setMOnForwardDiaglogListener(new Function1<RewardDialog, Unit>() {


            @Override
            public Unit invoke(RewardDialog dialog) {
                rewardDialog = dialog;
                processorManager.handlerPayment(dialog);
                // Returning null satisfies the Function1<RewardDialog, Unit> signature.
                return null;
            }
        });
        dailog.show();
        EventTracker.trackEvent(this, "reward_writer");
    }

    /**
     * Called only from the first success in loadUserInfo, so userRb is non-null here and the
     * fragments created by the adapter can read it.
     */
    @Override
    protected void initView() {
        userInfoView.bindData(userRb, isOwnProfile);
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(getSupportFragmentManager());
        viewPager = mViewBuilder.view(R.id.viewpager_container).primaryBackground().build();
        viewPager.setAdapter(adapter);
        // The offscreen limit equals the tab count of 4, so every tab's fragment stays alive once
        // it has been created.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        tabLayout = mViewBuilder.view(R.id.tablayout_user).primaryBackground().build();
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setAdapter and setupWithViewPager so that the chosen item is applied to a
        // pager that already has pages and tabs.
        selectDefaultTab();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The tracked tab value is the page title; for example, position 1 is tracked as
                // 文章.
                CharSequence title = adapter.getPageTitle(i);
                AnalysisParams.ParamsBuilder params = EventTracker.newParams("switch_userpage_tab");
                params.putParam("tab", title.toString());
                params.track();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mViewBuilder.view(R.id.view_line).backgroundAttr(R.attr.separate_line_color).build();
        mViewBuilder.view(R.id.view_line_2).background().build();
        mViewBuilder.view(R.id.view_tablayout).secondaryBackground().build();
        mViewBuilder.view(R.id.ll_title_bar).secondaryBackground().build();
        mViewBuilder.view(R.id.app_bar).primaryBackground();
        setupAppBarListener((AppBarLayout) mViewBuilder.build());
        toolbarTitle.setText(userRb.nickname);
    }

    /**
     * Handles the result by request code first. Then every result is passed to AlbumManager, so a
     * picked image is handled whichever case matched above.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.logVerboseFor(this, " requestCode = " + requestCode);
        switch (requestCode) {
            // An OK result reloads the header from the session user rather than from the server,
            // then posts UserInfoChangedEvent.
            case 2250:
                if (resultCode == RESULT_OK) {
                    updateUser(UserSessionManager.getInstance().getCurrentUser());
                    EventBus.getInstance().post(new UserInfoChangedEvent());
                }
                break;
            // An OK result fetches the whole profile again through loadUserInfo.
            case 9002:
                if (resultCode == RESULT_OK) {
                    loadUserInfo();
                }
                break;
            // This is the pay result. The progress dialog is hidden whatever the outcome. With
            // RESULT_OK, pay_result selects the outcome: success notifies RewardManager listeners
            // and closes the reward dialog, fail and unknown values show reward_fail, invalid
            // names the plugin that is not installed, and cancel shows pay_cancle. Any other
            // result code shows reward_fail.
            case 14:
                hideProgressDialog();
                if (resultCode == RESULT_OK) {
                    // With RESULT_OK, the intent is expected to carry extras with a non-null
                    // pay_result string.
                    String result = data.getExtras().getString("pay_result");
                    if (result.equals("success")) {
                        RewardManager.INSTANCE.notifyPaySuccessListener();
                        if (rewardDialog != null) {
                            rewardDialog.dismiss();

                        }
                        SafeToast.showShort(this, getString(R.string.reward_success));

                    } else if (result.equals("fail")) {
                        SafeToast.showResId(this, R.string.reward_fail);
                        if (LogUtil.isEnabled()) {
                            LogUtil.logInfo("MSGG", "result " + result + ", errorMsg " + data.getExtras().getString("error_msg") + ", extraMsg " + data.getExtras().getString("extra_msg"));
                        }

                    } else if (result.equals("invalid")) {
                        if (payChannel != null) {
                            // Only Alipay and WeChat channels map to a message; for any other
                            // channel strId stays 0.
                            int strId = 0;
                            if (PayUtils.Companion.isAliPayChannel(payChannel)) {
                                strId = R.string.not_installed_alipay_plugin;
                            } else if (PayUtils.Companion.isWxPayChannel(payChannel)) {
                                strId = R.string.not_installed_wx_plugin;
                            }
                            SafeToast.showResId(this, strId);
                        }

                    } else if (result.equals("cancel")) {
                        SafeToast.showResId(this, R.string.pay_cancle);
                    } else {

                        SafeToast.showResId(this, R.string.reward_fail);
                    }

                } else {
                    SafeToast.showResId(this, R.string.reward_fail);

                }
                break;
            // Acts only when a reward dialog exists and is currently hidden. An OK result closes
            // it and reports success, and any other result shows it again.
            case 997:
                if (rewardDialog != null && !rewardDialog.isShowing()) {
                    if (resultCode == Activity.RESULT_OK) {
                        hideProgressDialog();
                        rewardDialog.dismiss();
                        SafeToast.showShort(this, getString(R.string.reward_success));
                    } else {
                        rewardDialog.show();
                    }
                }
                break;
        }
        // onPickSingleResult decides whether this result is an image pick. A picked path is shown
        // in the cover view at once and then uploaded. Both steps are skipped if the header or its
        // cover view is absent.
        AlbumManager.Companion.onPickSingleResult(requestCode, resultCode, data, new AlbumManager.OnPickOneImageListener() {
            @Override
            public void onPickOneImage(String imgPath) {
                if (userInfoView != null && userInfoView.getIvCover() != null) {
                    Glide.with(UserCenterActivity.this).load(imgPath).into(userInfoView.getIvCover());
                    uploadCover(imgPath);
                }
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat clicks are dropped. Every exit path of this method calls trackViewOnClick
        // once before leaving.
        if (ViewUtils.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_toolbar_back) {
            finish();
        } else if (id == R.id.iv_toolbar_search) {
            //跳转到搜索页
            BusinessBus.post(this, "mainApps/to_search_activity", userId, true, true);
            if (UserSessionManager.getInstance().isUserId(ParseUtil2.parseLongOrDefault(userId))) {
                EventTracker.trackEventWithValues(this, "click_object_search", EventTracker.keys(new String[]{"origin"}), EventTracker.values(new String[]{"我的用户主页"}));
            } else {
                EventTracker.trackEventWithValues(this, "click_object_search", EventTracker.keys(new String[]{"origin"}), EventTracker.values(new String[]{"他人用户主页"}));
            }
        } else if (id == R.id.iv_toolbar_nav) {
            // The menu opens only after the profile has loaded, because menuPopup is created in
            // the first success of loadUserInfo.
            if (userRb == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (menuPopup == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            menuPopup.show();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Order matters. The intent must yield a userId before isOwnProfile is computed, and
        // initToolbar2 must run before loadUserInfo, whose first success uses moreButton and
        // toolbarTitle.
        if (!getDataFromIntent()) {
            finish();
            return;
        }
        loadingDialog = new CancelableProgressDialog(this);
        currentUser = UserSessionManager.getInstance().getCurrentUser();
        // The page is the user's own when userId equals the session user's id as a string or its
        // slug. For example, session id 42 matches userId "42". The result is false when logged
        // out.
        isOwnProfile = currentUser != null && (userId.equals(currentUser.id + "") || userId.equals(currentUser.slug));
        initToolbar2();
        userInfoView = new UserInfoView(this);
        // Saves the current buy source so that onDestroy can restore it after this page sets it to
        // 作者主页.
        buySource = PayTrackEventManager.Companion.getMEventmodel().getBuy_source();
        PayTrackEventManager.Companion.getMEventmodel().setBuy_source("作者主页");
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Restores the buy source that was saved in onCreate before it was overridden.
        PayTrackEventManager.Companion.getMEventmodel().setBuy_source(buySource);
        super.onDestroy();
    }

    @Override
    protected void onLoginStatusChange(LoginStatusEvent t) {
        super.onLoginStatusChange(t);
        // After a login whose user is the one being shown, userRb is replaced by the session user.
        // The header is not rebound here.
        if (t.isLogin() && userRb != null && UserSessionManager.getInstance().isUserId(userRb.id)) {
            userRb = UserSessionManager.getInstance().getCurrentUser();
        }
    }

    @Override
    public void onMyClick(View view) {
        // Rapid repeat clicks are ignored. The avatar opens the self-avatar preview for the
        // logged-in user and a plain preview otherwise. tv_more opens the badge details for this
        // user's id.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int i = view.getId();
        if (i == R.id.img_user_avatar) {
            if (userRb == null) {
                return;
            }
            if (UserSessionManager.getInstance().isUserId(userRb.id)) {
                PreviewSelfAvatarActivity.Companion.launch(this);
            } else {
                // The preview avatar is requested at the screen width in both dimensions.
                PreviewAvatarActivity.start(this, userRb.getAvatar(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenWidth()));
            }
        } else if (i == R.id.tv_more) {
            BadgeDetailActivity.start(this, String.valueOf(userRb.id));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses loadingDialog each time the page returns to the foreground.
        dismissLoadingDialog();
    }

    /**
     * Recolors the tabs on a theme change. Unselected tabs use text_color_2, resolved into out
     * from the new theme, and the selected tab uses theme_color. Each part is skipped if it has
     * not been built yet.
     */
    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue out) {
        super.onSwitchTheme(theme, out);
        Resources.Theme t = getTheme();
        if (tabLayout != null) {
            t.resolveAttribute(R.attr.text_color_2, out, true);
            tabLayout.setTabTextColors(getResources().getColor(out.resourceId), getResources().getColor(R.color.theme_color));
        }
        if (userInfoView != null) {
            userInfoView.switchTheme();
        }
        if (menuPopup != null) {
            menuPopup.onSwitchTheme(theme);
        }
    }

    /**
     * Fades the toolbar background, status bar view and title as the bar collapses. With H as
     * dpToPx(120), offset 0 gives alpha 0 and an offset of at least H gives alpha 1 with the title
     * visible. In between, alpha is offset/H: for H 360 and offset 90 it is 0.25, with the title
     * invisible.
     */
    private void setupAppBarListener(AppBarLayout appBarLayout) {
        final int toolbarHeight = DeviceUiUtils.dpToPx(120);
        final int dpToPx = DeviceUiUtils.dpToPx(60);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                LogUtil.logVerbose("onOffsetChanged", "___" + i + ",toolbarHeight :" + toolbarHeight);
                // The offset is zero or negative as the bar collapses, so its absolute value is
                // used.
                int offset = Math.abs(i);
                if (offset >= toolbarHeight) {
                    toolbarBgView.setAlpha(1f);
                    statusBarView.setAlpha(1f);
                    toolbarTitle.setVisibility(View.VISIBLE);
                } else if (offset <= 0) {
                    toolbarBgView.setAlpha(0f);
                    statusBarView.setAlpha(0f);
                } else {
                    toolbarBgView.setAlpha(offset / (float) toolbarHeight);
                    statusBarView.setAlpha(offset / (float) toolbarHeight);
                    toolbarTitle.setAlpha(offset / (float) toolbarHeight);
                    toolbarTitle.setVisibility(View.INVISIBLE);
                }
                // Past dpToPx(60) the icons switch to their selected state. For example, if that
                // value is 180, an offset of exactly 180 is still unselected.
                boolean isSelected = offset > dpToPx;
                backButton.setSelected(isSelected);
                searchButton.setSelected(isSelected);
                moreButton.setSelected(isSelected);
                if (isSelected) {
                    DeviceUiUtils.setStatusBarLightMode(UserCenterActivity.this, false);
                    // On API 21 and 22 the status bar color is also set by hand: a gray or dark
                    // color depending on day mode when collapsed, and transparent when expanded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        boolean isDay = ThemeManager.isDayMode();
                        getWindow().setStatusBarColor(getResources().getColor(isDay ? R.color.text_gray_light : R.color.bg_black_light));
                    }
                } else {
                    DeviceUiUtils.setLayoutFullscreen(UserCenterActivity.this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
                    }
                }
            }
        });
    }

    @Override
    protected void registerRxBusEvents() {
        super.registerRxBusEvents();
        // Profile edits matter only on the user's own page. userRb is replaced by the session
        // user, intro_compiled is overwritten with the raw intro, and the header is refreshed
        // through updateUser.
        registerRxBusEvent(UserProfileEditedEvent.class, new SafeConsumer<UserProfileEditedEvent>() {
            @Override
            public void consume(UserProfileEditedEvent integerTRB) {
                if (isOwnProfile) {
                    userRb = UserSessionManager.getInstance().getCurrentUser();
                    userRb.intro_compiled = userRb.intro;

                    updateUser(userRb);
                }
            }
        });

        // Avatar widget events are forwarded to the header once it exists.
        registerRxBusEvent(AvatarWidgetEvent.class, new SafeConsumer<AvatarWidgetEvent>() {
            @Override
            public void consume(AvatarWidgetEvent event) {
                if (userInfoView != null) {
                    userInfoView.renderAvatarWidget(event.widget);
                }
            }
        });
    }

    /**
     * Sends on or off for the key id plus ":user", so id 42 gives "42:user". Only on success is
     * the local flag changed and the menu rebuilt, so its label flips. The progress dialog is
     * hidden in onCompleted.
     */
    private void setPushEnabled(boolean enable) {
        showProgressDialog();
        String id = userRb.id + ":user";
        ApiManager.getInstance().setSubscriptionPush(id, enable ? "on" : "off", new DefaultHttpCallback<ResponseBean>() {

            @Override
            public void onCompleted() {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                try {
                    userRb.enable_subscription_push = enable;
                    SafeToast.showResId(UserCenterActivity.this, enable ? R.string.push_open : R.string.push_close);
                    updateMenus();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 将用户背景图片上传到七牛，并更新用户中心
     */
    private void uploadCover(final String path) {
        // Works in two steps: it first asks the server for an upload key and token, then uploads
        // the file with them. A null model or a failed first request only hides the progress
        // dialog. A null path does nothing.
        if (path == null) {
            return;
        }
        showProgressDialog();
        ApiManager.getInstance().getBackgroundCover(new DefaultHttpCallback<BackgroundCoverModel>() {

            @Override
            public void onSuccess(BackgroundCoverModel model) {
                if (model == null) {
                    hideProgressDialog();
                    return;
                }
                UploadImageUtil.Companion.getInstance().uploadImageWithProgress(
                        new File(path),
                        model.key,
                        model.token,
                        new h() {
                            @Override
                            public void complete(String key, com.qiniu.android.http.h info, JSONObject response) {
                                hideProgressDialog();
                                // In the success branch, the returned url, if it is non-empty,
                                // becomes userRb.background_image. A JSON error is only printed.
                                if (info.e()) {
                                    EventTracker.trackEvent(UserCenterActivity.this, "change_user_cover");
                                    showToast(UserCenterActivity.this.getString(R.string.upload_cover_success));
                                    try {
                                        String url = response.getString("url");
                                        if (!TextUtils.isEmpty(url)) {
                                            userRb.background_image = url;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        // In the failure branch, the error body is parsed for a
                                        // message, and the cover view is reset to the last known
                                        // image, replacing the preview set in onActivityResult. If
                                        // parsing throws, the generic image-size message is shown
                                        // and the cover is not reset.
                                        QiniuErrorResponse errorResponse = JsonUtils.fromJson3(info.e, QiniuErrorResponse.class);
                                        if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getError())) {
                                            showToast(errorResponse.getError());
                                        }
                                        if (userInfoView != null) {
                                            userInfoView.displayCover(userRb.background_image);
                                        }
                                    } catch (Throwable throwable) {
                                        showToast(UserCenterActivity.this.getString(R.string.upload_img_size_error_info));
                                    }
                                }
                            }
                        }, new Function2<String, Double, Unit>() {
                            @Override
                            public Unit invoke(String key, Double percent) {
                                return null;
                            }
                        });
            }

            @Override
            public void onFailure(int code, String errMsg) {
                super.onFailure(code, errMsg);
                hideProgressDialog();
            }
        });


    }


    /**
     * 初始化Menu
     */
    private void initMenu(View view) {
        // Anchors the popup to the given view, which is moreButton, and fills it immediately from
        // the current flags.
        menuPopup = new SimpleMenuPopup(this, view);
        menuPopup.setOnMenuItemClickedListener(new MenuItemClickListener());
        updateMenus();
    }

    /**
     * Shows the toast through runOnUiThread, so it can be called from any thread. A null or empty
     * message shows nothing.
     */
    private void showToast(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        runOnUiThread(new Runnable() {


            @Override
            public void run() {
                SafeToast.showShort(UserCenterActivity.this, msg);
            }
        });
    }

    /**
     * Maps menu ids to actions and dismisses the popup afterwards. The exception is report when
     * logged out, which returns early and leaves the popup open.
     */
    private class MenuItemClickListener implements PopupMenuBase.OnMenuItemClickedListener {


        @Override
        public void onMenuItemClicked(int menuId, View v) {
            if (menuId == R.id.menu_set_push_enabled) {
                setPushEnabled(true);
            } else if (menuId == R.id.menu_set_push_disable) {
                setPushEnabled(false);
            } else if (menuId == R.id.menu_short_cut) {
                if (userRb != null && userRb.getAvatar() != null) {
                    // Loads the avatar at 128x128, with the app icon as both placeholder and error
                    // image. It rounds the corners by 30 pixels and passes the resulting bitmap to
                    // createShortcut. Nothing happens when the avatar is null.
                    ImageLoader.loadBitmapWithCallback(UserCenterActivity.this, userRb.getAvatar(), 128, 128,
                            R.drawable.jianshu_icon, R.drawable.jianshu_icon, new ImageLoader.BitmapCallback() {
                                @Override
                                public void onResult(Bitmap bitmap) {
                                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                                    drawable.setCornerRadius(30.0f);
                                    Bitmap drawableBitmap = DeviceUiUtils.drawableToBitmap(drawable);
                                    createShortcut(drawableBitmap);
                                }
                            });
                }
            } else if (menuId == R.id.menu_remove_fans) {
                // On success, is_followed_by_user is flipped and the user id, cast to int, is
                // posted in an IntValueHolder. The menu is then rebuilt so the remove-follower
                // item disappears.
                ApiManager.getInstance().removeFollower("" + userRb.id,
                        new ResponseSubscriber<ResponseBean>() {

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                super.onFailure(errorCode, errorMsg);
                            }

                            @Override
                            public void onSuccess(ResponseBean entity) {
                                super.onSuccess(entity);
                                userRb.is_followed_by_user = !userRb.is_followed_by_user;

                                IntValueHolder intValueHolder = new IntValueHolder();
                                intValueHolder.setCount((int) userRb.id);
                                postEvent(intValueHolder);

                                updateMenus();
                                SafeToast.showShort(UserCenterActivity.this, getString(R.string.fans_has_been_removed));
                                EventTracker.trackEvent(UserCenterActivity.this, "remove_follower");
                            }
                        });
            } else if (menuId == R.id.menu_share) {
                HashMap<String, String> params = AnalysisParams.buildObjParams("用户");
                EventTracker.trackEventWithMap(UserCenterActivity.this, "share", params);
                showShareDialog();
            } else if (menuId == R.id.menu_report) {
                //举报用户
                if (!LoginChecker.isLoggedIn()) {
                    BusinessBus.post(UserCenterActivity.this, "login/start_login");
                    return;
                }
                ReportUserUtil.report(UserCenterActivity.this, ReportUserUtil.ReportObjectType.user, userRb.id);
            } else if (menuId == R.id.menu_block) {
                //加入黑名单
                toggleBlock();
            } else if (menuId == R.id.menu_unblock) {
                //解除黑名单
                toggleBlock();
            }
            menuPopup.dismiss();
        }
    }

    private void createShortcut(Bitmap bitmap) {

        // When a reminder is due and DeviceUiUtils reports a full-permission device, a dialog
        // offers the permission settings. The shortcut is still created and tracked below in every
        // case, right after the dialog is requested rather than after it closes.
        if (DraftUtil.shouldShowShortcutReminder(UserCenterActivity.this) && DeviceUiUtils.isFullPermissionDevice()) {

            DialogUtils.showCustomViewDialog(UserCenterActivity.this, getString(R.string.warm_prompt), R.layout.dialog_checkout,
                    getString(R.string.goto_setting), getString(R.string.qu_xiao),
                    new DialogUtils.CustomViewCallback() {

                        @Override
                        public void onCustomViewListener(View view) {
                            TextView tv_msg = view.findViewById(R.id.tv_msg);
                            tv_msg.setText(getString(R.string.create_edit_shortcut_reminder));
                            checkBox = view.findViewById(R.id.checkbox);
                            if (checkBox != null) {
                                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                    @Override
                                    @SensorsDataInstrumented
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                        // A checked box means the reminder should not be shown
                                        // again, hence the negation.
                                        DraftUtil.setShowShortcutReminder(UserCenterActivity.this, !b);
                                        SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
                                    }
                                });
                            }
                        }
                    }, new DialogUtils.DialogShowCallback() {
                        @Override
                        public void onDialogShowListener(AlertDialog dialog) {
                            // The positive button's listener is replaced after show, so pressing
                            // it opens the settings without the dialog dismissing itself.
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                                @Override
                                @SensorsDataInstrumented
                                public void onClick(View v) {
                                    DeviceUiUtils.openPermissionSettings(UserCenterActivity.this);
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                }
                            });
                        }
                    }, new DialogUtils.NegativeCallback() {


                        @Override
                        public void onNegativeCallback() {
                        }
                    });
        }
        // The shortcut uses userId as its id and the nickname as its label. Since userId was
        // normalized after loading, this is the numeric id.
        DeviceUiUtils.createShortcutWithType(UserCenterActivity.this, UserCenterActivity.class,
                Constants.SHORTCUT_TYPE.USER_CENTER, String.valueOf(userId),
                userRb.nickname, bitmap);
        EventTracker.trackClick(UserCenterActivity.this, "用户页右上角", "用户");
    }

    /**
     * 更新UI
     */
    private void updateUser(UserRB user) {
        // Replaces userRb and refreshes only the header's base info; the tabs and menu are not
        // rebuilt.
        userRb = user;
        if (userInfoView != null) {
            userInfoView.updateUserBaseInfo(userRb);
        }
    }

    /**
     * Has four fixed tabs. FragmentPagerAdapter calls getItem only when no fragment exists yet for
     * that position, and each call overwrites the matching field in the activity.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {
        String[] titles;

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
            titles = new String[]{"动态", "文章", "帖子", "更多"};


        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            LogUtil.logFor(this, "getItem : " + position);
            switch (position) {
                case 0:
                    // The timeline and article tabs are keyed by userId, the posts tab by the
                    // numeric id, and the More tab receives the whole profile.
                    timelineFragment = UserCenterTimelineFragment.newInstance(userId);
                    return timelineFragment;
                case 1:
                    UserArticleFlowPresenter presenter = new UserArticleFlowPresenter(userId);
                    articleFlowFragment = ArticleFlowFragment.Companion.newInstance(presenter);
                    // Passes the profile's article count into the flow fragment.
                    articleFlowFragment.setNoteCount(userRb.notes_count);
                    articleFlowFragment.setSource("个人页信息流");
                    return articleFlowFragment;
                case 2:
                    publishedPostsFragment = UserPublishedPostsFragment.Companion.newInstance(String.valueOf(userRb.id), userRb.public_posts_count);
                    return publishedPostsFragment;
                case 3:
                    moreFragment = UserCenterMoreFragment.newInstance(userRb);
                    return moreFragment;
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    public void toggleFollow() {
        // Does nothing until both the profile and the header exist. Logged-out users are sent to
        // login, and users without a network get a toast instead of a request.
        if (userInfoView == null || userRb == null) {
            return;
        }
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(this, "login/start_login");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            SafeToast.showResId(AppContext.getContext(), R.string.network_not_connected);
            return;
        }
        // When a trace exists, follow traces are reported only when the action is a follow, not an
        // unfollow.
        if (traceEvent != null) {
            if (!userRb.is_following_user) {
                TrackingReporter.reportFollow(traceEvent.getId(), userRb.id, TrackingReporter.NOTE_TYPE);
                TrackingReporter.reportFollow(traceEvent.getId(), userRb.id, TrackingReporter.POST_TYPE);
                HandpickPushTracker.reportFollow(traceEvent.getId(), "", userRb.id);
            }
        }
        final View followButton = userInfoView.getFollowButton();
        // The request asks for the opposite of the current state. userRb.is_following_user keeps
        // its old value until onSuccess flips it.
        ApiManager.getInstance().followUser("" + userRb.id, !userRb.is_following_user,
                new ResponseSubscriber<ResponseBean>() {
                    @Override
                    public void onCompleted() {
                        // Refreshes the follow button from userRb and stops the progress on that
                        // button.
                        if (userInfoView != null) {
                            userInfoView.updateFollowState(userRb);
                        }
                        ProgressHelper.stopProgress(followButton, true);
                    }

                    @Override
                    public void onSuccess(ResponseBean entity) {
                        super.onSuccess(entity);
                        if (!isFinishing()) {
                            // These values are computed before the flip below, so the negated flag
                            // is the new state. For example, following someone tracks true and
                            // returns key_followed true.
                            EventTracker.trackFollow(UserCenterActivity.this, "用户页", !userRb.is_following_user);

                            if (tabIndex != -1) {
                                Intent intent = new Intent();
                                intent.putExtra("KEY_INDEX", tabIndex);
                                intent.putExtra("key_followed", !userRb.is_following_user);
                                setResult(RESULT_OK, intent);
                            } else {
                                setResult(RESULT_OK);
                            }
                            // From this point on, userRb holds the new follow state.
                            userRb.is_following_user = !userRb.is_following_user;
                            if (userRb.is_following_user) {
                                //自动去开启PUSH提醒
                                if (followButton != null && ViewCompat.isAttachedToWindow(followButton) && SettingsUtil.isNotificationEnabled(UserCenterActivity.this) && !SettingsUtil.isFollowPushIntroShown(UserCenterActivity.this)) {
                                    PushReminderDialog introDialog = new PushReminderDialog(UserCenterActivity.this);
                                    introDialog.setListener(new PushReminderDialog.Callback2() {

                                        @Override
                                        public void onFinished() {
                                            setPushEnabled(true);
                                            isPushSwitched = true;
                                        }
                                    });
                                    introDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            EventTracker.trackEventWithValues(UserCenterActivity.this, "push_intro_after_click_follow_user", EventTracker.keys(new String[]{"type"}), EventTracker.values(new String[]{isPushSwitched ? "确定打开" : "不用打开"}));
                                        }
                                    });
                                    introDialog.show();
                                }
                                // After a follow, the header's addRecommendSimilarUser is called
                                // with this user's id.
                                userInfoView.addRecommendSimilarUser(userRb.id);


                            }
                            updateMenus();
                            postFollowEvent(userRb.is_following_user, userRb.id);
                        }

                        // This result intent replaces any result set above, and it is set even
                        // when the activity is finishing. It carries the profile under KEY_DATA
                        // and, when tabIndex is not -1, KEY_INDEX and the current follow flag.
                        Intent data = new Intent();
                        data.putExtra("KEY_DATA", userRb);
                        if (tabIndex != -1) {
                            data.putExtra("KEY_INDEX", tabIndex);
                            data.putExtra("key_followed", userRb.is_following_user);
                        }
                        setResult(RESULT_OK, data);
                    }
                });
    }

    public void onRewardClick() {
        // Logged-out users are routed to the common login screen instead of the reward flow.
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(this, "login/callCommonLoginActivity");
            return;
        }
        showRewardDialog();
    }

    public static void start(Activity activity, String userId) {
        // Starts with an empty source. getDataFromIntent then looks for a trace, finds none, and
        // leaves launchFrom empty.
        startWithSource(activity, userId, "");
    }

    public static void startWithSource(Activity activity, String userId, String source) {
        Intent intent = new Intent(activity, UserCenterActivity.class);
        intent.putExtra("KEY_ID", userId);
        intent.putExtra("launch_from", source);
        // Started for a result with request code 2120, so the caller receives the intents set in
        // toggleFollow.
        activity.startActivityForResult(intent, 2120);
    }

    /**
     * Passes a trace instead of a source. The trace's getSource fills launchFrom, and its id is
     * reported when the user follows.
     */
    public static void startWithTrace(Activity target, String userId, TraceEventMessage trace) {
        Intent intent = new Intent(target, UserCenterActivity.class);
        intent.putExtra("KEY_ID", userId);
        intent.putExtra("KEY_DATA", trace);
        target.startActivityForResult(intent, 2120);
    }
}
