/*
 * Shows one user's profile page. It takes a user id from an explicit extra or from a deep-link
 * URI, loads the profile through UserInfoLoader, and builds the title bar, header, three-page
 * pager and overflow menu only after that load succeeds. The loaded UserRB in `user` is the state
 * the click and menu handlers share: they change its follow, block and push flags in place, then
 * call updateFollowButton or refreshMenu to redraw from those flags. isOwnProfile is decided once
 * from the logged-in user and chooses between the edit-profile control and the follow and message
 * controls; it also trims the menu. A theme-switch subscription recolors the header views and is
 * released in onDestroy.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.support.v4.app.t;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.api.ApiConfig;
import com.sybevik.jianshu.api.callback.ApiCallback2;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.guide.dialog.ShortcutDialog;
import com.sybevik.jianshu.base.menu.MenuItemHelper;
import com.sybevik.jianshu.fragment.UserDynamicFragment;
import com.sybevik.jianshu.common.util.DimenUtil;
import com.sybevik.jianshu.db.dao.UserDao;
import com.sybevik.jianshu.entity.BaseResponData;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.network.BlockHelper;
import com.sybevik.jianshu.network.ReportHelper;
import com.sybevik.jianshu.network.UserInfoLoader;
import com.sybevik.jianshu.event.EventBus;
import com.sybevik.jianshu.event.EventType;
import com.sybevik.jianshu.popup.NotebookActionPopup;
import com.sybevik.jianshu.rxbus.events.ThemeSwitchEvent;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.sybevik.jianshu.user.PreviewAvatarActivity;
import com.sybevik.jianshu.user.UserMoreFragment;
import com.sybevik.jianshu.user.UserNotesFragment;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.CommentDraftStore;
import com.sybevik.jianshu.util.EditorSettings;
import com.sybevik.jianshu.util.ImageLoader;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.NetworkUtil;
import com.sybevik.jianshu.util.ReadModeUtils;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.view.ViewHelper;
import com.sybevik.jianshu.view.dialog.ConfirmDialog;
import com.sybevik.jianshu.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.widget.NestedScrollLayout;
import com.sybevik.jianshu.widget.OverflowMenu;
import com.sybevik.jianshu.widget.TextViewDetectEllipsize;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.obrovan.haruki.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

public class UserCenterActivity extends BaseActivity2 {

    private ViewPager viewPager;
    private ImageView avatarView;
    private RoundedImageView roundAvatarView;
    private TabLayout tabLayout;

    private UserMoreFragment moreFragment;
    private UserNotesFragment notesFragment;
    private UserDynamicFragment dynamicFragment;

    /**
     * Holds either the "_id" extra or the last URI path segment, so it may be a numeric id or a
     * slug; onLoaded replaces it with the numeric id as a string, and the pager, shortcut and
     * share code use that form.
     */
    private String userId;
    /**
     * True when userId equals the logged-in user's id or slug; it is computed before loading, so a
     * link that uses your own slug also counts as your own profile.
     */
    private boolean isOwnProfile;

    /**
     * Read from the "is_from_short_cut" extra and used only to log an analytics event when the
     * page opens from a desktop shortcut.
     */
    private boolean fromShortcut = false;

    /**
     * Null until UserInfoLoader succeeds; setupViews, setupTitlebar and the pager adapter all read
     * it without a null check, so they must run only after it is set.
     */
    private UserRB user;
    /**
     * Null when nobody is logged in; isOwnProfile is then false, and its mobile_token is copied
     * only onto your own profile.
     */
    private UserRB currentUser;   //自己登录用户信息

    /**
     * These three follow views and the two below are looked up only for another user's profile, so
     * they stay null on your own page.
     */
    private TextView followText;
    private View followButton;
    private ImageView followIcon;


    /**
     * Created in setupTitlebar, so it is null until the profile has loaded; applyTheme checks for
     * that.
     */
    private OverflowMenu overflowMenu;
    /**
     * Created on first use and then reused, so its dismiss listener is attached only once.
     */
    private NotebookActionPopup sharePopup;
    private View menuView;

    private AppCompatCheckBox shortcutCheckBox;

    /**
     * Blocking dialog shared by the profile load and the push-switch request; it is created lazily
     * in showProgress and cannot be closed by a touch outside.
     */
    private MyProgressDialog progressDialog;

    /**
     * Shown when a share target is tapped, and closed when the share popup is dismissed or when
     * this activity resumes after the share.
     */
    private MyProgressDialog waitDialog;

    private LinearLayout followContainer;

    private CircularProgressBar followLoading;

    /**
     * Optional "launch_from" extra that is passed through to the profile-view analytics event.
     */
    private String launchFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_user_info);

        // Without a usable id the activity finishes here, before any dialog, network request or
        // subscription is created.
        if (!parseIntent()) {
            finish();
            return;
        }

        showProgress();
        currentUser = JSMainApplication.getInstance().getUser();
        // The id is turned into a string with "" + id so it can be compared. For example, a
        // logged-in user with id 42 and slug "abc" matches userId "42" or "abc".
        isOwnProfile = (currentUser != null && (userId.equals("" + currentUser.id) || userId.equals(currentUser.slug)));
        UserInfoLoader.load(this, this, userId, isOwnProfile, new UserInfoLoader.UserInfoCallback() {
            @Override
            public void onLoaded(UserRB user) {
                // The load is asynchronous, so the callback may arrive after the activity is
                // destroyed; returning early keeps it from touching views that no longer exist.
                if (isDestroyed())
                    return;
                dismissProgress();
                if (user == null) {
                    ToastUtil.show(UserCenterActivity.this, R.string.get_user_info_fail, -1);
                } else {
                    UserCenterActivity.this.user = user;
                    // From here on userId is the numeric id, even when the page was opened with a
                    // slug.
                    userId = "" + user.id;
                    Analytics.trackUserView(UserCenterActivity.this, launchFrom, UserCenterActivity.this.user.nickname);
                    if (isOwnProfile) {
                        // The session's mobile_token is copied onto the freshly loaded profile, so
                        // the user that is saved and broadcast below carries the current session
                        // token.
                        UserCenterActivity.this.user.mobile_token = currentUser.mobile_token;
                        UserDao.saveUser(UserCenterActivity.this.user, true);
                        EventBus.post(EventType.USER_UPDATE, UserCenterActivity.this.user);
                    }
                    // The order matters: setupTitlebar creates overflowMenu before refreshMenu
                    // fills it, and setupViews creates viewPager before addPageListener attaches
                    // to it.
                    setupTitlebar();
                    setupViews();
                    addPageListener();
                    refreshMenu();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (isDestroyed())
                    return;
                dismissProgress();
                ToastUtil.show(UserCenterActivity.this, R.string.get_user_info_fail, -1);
            }
        });

        avatarSizePx = (int)KeyboardUtils.dp2px(this, 67);

        waitDialog = new MyProgressDialog(this);

        // The subscription is kept so onDestroy can unsubscribe it; each ThemeSwitchEvent re-runs
        // applyTheme with the new theme.
        rxSubscription = com.sybevik.jianshu.rxbus.EventBus.getInstance().subscribe(ThemeSwitchEvent.class, new Action1<ThemeSwitchEvent>() {
            @Override
            public void call(ThemeSwitchEvent onSwitchThemeEvent) {
                applyTheme(onSwitchThemeEvent.theme);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the share wait dialog when the user comes back, for example from the app picked
        // in the share popup.
        dismissWaitDialog();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.sybevik.jianshu.rxbus.EventBus.getInstance().unsubscribe(rxSubscription);
    }

    private int avatarSizePx;
    private Subscription rxSubscription;


    @Override
    protected void setupViews() {
        super.setupViews();

        viewPager = (ViewPager) findViewById(R.id.viewpager_container);
        // The adapter builds its fragments from userId and user, so both must already hold the
        // loaded profile.
        viewPager.setAdapter(new UserPagerAdapter(getSupportFragmentManager()));

        tabLayout = (TabLayout) findViewById(R.id.tablayout_user);
        tabLayout.setupWithViewPager(viewPager);

        // This must run after the adapter is set, because setCurrentItem on a pager that has no
        // adapter does not select a page.
        selectDefaultTab();
        // Your own profile shows only the edit-info entry; other users get the follow and message
        // button row instead.
        if (isOwnProfile) {
            findViewById(R.id.linear_button_container).setVisibility(View.GONE);
            findViewById(R.id.text_edit_user_info).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.linear_button_container).setVisibility(View.VISIBLE);
            findViewById(R.id.text_edit_user_info).setVisibility(View.GONE);
            followText = (TextView) findViewById(R.id.text_opration);
            followText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            followButton = findViewById(R.id.btn_follow);
            followIcon = (ImageView) findViewById(R.id.collect_option);
            followContainer = (LinearLayout) findViewById(R.id.ll_follow);
            followLoading = (CircularProgressBar) findViewById(R.id.follow_loading);
            updateFollowButton();
        }

        avatarView = (ImageView) findViewById(R.id.iv_user_avatar);
        roundAvatarView = (RoundedImageView) findViewById(R.id.img_user_avatar);
        loadAvatar();

        if (user.is_signed_author) {
            findViewById(R.id.tv_signed_author).setVisibility(View.VISIBLE);
        }

        TextView word_like_count = (TextView) findViewById(R.id.text_user_word_like_count);
        // The format string takes two arguments, in order: total_wordage and total_likes_received.
        word_like_count.setText(String.format(getString(R.string.word_like_count), user.total_wordage,user.total_likes_received));
        bindDescription();


        nameView = ((TextView) findViewById(R.id.tv_name));
        nameView.setText(user.getNickname());
    }

    /**
     * Opens page 1, the notes list, when the user has at least one note; otherwise opens page 0.
     * For example, notes_count 0 selects the first page.
     */
    private void selectDefaultTab() {
        if (user.notes_count > 0) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    private TextView nameView;

    /**
     * Renders the intro HTML with clickable links and wires the expand label to switch the
     * ellipsis. updateUser calls this again, which sets the text and listeners again on the same
     * views.
     */
    private void bindDescription() {
        final TextView expand = (TextView) findViewById(R.id.text_expand);
        final TextViewDetectEllipsize desc = (TextViewDetectEllipsize) findViewById(R.id.text_user_desc);
        desc.setMovementMethod(LinkMovementMethod.getInstance());
        desc.setVisibility(View.VISIBLE);
        // A null intro and one made only of whitespace, such as "  ", are both treated as empty,
        // and both the text and its expand label are hidden.
        if (user.intro_compiled == null || user.intro_compiled.trim().equals("")) {
            desc.setVisibility(View.GONE);
            expand.setVisibility(View.GONE);
        } else {
            desc.setTextHandleLink(Html.fromHtml(user.intro_compiled));

            desc.setOnEllipsizeChangeListener(new TextViewDetectEllipsize.OnEllipsizeChangeListener() {
                @Override
                public void onEllipsizeChange(boolean isEllipsize) {
                    LogUtil.e(TextViewDetectEllipsize.class, "--onEllipsizeChange--");
                    if (isEllipsize) {
                        expand.setText(R.string.spread);
                    } else {
                        expand.setText(R.string.shou_qi);
                    }
                }

                @Override
                public void onDisableEllipsize() {
                    LogUtil.e(TextViewDetectEllipsize.class, "--onDisableEllipsize--");
                    expand.setVisibility(View.GONE);
                }
            });
            expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    desc.switchEllipsize();
                }
            });
        }
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                desc.switchEllipsize();
            }
        });
    }

    /**
     * The more icon returned by addIconMenu is also the anchor view that the overflow menu pops up
     * from.
     */
    private void setupTitlebar() {
        titlebar.setTitle(user.getNickname());

        menuView = titlebar.addIconMenu(R.drawable.zw_icon_more, R.id.menu_more);
        setupOverflowMenu(menuView);
        titlebar.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {
            @Override
            public boolean onClick(View view) {
                return false;
            }

            @Override
            public void onMenuClick(View view, int menuID) {
                switch (menuID) {
                    case R.id.menu_more:
                        // The menu is shown only when a user is present.
                        if (user != null)
                            overflowMenu.show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void setupOverflowMenu(View view) {
        overflowMenu = new OverflowMenu(this, view);

        overflowMenu.setOnMenuItemClickedListener(new MenuItemClickHandler());
    }

    /**
     * Rebuilds the whole menu from the current flags, so every handler that changes follow, block
     * or push state calls it afterwards. For example, on another user you follow, with push off
     * and no desktop shortcut, the items are: enable push, add to desktop, share, report, and then
     * block or unblock.
     */
    private void refreshMenu() {
        overflowMenu.clearMenus();

        // The push toggle appears only for another user whom you follow; its label shows the
        // opposite of the current push state.
        if (!isOwnProfile && isFollowing()) {
            if (isPushEnabled()) {
                overflowMenu.addMenu(new MenuItemHelper.MenuItem2(R.string.set_push_disabled, R.id.menu_set_push_disable));
            } else {
                overflowMenu.addMenu(new MenuItemHelper.MenuItem2(R.string.set_push_enabled, R.id.menu_set_push_enabled));
            }
        }

        if (!KeyboardUtils.hasDesktopShortcut()) {
            overflowMenu.addMenu(new MenuItemHelper.MenuItem2(R.string.add_to_desktop, R.id.menu_short_cut));
        }

        overflowMenu.addMenu(new MenuItemHelper.MenuItem2(R.string.fen_xiang_yong_hu, R.id.menu_share));

        if (!isOwnProfile) {
            overflowMenu.addMenu(new MenuItemHelper.MenuItem2(R.string.ju_bao_yong_hu, R.id.menu_report));
            if (isBlocked()) {
                overflowMenu.addMenu(new MenuItemHelper.MenuItem2(R.string.jie_chu_hei_ming_dan, R.id.menu_unblock));
            } else {
                overflowMenu.addMenu(new MenuItemHelper.MenuItem2(R.string.jia_ru_hei_ming_dan, R.id.menu_block));
            }
        }
    }

    /**
     * The reminder dialog does not block anything: the shortcut is created and tracked right after
     * it, whether or not the dialog was shown.
     */
    private void showShortcutDialog(Bitmap bitmap) {
        if (CommentDraftStore.shouldShowShortcutReminder(this) && KeyboardUtils.isShortcutSupported()) {
            ConfirmDialog.show(this,
                    getString(R.string.warm_prompt),
                    R.layout.dialog_checkout,
                    getString(R.string.goto_setting),
                    getString(R.string.qu_xiao),
                    new ConfirmDialog.DialogViewCallback() {
                        @Override
                        public void onBindView(View view) {
                            TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
                            tvMsg.setText(getString(R.string.create_edit_shortcut_reminder));
                            shortcutCheckBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
                            // The reminder flag is cleared as soon as the dialog is bound, so by
                            // default it appears only once. Each checkbox change then writes the
                            // inverse of the check, so checking and then unchecking it turns the
                            // reminder back on.
                            CommentDraftStore.setShowShortcutReminder(UserCenterActivity.this, false);
                            if (shortcutCheckBox != null) {
                                shortcutCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                                        CommentDraftStore.setShowShortcutReminder(UserCenterActivity.this, !isCheck);
                                    }
                                });
                            }
                        }
                    }, new ConfirmDialog.DialogCallback() {
                        @Override
                        public void onCreated(AlertDialog dialog) {
                            // Replacing the positive button's click listener bypasses
                            // AlertDialog's automatic dismiss, so tapping it opens the shortcut
                            // settings and leaves the dialog on screen.
                            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    KeyboardUtils.openShortcutSettings(UserCenterActivity.this);
                                }
                            });
                        }
                    }, new ConfirmDialog.OnCancelListener() {
                        @Override
                        public void onCancel() {
                        }
                    });
        }
        // userId is the numeric id string at this point, because the menu that leads here exists
        // only after the profile has loaded.
        KeyboardUtils.createShortcut(this, UserCenterActivity.class, ReadModeUtils.PageSource.USER_CENTER, String.valueOf(userId),
                user.nickname, bitmap);
        Analytics.trackAddShortcut(this, "用户页右上角", "用户");
    }

    /**
     * Refreshes only the title, avatar and description from a fresh user object; the pager pages
     * and the follow button are not rebuilt.
     */
    private void updateUser(UserRB user) {
        this.user = user;
        titlebar.setTitle(user.getNickname());
        loadAvatar();
        bindDescription();
    }

    private void loadAvatar() {
        // Requests an avatar URL sized for a 67dp square; ImageLoader is given both the plain and
        // the rounded image view.
        int avatarSize = DimenUtil.dp2px(this, 67);
        ImageLoader.display(this, avatarView, roundAvatarView, user.getAvatar(avatarSize, avatarSize));
    }

    private void addPageListener() {
        // The listener only logs page changes; it has no effect on the UI.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.i(this, "onPageSelected : " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtil.v(this, "onPageScrollStateChanged : " + state);
            }
        });
    }

    /**
     * A fixed pager with three pages whose titles come from pageTitles by position.
     */
    public class UserPagerAdapter extends t {

        String[] pageTitles = new String[]{"动态" ,"文章", "更多"};

        public UserPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment a(int position) {
            Fragment fragment;
            LogUtil.d(this, "getItem : " + position);
            switch (position) {
                case 0:
                    String url = ApiUrls.getUserDynamicUrl(ApiConfig.getInstance().getBaseUrl(),userId);
                    dynamicFragment = UserDynamicFragment.newInstance(url);
                    fragment = dynamicFragment;
                    break;
                case 1:
                    // Your own profile passes public_notes_count and other profiles pass
                    // notes_count. For example, if you have 10 notes with 7 public, your own page
                    // passes 7.
                    notesFragment = UserNotesFragment.newInstance(userId, isOwnProfile ? user.public_notes_count : user.notes_count, "个人主页");
                    fragment = notesFragment;
                    break;
                case 2:
                    moreFragment = UserMoreFragment.newInstance(user);
                    fragment = moreFragment;
                    break;
                // Positions outside 0 to 2 get null; getCount keeps the pager inside that range.
                default:
                    fragment = null;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // pageTitles has exactly three entries to match getCount, so any position the pager
            // asks for is in bounds.
            return pageTitles[position];
        }
    }

    @Override
    public void onMyClick(View view) {
        super.onMyClick(view);

        switch (view.getId()) {
            // Both avatar views open the full-size preview, using the default avatar size from the
            // application class.
            case R.id.img_user_avatar:
            case R.id.iv_user_avatar:
                if (user != null) {
                    PreviewAvatarActivity.start(this, user.getAvatar(JSMainApplication.DEFAULT_AVATAR_SIZE, JSMainApplication.DEFAULT_AVATAR_SIZE));
                }
                break;
            case R.id.btn_follow:
                // Following goes through three checks in order: login, then network, then the
                // request, which swaps the button for a spinner until the reply comes back.
                if (!JSMainApplication.getInstance().isLoggedIn()) {
                    LoginActivity.start(this, 2);
                    return;
                }
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.show(JSMainApplication.getInstance(), R.string.network_not_connected, 2000);
                    return;
                }
                if (user != null) {
                    final View attachedView = view;
                    showFollowLoading();
                    // The request asks for the opposite of the current state: a user who is
                    // followed now is sent false, which is an unfollow.
                    ApiClient.getInstance().followUser("" + user.id, !user.is_following_user, new ApiCallback2<BaseResponData>() {
                        @Override
                        public void onSuccess(BaseResponData model) {
                            if (!isFinishing()) {
                                // is_following_user has not been flipped yet, so the inverted
                                // value logged here is the new state.
                                Analytics.trackFollow(UserCenterActivity.this, "用户页", !user.is_following_user);
                                // RESULT_OK tells the caller, which started this page with request
                                // code 2120 through start, that a follow state changed.
                                setResult(Activity.RESULT_OK);
                                // The local flag flips only after the server has confirmed the
                                // change, and the button and menu are redrawn from it.
                                user.is_following_user = !user.is_following_user;
                                updateFollowButton();
                                if (user.is_following_user) {
                                    // The follow guide appears only after a new follow, while the
                                    // button view is still attached, and only when the guide
                                    // preferences allow it and it has not been shown before.
                                    if (attachedView != null && ViewCompat.F(attachedView)
                                            && EditorSettings.shouldShowFollowGuide(UserCenterActivity.this)
                                            && !EditorSettings.isFollowGuideShown(UserCenterActivity.this)) {
                                        ShortcutDialog dialog = new ShortcutDialog(UserCenterActivity.this);
                                        dialog.setCallback(new ShortcutDialog.ShortcutDialogCallback() {
                                            @Override
                                            public void onConfirm() {
                                                // Confirming the guide turns on push for this user
                                                // through the same request the menu uses.
                                                setPushEnabled(true);
                                            }
                                        });
                                        dialog.show();
                                    }
                                }
                                refreshMenu();
                                if (LogUtil.isDebug())
                                    LogUtil.d("UserCenterActivity", "isFollowed " + isFollowing());

                                notifyFollowChanged(user.is_following_user, user.id);
                            }
                        }

                        @Override
                        public void onError() {
                            // On failure the button is redrawn from the unchanged flag, which also
                            // hides the spinner, and the clicked view is enabled again.
                            updateFollowButton();
                            ViewHelper.setViewEnabled(attachedView, true);
                        }
                    });
                }
                break;
            case R.id.text_send_message:
                if (!JSMainApplication.getInstance().isLoggedIn()) {
                    LoginActivity.start(this, 2);
                    return;
                }

                if (user != null) {
                    // The chat screen receives a new UserRB that carries only the id, avatar and
                    // display nickname.
                    UserRB chatUser = new UserRB();
                    chatUser.id = user.id;
                    chatUser.avatar = user.avatar;
                    chatUser.nickname = user.getNickname();
                    ChatMessagesActivity.start(this, chatUser);
                }
                break;
            case R.id.text_edit_user_info:
                if (user != null) {
                    Analytics.trackEntry(this, "个人主页");
                    AccountSettingActivity.start(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout, so the row does not shift
     * while the spinner shows.
     */
    private void showFollowLoading() {
        followContainer.setVisibility(View.INVISIBLE);
        followLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses one of three looks: mutual follow, following only, or not following. For example,
     * is_followed_by_user true with is_following_user false still shows the plain follow label.
     * The button's selected state mirrors is_following_user.
     */
    private void updateFollowButton() {
        if (user != null) {
            followContainer.setVisibility(View.VISIBLE);
            followLoading.setVisibility(View.GONE);
            followButton.setSelected(user.is_following_user);
            if (user.is_followed_by_user && user.is_following_user) {
                followText.setText(getString(R.string.both_follow));
                followIcon.setImageResource(R.drawable.zt_icon_yiguanzhu);
            } else if (user.is_following_user) {
                followText.setText(R.string.yi_guan_zhu);
                followIcon.setImageResource(R.drawable.icon_follow);
            } else {
                followText.setText(R.string.guan_zhu);
                followIcon.setImageResource(R.drawable.zt_icon_guanzhu);
            }
        }
    }

    /**
     * Tapping share a second time while the popup is open closes it. The share click listener is
     * set again on every call, so the newest one applies.
     */
    private void showShareDialog() {
        if (sharePopup == null) {
            sharePopup = new NotebookActionPopup(this, this, user);
            sharePopup.setDismissListener(new NotebookActionPopup.DismissListener() {
                @Override
                public void onDismiss() {
                    dismissWaitDialog();
                }
            });
        }

        if (sharePopup.isShowing()) {
            sharePopup.dismiss();
        } else {
            sharePopup.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
        }

        sharePopup.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserCenterActivity.this.showWaitDialog();
            }
        });
    }


    /**
     * Branches on the current block flag. Both callbacks store the state BlockHelper reports and
     * rebuild the menu, so the block and unblock item flips.
     */
    private void toggleBlock() {
        if (user.is_blocking_user) {
            BlockHelper.unblock(this, user.is_blocking_user, user.id, this, new BlockHelper.BlockCallback() {
                @Override
                public void onBlockChanged(boolean blocked) {
                    user.is_blocking_user = blocked;
                    refreshMenu();
                }
            });
        } else {
            BlockHelper.block(this, user.is_blocking_user, user.id, this, new BlockHelper.BlockCallback() {
                @Override
                public void onBlockChanged(boolean blocked) {
                    user.is_blocking_user = blocked;
                    refreshMenu();
                }
            });
        }
    }

    /**
     * Sends a PUT with the form field switch_to set to on or off. For example, user id 42 with
     * enable true uses the key "42:user" and sends switch_to=on.
     */
    private void setPushEnabled(final boolean enable) {
        showProgress();

        // This local variable shadows the userId field and adds the ":user" suffix the push-switch
        // URL is built from.
        String userId = user.id + ":user";

        String url = ApiUrls.getPushSwitchUrl(userId, enable);
        ApiRequest request = new ApiRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The local push flag changes only in the success listener, so a
                            // failed request leaves the menu label as it was.
                            user.enable_subscription_push = enable;

                            if (enable) {
                                ToastUtil.show(UserCenterActivity.this, R.string.push_open, Toast.LENGTH_SHORT);
                            } else {
                                ToastUtil.show(UserCenterActivity.this, R.string.push_close, Toast.LENGTH_SHORT);
                            }
                            refreshMenu();
                        } catch (Exception e) {
                        }
                    }
                },

                new ApiErrorListener(false)) {

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("switch_to", enable ? "on" : "off");
                return params;
            }
        };

        // The progress dialog is closed through this callback whether the request succeeds or
        // fails.
        request.setRequestCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onResult(boolean success) {
                dismissProgress();
            }
        });
        // Tagging with the activity's hash code groups this request with this screen, which is how
        // Volley's cancelAll picks requests by tag.
        request.setTag(hashCode());

        RequestQueue mQueue = VolleyHelper.getRequestQueue(this);

        mQueue.add(request);
    }

    /**
     * These three checks are null-safe and return false before the profile loads, which is the
     * state refreshMenu assumes then.
     */
    private boolean isPushEnabled() {
        return user != null && user.enable_subscription_push;
    }

    private boolean isBlocked() {
        return user != null && user.is_blocking_user;
    }

    private boolean isFollowing() {
        return user != null && user.is_following_user;
    }

    /**
     * Handles overflow-menu items by id; the menu is dismissed after any item, including ids it
     * does not know.
     */
    private class MenuItemClickHandler implements MenuItemHelper.MenuItemClickListener {

        @Override
        public void onMenuItemClick(int menuId, View view) {
            switch (menuId) {
                case R.id.menu_report:
                    // checkLogin decides whether the report may go ahead; a logged-out user is not
                    // sent to the report screen.
                    if (JSMainApplication.getInstance().checkLogin(UserCenterActivity.this)) {
                        ReportHelper.report(UserCenterActivity.this, ReportHelper.ReportType.user, "" + user.id, UserCenterActivity.this);
                    }
                    break;
                case R.id.menu_block:
                    toggleBlock();
                    break;
                case R.id.menu_unblock:
                    toggleBlock();
                    break;
                case R.id.menu_set_push_disable:
                    setPushEnabled(false);
                    break;
                case R.id.menu_set_push_enabled:
                    setPushEnabled(true);
                    break;
                case R.id.menu_short_cut:
                    // The avatar is loaded as a 128x128 bitmap, with the app icon as placeholder
                    // and error image, then given 30px rounded corners and converted back to a
                    // bitmap for the shortcut icon.
                    if (user != null && user.getAvatar() != null) {
                        ImageLoader.loadBitmap(UserCenterActivity.this, user.getAvatar(), 128, 128, R.drawable.jianshu_icon, R.drawable.jianshu_icon, new ImageLoader.ImageLoadCallback() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                                roundedBitmapDrawable.setCornerRadius(30);
                                Bitmap roundBitmap = KeyboardUtils.toRoundedBitmap(roundedBitmapDrawable);
                                showShortcutDialog(roundBitmap);
                            }
                        });
                    }
                    break;
                case R.id.menu_share:
                    Analytics.trackEvent(UserCenterActivity.this, "share", "用户");
                    showShareDialog();
                    break;
                default:
                    break;
            }
            overflowMenu.dismiss();
        }

    }

    /**
     * progressDialog is created lazily, so it may still be null here.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void dismissWaitDialog() {
        if (waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Reuses a single dialog and shows it only if it is not already on screen, so calling this
     * twice does not stack dialogs.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new MyProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }


        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void showWaitDialog() {
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    /**
     * Returns true only when a non-blank user id was found. Explicit starts read the "_id" extra.
     * Deep links are accepted only when the host is "users" or "u", and the last path segment
     * becomes the id; any other host leaves the id null.
     */
    private boolean parseIntent() {
        boolean success = false;
        Intent intent = getIntent();
        if (intent != null) {
            try {
                Uri uri = getIntent().getData();
                if (uri == null) {
                    userId = getIntent().getStringExtra("_id");
                    fromShortcut = getIntent().getBooleanExtra("is_from_short_cut", false);
                    try{
                        launchFrom = getIntent().getStringExtra("launch_from");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (fromShortcut) {
                        Analytics.trackEvent(this,"open_user_from_desktop");
                    }
                } else {
                    if (LogUtil.isDebug()) {
                        LogUtil.d(this, "url host:" + uri.getHost() + ", " + uri.getAuthority() + ", " + uri.getEncodedPath() + ", " + uri.getLastPathSegment());
                    }
                    if (uri.getHost().equalsIgnoreCase("users") || uri.getHost().equalsIgnoreCase("u")) {
                        userId = uri.getLastPathSegment();
                    }
                }

                // A blank id such as "  " counts as missing: the user-not-exists toast is shown
                // and the activity finishes.
                if (userId != null && !userId.trim().equals("")) {
                    success = true;
                } else {
                    ToastUtil.show(this, R.string.user_not_exists, -1);
                }
            } catch (Exception e) {
                e.printStackTrace();


                StringBuilder stringBuilder = new StringBuilder(getClass().getSimpleName());
                stringBuilder.append("[intent获取参数异常]:");
                stringBuilder.append(e.getMessage());

                Analytics.trackError(this, stringBuilder.toString());
            }

        }
        return success;
    }

    public static void start(Activity act, String userId) {
        start(act, userId, null);
    }

    /**
     * The page is started for a result with request code 2120, so the caller's onActivityResult
     * hears about follow changes. The "launch_from_explicit_intent" extra is written here but not
     * read in this class.
     */
    public static void start(Activity act, String userId, String launcherName) {
        Intent intent = new Intent(act, UserCenterActivity.class);
        intent.putExtra("launch_from_explicit_intent", true);
        intent.putExtra("_id", userId);
        intent.putExtra("launch_from", launcherName);
        act.startActivityForResult(intent, 2120);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.e(this, " requestCode = " + requestCode);

        // For 2250 with RESULT_OK, the logged-in user is loaded again into the header and
        // broadcast. For 2270, only the user field is replaced, and no view is redrawn.
        switch (requestCode) {
            case 2250://个人信息
                if (resultCode == RESULT_OK) {
                    UserRB user = JSMainApplication.getInstance().getUser();
                    updateUser(user);
                    EventBus.post(EventType.USER_UPDATE, user);
                }
                break;
            case 2270:
                user = JSMainApplication.getInstance().getUser();
                break;
            default:
                break;
        }
    }

    @Override
    public void applyTheme(ReadModeUtils.Theme themeEnum) {
        super.applyTheme(themeEnum);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();

        RoundedImageView ivAvatar = (RoundedImageView) findViewById(R.id.img_user_avatar);
        if (ivAvatar != null) {
            // resolveAttribute with resolveRefs true fills typedValue.resourceId, which is then
            // used as a color or drawable resource.
            theme.resolveAttribute(R.attr.gray300, typedValue, true);
            ivAvatar.setBorderColor(getResources().getColor(typedValue.resourceId));
        }
        NestedScrollLayout nestedScrollLayout = (NestedScrollLayout) findViewById(R.id.nested_linear);
        if (nestedScrollLayout != null) {
            theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            nestedScrollLayout.setBackgroundResource(typedValue.resourceId);
        }
        LinearLayout llHeader = (LinearLayout) findViewById(R.id.linear_header);
        if (llHeader != null) {
            theme.resolveAttribute(R.attr.color_fc_3a, typedValue, true);
            llHeader.setBackgroundResource(typedValue.resourceId);
        }
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        if (tvName != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            tvName.setTextColor(getResources().getColor(typedValue.resourceId));
        }
        TextViewDetectEllipsize textViewDetectEllipsize = (TextViewDetectEllipsize) findViewById(R.id.text_user_desc);
        if (textViewDetectEllipsize != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            textViewDetectEllipsize.setTextColor(getResources().getColor(typedValue.resourceId));
        }
        TextView tvExpand = (TextView) findViewById(R.id.text_expand);
        if (tvExpand != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            tvExpand.setBackgroundResource(typedValue.resourceId);
        }
        TextView tvCount = (TextView) findViewById(R.id.text_user_word_like_count);
        if (tvCount != null) {
            theme.resolveAttribute(R.attr.color_99_88, typedValue, true);
            tvCount.setTextColor(getResources().getColor(typedValue.resourceId));
        }

        View viewLine = findViewById(R.id.view_line);
        // The separator color is resolved once and shared by both divider lines.
        theme.resolveAttribute(R.attr.separate_line_color, typedValue, true);
        if (viewLine != null) {
            viewLine.setBackgroundResource(typedValue.resourceId);
        }
        View viewLineBottom = findViewById(R.id.view_line_2);
        if (viewLineBottom != null) {
            viewLineBottom.setBackgroundResource(typedValue.resourceId);
        }
        // overflowMenu exists only after the profile has loaded, so a theme switch before that
        // skips it.
        if (overflowMenu != null) {
            overflowMenu.onSwitchTheme(themeEnum);
        }
    }
}
