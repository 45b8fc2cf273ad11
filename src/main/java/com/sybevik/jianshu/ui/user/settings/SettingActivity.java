/*
 * Builds and runs the settings screen. It inflates the settings layout, shows or hides entries
 * depending on whether a user is logged in, and fills in cache size, version, editor mode and push
 * status. Each row tap goes through onMyClick to another screen or to a dialog. When a user is
 * logged in, it also fetches a server-defined list of extra rows into settingContainer and reloads
 * that list when the browser returns with request code 10000. Logging out runs in stages: the
 * confirm dialog triggers third-party sign-outs, then a server logout whose success or repeated
 * failure leads to the static logout2, which clears local user, push and cache state;
 * onSwitchTheme repaints rows, dividers and labels from theme attributes.
 */
package com.sybevik.jianshu.ui.user.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.HarukiApplication;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.base.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.eventbus.events.LoginStatusEvent;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.common.widget.support.SwitchCompatButton;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.core.login.LoginChecker;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.SettingsConfigModelResp;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.manager.CacheManager;
import com.sybevik.jianshu.manager.NetworkConnectChangedManager;
import com.sybevik.jianshu.ui.h5.BrowserActivity;
import com.sybevik.jianshu.ui.messages.MessageContants;
import com.sybevik.jianshu.ui.push.PushTokenHelper;
import com.sybevik.jianshu.ui.search.history.SearchHistoryManager;
import com.sybevik.jianshu.ui.subscribe.search.history.SubscribeSearchHistoryManager;
import com.sybevik.jianshu.ui.user.recyclenotes.RecycleNotesActivity;
import com.sybevik.jianshu.ui.user.settings.widget.FontSizeWindow;
import com.sybevik.jianshu.ui.user.settings.blacklist.BlackListActivity;
import com.sybevik.jianshu.ui.user.settings.privacy.PrivacyActivity;
import com.sybevik.jianshu.ui.user.settings.pushsetting.PushingSettingActivity;
import com.sybevik.jianshu.ui.user.settings.rewardsetting.RewardSettingActivity;
import com.sybevik.jianshu.ui.user.userinfo.EditUserInfoActivity;
import com.sybevik.jianshu.ui.user.userinfo.UnloginCommonActivity;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import haruki.jianshu.com.jsshare.qq.QQLoginManager;
import haruki.jianshu.com.jsshare.weibo.WeiboLogoutApi;
import haruki.jianshu.com.jsshare.weibo.WeiboTokenKeeper;
import jianshu.foundation.bus.EventBus;
import jianshu.foundation.router.Router;
import jianshu.foundation.router.callback.RouterCallback;
import jianshu.foundation.util.AppPreferences;
import jianshu.foundation.util.ChannelHelper;
import jianshu.foundation.util.DeviceUtil;
import jianshu.foundation.util.Logger;
import jianshu.foundation.util.Theme;

public class SettingActivity extends BaseActivity {
    /**
     * Holds the choice made in the editor-mode dialog until it is confirmed, and is reset to the
     * saved mode each time the dialog opens. Because it is static, every instance of this screen
     * shares it.
     */
    private static int selectedWriteMode;
    private static final String TAG = SettingActivity.class.getSimpleName();
    /**
     * Bound in showCacheSize. The clear-cache dialog later reads its text as the dialog message,
     * and the clear callback rewrites it.
     */
    private TextView cacheSizeText;
    /**
     * 分享/账号 管理
     */
    private WeiboRequestListener weiboListener = new WeiboRequestListener();
    /**
     * Assigned in initViews only after showEditorMode has already run, which is why showEditorMode
     * looks the view up itself. The write-mode confirm handler writes its label through this
     * field.
     */
    private TextView defaultEditorText;
    /**
     * Set each time the shortcut reminder dialog binds its view. Its listener stores the opposite
     * of the checked state as the reminder flag.
     */
    private AppCompatCheckBox shortcutCheckBox;
    private TextView tvArticlePushStatus;
    /**
     * Captured once in onCreate. Logout analytics, third-party sign-out and the forced-logout
     * report all read this same object, so a user that UserManager later replaces is not seen
     * here.
     */
    private UserRB user;
    /**
     * Starts from the stored preference and is replaced by the is_open_push extra that comes back
     * under request code 1001.
     */
    private boolean isPushOpen;
    /**
     * Holds the server-configured rows. showSettingsConfig uses its child count to decide between
     * inflating new rows and updating the existing ones.
     */
    private ViewGroup settingContainer;
    /**
     * Opens the screen for a result with request code 2004, so the calling activity receives this
     * screen's result in its own onActivityResult.
     */
    public static void start(Activity act) {
        Intent intent = new Intent(act, SettingActivity.class);
        act.startActivityForResult(intent, 2004);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Must be read before initViews and any click handler run, since the logout branch and the
        // dialogs read its fields.
        user = UserManager.getInstance().getUser();
        setContentView(R.layout.activity_setting);
        settingContainer = (ViewGroup) findViewById(R.id.setting_container);
        // initViews relies on the content view set above, because every lookup it makes goes
        // through findViewById.
        initViews();
        // Runs a silent update check: false marks it as not started by the user, unlike the tap on
        // the update row, which passes true.
        checkAppUpdate(false);
        if (LoginChecker.isLogin()) {
            // The server-defined rows are only requested for a logged-in user, so logged-out
            // visitors never see them.
            loadSettingsConfig();
        }
    }

    private void initViews() {
        // Read from preferences first so that setPushEntryVisible below reflects the saved push
        // setting.
        isPushOpen = AppPreferences.isPushOpen(this);

        // The title bar's navigation view closes the screen without setting a result.
        View back = findViewById(com.sybevik.jianshu.R.id.titlebar_navigation);
        back.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                }
        );

        // The title bar divider and background are themed through mViewBuilder, and the title text
        // takes text_color_1 before its string is set.
        mViewBuilder.bind(R.id.divider).applyDividerTheme().getView();
        mViewBuilder.bind(com.sybevik.jianshu.R.id.title_root).applyBackgroundTheme().getView();
        TextView title = (TextView) mViewBuilder.bind(com.sybevik.jianshu.R.id.titlebar_navigation_title)
                .applyTextColor(com.sybevik.jianshu.R.attr.text_color_1).getView();
        title.setText(getText(R.string.she_zhi));

        tvArticlePushStatus = (TextView) findViewById(R.id.tv_article_push);
        setPushEntryVisible(isPushOpen);

        // Logged-in users get the editor mode label, the article push row and the recycle bin.
        // Everyone else also loses logout, app info, privacy and the divider lines next to them.
        if (LoginChecker.isLogin()) {
            AppPreferences.WritingMode writingMode = AppPreferences.getWritingMode(this);
            showEditorMode(writingMode);

            findViewById(R.id.rl_article_push).setVisibility(View.VISIBLE);
            findViewById(R.id.item_recycler_bin).setVisibility(View.VISIBLE);
        } else {
            // 未登录用户不允许登出和进入通知设置页和回收站
            findViewById(R.id.item_writing_mode).setVisibility(View.GONE);
            findViewById(R.id.tv_logout).setVisibility(View.GONE);
            findViewById(R.id.line_below_notification).setVisibility(View.GONE);

            findViewById(R.id.view_line_push_2).setVisibility(View.GONE);
            findViewById(R.id.rl_article_push).setVisibility(View.GONE);

            findViewById(R.id.item_recycler_bin).setVisibility(View.GONE);

            findViewById(R.id.view_app_info).setVisibility(View.GONE);

            findViewById(R.id.item_privacy_setting).setVisibility(View.GONE);
            findViewById(R.id.view_line_below_privacy).setVisibility(View.GONE);
        }

        // The 3G image loading switch is restored from the saved flag before its listener is
        // attached.
        setImageLoadSwitch(AppPreferences.isImageLoadSwitchOn());

        showCacheSize();
        showVersionName();

        // Bound here for later writes by the write-mode dialog; the initial label has already been
        // set above for logged-in users.
        defaultEditorText = (TextView) findViewById(R.id.tv_default_editor);

        // The editor shortcut row is removed entirely when ShortcutHelper reports its entry as
        // hidden.
        if (ShortcutHelper.isShortcutEntryHidden()) {
            findViewById(R.id.item_edit_shotcut).setVisibility(View.GONE);
        }

        String channel = ChannelHelper.getChannel(this);
        // Builds from the googleplay channel hide the in-app update row. The literal is written
        // first, so a null channel simply fails the check.
        if ("googleplay".equals(channel)) {
            findViewById(R.id.item_update_release).setVisibility(View.GONE);
        }
    }

    /**
     * The hidden state uses INVISIBLE rather than GONE, so the status text keeps its place in the
     * layout and the row does not shift.
     */
    private void setPushEntryVisible(boolean isOpen) {
        if (isOpen) {
            tvArticlePushStatus.setVisibility(View.VISIBLE);
        } else {
            tvArticlePushStatus.setVisibility(View.INVISIBLE);
        }
    }

    private void setImageLoadSwitch(boolean enable) {
        SwitchCompatButton switcher = (SwitchCompatButton) findViewById(R.id.enable_load_image_with3g_switcher);
        // The checked state is set before the listener is attached. Restoring it therefore does
        // not write the preference, notify NetworkConnectChangedManager or log an event.
        switcher.setIsChecked(enable);
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle saves the flag, tells the network manager about the change, and
                // reports 1 for on or 0 for off.
                AppPreferences.setImageLoadSwitchOn(isChecked);
                NetworkConnectChangedManager.getInstance().onImageLoadSwitchChanged(isChecked);
                Analytics.trackEventValue(SettingActivity.this, "enable_no_picture_mode", isChecked ? "1" : "0");
            }
        });
    }

    private void showEditorMode(AppPreferences.WritingMode writingMode) {
        TextView defaultEditorTextView = (TextView) findViewById(R.id.tv_default_editor);
        // Only the two known modes change the label; any other value leaves whatever text the
        // layout holds.
        switch (writingMode) {
            case RICH_TEXT:
                defaultEditorTextView.setText(getString(R.string.rich_text));
                break;
            case MARK_DOWN:
                defaultEditorTextView.setText(getString(R.string.mark_down));
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    private void showVersionName() {
        TextView versionNameTextView = (TextView) findViewById(R.id.tv_version_name);
        String versionName = DeviceUtil.getVersionName();
        // The label is only written when a non-empty version name is available. showNewVersion may
        // later replace it when an update is found.
        if (versionName.length() > 0) {
            versionNameTextView.setText(getString(R.string.current_version) + ": " + versionName);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showCacheSize() {
        cacheSizeText = (TextView) findViewById(R.id.text_cache_size);

        // The size is computed through a callback. On success the label reads the current-cache
        // prefix followed by the formatted size; on failure it keeps its layout text.
        CacheManager.getInstance().calculateCacheSize(new CacheManager.CacheCallback() {
            @Override
            public void onSizeCalculated(long size) {
                cacheSizeText.setText(getString(R.string.current_cache) + ShortcutHelper.formatSize(size));
            }

            @Override
            public void onCalculateFailed() {
            }
        });
    }

    @Override
    public void onMyClick(View v) {
        // Taps that arrive too soon after the previous one are dropped before any branch runs, so
        // no screen or dialog opens twice.
        if (FastClickUtils.isFastDoubleClick())
            return;

        switch (v.getId()) {
            case R.id.rl_article_push:
                PushingSettingActivity.start(this);
                break;
            case R.id.item_notification:
                SettingNotificationActivity.start(this);
                break;
            case R.id.item_edit_user_info:
                // Edit profile, reward settings and blacklist share one pattern: a logged-out user
                // is sent to UnloginCommonActivity with the row's title, and a logged-in user goes
                // to the real screen.
                if (!LoginChecker.isLogin()) {
                    UnloginCommonActivity.start(this, "编辑个人资料");
                } else {
                    EditUserInfoActivity.start(this);
                }
                break;
            case R.id.item_writing_mode:
                showWriteModeDialog();
                break;
            case R.id.item_edit_shotcut:
                showEditorShortcutDialog();
                break;
            case R.id.item_reward_setting:
                if (!LoginChecker.isLogin()) {
                    UnloginCommonActivity.start(this, "赞赏设置");
                } else {
                    RewardSettingActivity.start(this);
                }
                break;
            case R.id.item_font_size:
                // A new font size window is created on every tap, anchored to the root scroll
                // view.
                FontSizeWindow fontSizeWindow = new FontSizeWindow(this, findViewById(R.id.root));
                fontSizeWindow.show();
                break;
            case R.id.item_privacy_setting:
                PrivacyActivity.start(this);
                break;
            case R.id.item_black_list_setting:
                if (!LoginChecker.isLogin()) {
                    UnloginCommonActivity.start(this, "黑名单设置");
                } else {
                    BlackListActivity.start(this);
                }
                break;
            case R.id.item_recycler_bin:
                // The recycle bin row is only visible to logged-in users, so this launch never
                // happens for a visitor.
                Intent intent = new Intent(this, RecycleNotesActivity.class);
                startActivity(intent);
                Analytics.trackEvent(this, "click_recyle_bin");
                break;
            case R.id.item_clear_cache:
                Analytics.trackEvent(this, "clear_cache");
                showClearCacheDialog();
                break;
            case R.id.item_update_release:
                checkAppUpdate(true);
                Analytics.trackEvent(this, "check_version");
                break;
            case R.id.item_about_us:
                AboutUsActivity.start(this);
                break;
            case R.id.tv_logout:
                // The event value joins nickname and id with an underscore; for example, nickname
                // Ann with id 42 gives Ann_42. It reads the user captured in onCreate, and the
                // logout row is only shown to logged-in users.
                Analytics.trackEventValue(this, "logout", user.getNickname() + "_" + user.id);
                showLogoutDialog(v);
                break;
        }
    }

    private void showEditorShortcutDialog() {
        // The reminder dialog appears only when the user has not turned the reminder off and the
        // platform can create shortcuts.
        boolean shouldCreateShortcut = DraftUtil.shouldShowShortcutReminder(SettingActivity.this) && ShortcutHelper.canCreateShortcut();
        if (shouldCreateShortcut) {
            // The dialog is only shown here; the method does not wait for it. The router call and
            // analytics below run straight away on every tap, whether or not the dialog appeared.
            ConfirmDialog.showCustomViewDialog(this, getString(R.string.warm_prompt), com.sybevik.jianshu.R.layout.dialog_checkout,
                    getString(R.string.goto_setting), getString(com.sybevik.jianshu.R.string.qu_xiao),
                    new ConfirmDialog.ViewCallback() {
                        @Override
                        public void onBindView(View view) {
                            TextView tvMsg = (TextView) view.findViewById(com.sybevik.jianshu.R.id.tv_msg);
                            tvMsg.setText(getString(R.string.create_edit_shortcut_reminder));
                            shortcutCheckBox = (AppCompatCheckBox) view.findViewById(com.sybevik.jianshu.R.id.checkbox);
                            shortcutCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Ticking the box turns the reminder off, so later taps skip
                                    // the dialog.
                                    DraftUtil.setShowShortcutReminder(SettingActivity.this, !isChecked);
                                }
                            });
                        }
                    },
                    new ConfirmDialog.DialogButtonCallback() {
                        @Override
                        public void onDialogCreated(AlertDialog dialog) {
                            // Setting a click listener directly on the positive button replaces
                            // the dialog's own button handler, so pressing it opens the shortcut
                            // settings page instead.
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ShortcutHelper.goToSetting(SettingActivity.this);
                                }
                            });
                        }
                    },
                    new ConfirmDialog.OnCancelListener() {
                        @Override
                        public void onCancel() {

                        }
                    }
            );
        }
        // Asks the editor module through the router to create the editor shortcut, then logs the
        // tap with its source label.
        Router.invoke(this, "editor/create_editor_short_cut");
        Analytics.trackCreateEditorShortcut(this, "设置里面点击添加");
    }

    private void showWriteModeDialog() {
        // The order of this array fixes the index mapping used everywhere: 0 is rich text and 1 is
        // markdown, matching getWriteModeIndex and the confirm switch.
        String[] writeModeChoice = new String[] { getString(R.string.rich_text), getString(R.string.mark_down) };
        // 默认选中当前的编辑器模式
        selectedWriteMode = getWriteModeIndex();
        // The current mode is both the preselected item and the starting value of
        // selectedWriteMode, so confirming without touching the list re-saves the same mode. For
        // example, a saved markdown mode gives index 1; picking rich text sets selectedWriteMode
        // to 0, and confirm then stores RICH_TEXT and updates the label.
        ConfirmDialog.showSingleChoiceDialog(this, getString(R.string.default_editor),
                writeModeChoice,
                getWriteModeIndex(),
                getString(com.sybevik.jianshu.R.string.que_ding),
                getString(com.sybevik.jianshu.R.string.qu_xiao),
                new ConfirmDialog.OnChoiceListener() {
                    @Override
                    public void onChoice(DialogInterface dialogInterface, int i) {
                        selectedWriteMode = i;
                    }
                },
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Only indexes 0 and 1 are handled; the tip dialog below is shown after
                        // every confirm either way.
                        switch (selectedWriteMode) {
                            case 0:
                                defaultEditorText.setText(getString(R.string.rich_text));
                                AppPreferences.setWritingMode(SettingActivity.this, AppPreferences.WritingMode.RICH_TEXT);
                                break;
                            case 1:
                                defaultEditorText.setText(getString(R.string.mark_down));
                                AppPreferences.setWritingMode(SettingActivity.this, AppPreferences.WritingMode.MARK_DOWN);
                                break;
                        }

                        // Shows a tip dialog with a single acknowledge button about the mode
                        // change, with no title and no callbacks.
                        ConfirmDialog.showTipDialog(SettingActivity.this, null, getString(R.string.after_change_write_mode),
                                getString(R.string.i_know), null, null);
                    }
                },
                new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
    }

    private int getWriteModeIndex() {
        // Starts at 0, so any mode other than the two listed maps to the rich text entry.
        int i = 0;
        AppPreferences.WritingMode mode = AppPreferences.getWritingMode(this);
        switch (mode) {
            case RICH_TEXT:
                i = 0;
                break;
            case MARK_DOWN:
                i = 1;
                break;
        }
        return i;
    }

    @SuppressLint("SetTextI18n")
    private void showClearCacheDialog() {
        // The message is whatever the cache label currently shows: either the formatted size from
        // showCacheSize, or the layout text if the calculation failed.
        ConfirmDialog.showConfirmDialog(this, getString(R.string.qing_cu_huan_cun),
                cacheSizeText.getText().toString(),
                getString(R.string.sure_clean_cache),
                getString(R.string.not_now_clean),
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Clearing reports back through the same callback type. Only
                        // onCalculateFailed updates the label, resetting it to the prefix plus
                        // 0KB; onSizeCalculated does nothing.
                        CacheManager.getInstance().clearCache(SettingActivity.this, new CacheManager.CacheCallback() {
                            @Override
                            public void onSizeCalculated(long size) {

                            }

                            @Override
                            public void onCalculateFailed() {
                                cacheSizeText.setText(getString(R.string.current_cache) + "0KB");
                            }
                        });
                    }
                },
                new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void checkAppUpdate(boolean startByUser) {
        // startByUser is passed to the router as an extra argument. The callback never examines
        // errorCode; whenever it fires, it treats args[0] as the new version name.
        Router.invokeForResult(this, "appUpdate/checkSettingUpdate", new RouterCallback() {
            @Override
            public void onResult(String errorCode, Object... args) {
                showNewVersion((String) args[0]);
            }
        }, startByUser);
    }

    @SuppressLint("SetTextI18n")
    private void showNewVersion(String newVersionName) {
        ((ImageView) findViewById(R.id.img_red)).setVisibility(View.VISIBLE);
        // Reveals the red dot and overwrites the version text set by showVersionName with the
        // found version, shown in the theme color.
        TextView versionNameTextView = (TextView) findViewById(R.id.tv_version_name);
        versionNameTextView.setTextColor(getResources().getColor(com.sybevik.jianshu.R.color.theme_color));
        versionNameTextView.setText("发现版本: " + newVersionName);
    }

    private void showLogoutDialog(View v) {
        ConfirmDialog.showConfirmDialog(this, getString(R.string.reminder), getString(R.string.confirm_quit), getString(R.string.shi), getString(R.string.fou),
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Third-party sign-out only runs when the user has linked accounts. The
                        // server logout and the analytics logout run on every confirm.
                        if (user.accesses != null && user.accesses.size() > 0) {
                            logoutThirdParty();
                        }

                        logoutRemote();
                        Analytics.onLogout();
                    }
                },
                new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });
    }

    /** 退出第三方账号登陆 */
    private void logoutThirdParty() {
        // Each linked account can list several social services. Every service entry whose name
        // matches weibo or qq, ignoring case, triggers its own sign-out, so repeated entries sign
        // out more than once.
        for (UserRB.Accesses access : user.accesses) {
            for (UserRB.Snses snses : access.snses) {
                // 退出微博登陆
                if (snses.name.equalsIgnoreCase("weibo")) {
                    // Weibo sign-out uses the stored token, and the shared weiboListener clears
                    // that token once the call completes.
                    new WeiboLogoutApi(this, "YOUR_WEIBO_APP_KEY", WeiboTokenKeeper.readToken(this)).logout(weiboListener);
                }

                // 退出qq登陆
                if (snses.name.equalsIgnoreCase("qq")) {
                    // QQ sign-out runs through the shared QQ login manager for this activity.
                    QQLoginManager.INSTANCE.getApi(this).logout(this);
                }
            }
        }
    }

    /**
     * Counts finished server logout requests for this screen instance. It starts at 0 for each new
     * instance and is not reset by a success.
     */
    private int logoutFailCount = 0;

    /** 平台登出 */
    private void logoutRemote() {
        // The loading dialog is shown before the request and is only cancelled in onCompleted.
        final LoadingDialog progressDialog = new LoadingDialog(this);
        progressDialog.show();

        Map<String, String> params = new HashMap<>();
        // Push channel and token are only sent when push is enabled, and each is left out when
        // empty, so the params map may be sent empty.
        if (PushTokenHelper.isPushEnabled()) {
            String channel = DraftUtil.getPushChannel();
            if (!TextUtils.isEmpty(channel)) {
                params.put("push_channel", channel);
            }
            String token = DraftUtil.getPushToken();
            if (!TextUtils.isEmpty(token)) {
                params.put("push_token", token);
            }
        }
        // A success always ends in logout2, whatever the server message says; a failure only logs
        // out once the counter check below passes.
        CommentApi.getInstance().logout(params, new SimpleCallback<ResponseBean>() {

            @Override
            public void onSuccess(ResponseBean model) {
                handleLogoutResponse(model);
            }

            public void handleLogoutResponse(ResponseBean model) {
                // A non-empty server message is shown as a short toast before the local logout. A
                // null model skips the toast but still logs out.
                if (model != null && !TextUtils.isEmpty(model.message)) {
                    ToastUtils.show(SettingActivity.this, model.message, Toast.LENGTH_SHORT);
                }
                logout2(SettingActivity.this);
            }

            @Override
            public void onFailure(int i, String s) {
                super.onFailure(i, s);
                // The check reads the counter before onCompleted increments it. If onCompleted
                // follows onFailure, the first failure sees 0, the second sees 1 and so on, so the
                // forced path is taken on a failure after three earlier requests have completed.
                // It then logs out locally and reports the nickname, id and device uid to the
                // server and to analytics.
                if (logoutFailCount >= 3) {
                    logout2(SettingActivity.this);//连续三次登出失败强制登出
                    reportLogoutFailure("连续登出3次失败强制登出：" + user.getNickname() + " id = " + user.id + " 登出失败 uid = " + DeviceUtil.getUid());
                    Analytics.reportException(SettingActivity.this, "连续登出3次失败强制登出：" + user.getNickname() + " id = " + user.id + " 登出失败 uid = " + DeviceUtil.getUid());
                }
            }

            @Override
            public void onCompleted() {
                // Runs after a response of either kind, closing the loading dialog and adding one
                // to the counter.
                progressDialog.cancel();
                logoutFailCount++;
            }

        });
    }

    private void reportLogoutFailure(String content) {
        // Sends the text and then ignores both the response and any failure.
        CommentApi.getInstance().reportLog(content, new SimpleCallback<ResponseBean>() {

            @Override
            public void onSuccess(ResponseBean model) {
                handleReportResponse(model);
            }

            public void handleReportResponse(ResponseBean model) {
            }

            @Override
            public void onFailure(int i, String s) {
            }

        });
    }

    /** 账号登出逻辑 */
    public static void logout2(Activity activity) {
        // An exception in any step stops all later steps and is only printed, so the order below
        // decides what has been cleared if one step fails.
        try {
            // Nothing is cleared when there is no current user. The reference is taken before
            // clearUser so the user id is still available for unbinding push.
            UserRB mUser = UserManager.getInstance().getUser();
            if (mUser != null) {
                // History and push state are cleared through the application context, so this part
                // runs even when the activity is null or finishing.
                Context context = HarukiApplication.getInstance();
                // 清空搜索历史
                SearchHistoryManager.getInstance().clear(context);
                SubscribeSearchHistoryManager.getInstance().clear(context);

                /** 清空用户信息 */
                UserManager.getInstance().clearUser();

                // 清空本地推送信息
                PushTokenHelper.unbindUser(context, "" + mUser.id);
                // After the user id is unbound, the stored push token and channel are erased,
                // message state is cleared, and a logged-out event is posted on the bus for other
                // screens.
                PushTokenHelper.clearToken();
                PushTokenHelper.clearChannel();
                MessageContants.clear();
                EventBus.getInstance().post(new LoginStatusEvent(false));

                // The steps that need an activity, clearing the user cache and signing out of QQ
                // and Weibo locally, run only for a live activity.
                if (activity != null && !activity.isFinishing()) {
                    /** 清空本地缓存 */
                    CacheManager.getInstance().clearUserCache(activity);

                    QQLoginManager.INSTANCE.getApi(activity).logout(activity);
                    WeiboTokenKeeper.clearToken(activity);

                    // MainActivity stays open; any other activity passed in, this screen included,
                    // is finished.
                    if (!(activity instanceof MainActivity)) {
                        activity.finish();
                    }
                }
                // 同步当前用户信息到 Bugly
                Router.invoke(null, "mainApps/injectUserInfoToBugly", UserManager.getInstance().getUser());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSettingsConfig() {
        // Requests the configurable rows. A failure is ignored and leaves the container unchanged.
        CommentApi.getInstance().getSettingsConfig(new SimpleCallback<List<SettingsConfigModelResp>>() {

            @Override
            public void onSuccess(List<SettingsConfigModelResp> datas) {
                handleSettingsConfig(datas);
            }

            public void handleSettingsConfig(List<SettingsConfigModelResp> datas) {
                // Only a non-empty list reaches showSettingsConfig, so an empty response neither
                // adds nor updates rows.
                if (!datas.isEmpty()) {
                    showSettingsConfig(datas);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }

        });
    }

    private void showSettingsConfig(List<SettingsConfigModelResp> datas) {


        // Rows already present are updated in place; otherwise one row is inflated per item. A
        // reload after returning from the browser therefore goes through the update path.
        if(settingContainer != null && settingContainer.getChildCount() > 0){
            if(datas != null && !datas.isEmpty()){
                // Updates up to the smaller of the row count and the list size. With 3 rows and 2
                // items, rows 0 and 1 get new text and row 2 keeps its old text. Click listeners
                // are not replaced, so each row keeps the item it was created with.
                for (int i = 0; i < settingContainer.getChildCount() && i < datas.size(); i++) {
                    SettingsConfigModelResp item = datas.get(i);
                    View itemView = settingContainer.getChildAt(i);
                    if (itemView != null) {
                        TextView name = (TextView) itemView.findViewById(R.id.item_name);
                        TextView des = (TextView) itemView.findViewById(R.id.description);
                        name.setText(item.getText());
                        des.setText(item.getStatus());
                    }
                }
            }
        }else{
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < datas.size(); i++) {
                final SettingsConfigModelResp item = datas.get(i);
                // Inflated against the container to get layout parameters but not attached, then
                // added at index i so the rows keep the server's order.
                View itemView = inflater.inflate(R.layout.item_setting_dynamic_item_layout, settingContainer, false);
                TextView name = (TextView) itemView.findViewById(R.id.item_name);
                TextView des = (TextView) itemView.findViewById(R.id.description);
                name.setText(item.getText());
                des.setText(item.getStatus());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row with an empty url does nothing when tapped. Otherwise the browser
                        // opens with request code 10000, which onActivityResult uses to reload
                        // these rows.
                        if (!FastClickUtils.isFastDoubleClick()) {
                            if (!TextUtils.isEmpty(item.getUrl())) {
                                BrowserActivity.start(SettingActivity.this, item.getUrl(), 10000);
                                Analytics.trackEventParams(SettingActivity.this, "click_configurable_setting",Analytics.paramKeys("title"), Analytics.paramValues(item.getText()));
                            }
                        }
                    }
                });
                settingContainer.addView(itemView, i);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1001 brings back the push switch state in the is_open_push extra, and the extras
        // are read directly once data is not null. Code 10000 comes back from a configurable row's
        // browser page and triggers a reload.
        switch (requestCode) {
            case 1001:
                if (data != null) {
                    isPushOpen = data.getExtras().getBoolean("is_open_push");
                    setPushEntryVisible(isPushOpen);
                }
                break;
            case 10000:
                loadSettingsConfig();
                break;
        }
    }

    @Override
    public void onSwitchTheme(Theme.ThemeMode themeEnum, TypedValue typedValue) {
        super.onSwitchTheme(themeEnum, typedValue);

        Resources.Theme theme = getTheme();
        Resources resources = getResources();
        // Every resolveAttribute call writes into the same typedValue, so each block must resolve
        // its attribute right before it uses resourceId. The white/black background applies to the
        // scroll view and the three section containers.
        theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
        ScrollView mScrollView = (ScrollView) findViewById(R.id.root);
        if (mScrollView != null) {
            mScrollView.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llPushContainer = (LinearLayout) findViewById(R.id.ll_push_container);
        if (llPushContainer != null) {
            llPushContainer.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llCommonContainer = (LinearLayout) findViewById(R.id.ll_common_container);
        if (llCommonContainer != null) {
            llCommonContainer.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llAboutContainer = (LinearLayout) findViewById(R.id.ll_about_container);
        if (llAboutContainer != null) {
            llAboutContainer.setBackgroundResource(typedValue.resourceId);
        }

        TextView mTvTitlePush = (TextView) findViewById(R.id.tv_title_push);
        if (mTvTitlePush != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_fc_3a, typedValue, true);
            mTvTitlePush.setBackgroundResource(typedValue.resourceId);
        }

        TextView mTvTitleCommon = (TextView) findViewById(R.id.tv_title_common);
        if (mTvTitleCommon != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_fc_3a, typedValue, true);
            mTvTitleCommon.setBackgroundResource(typedValue.resourceId);
        }

        TextView mTvAppInfo = (TextView) findViewById(R.id.tv_app_info);
        if (mTvAppInfo != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_fc_3a, typedValue, true);
            mTvAppInfo.setBackgroundResource(typedValue.resourceId);
        }

        View viewLinePush = findViewById(R.id.view_line_push);
        View viewLinePush2 = findViewById(R.id.view_line_push_2);
        View viewLineNotification = findViewById(R.id.view_line_notification);
        View viewLineCommon = findViewById(R.id.view_line_common);
        View viewLineEditorUserInfo = findViewById(R.id.line_below_edit_user_info);
        View viewBelowNotification = findViewById(R.id.line_below_notification);
        View viewBelowShortCut = findViewById(R.id.line_below_shotcut);
        View viewLine3 = findViewById(R.id.line_3);
        View viewBelowFontSize = findViewById(R.id.view_line_below_font_size);
        View viewBelowPrivacy = findViewById(R.id.view_line_below_privacy);
        View viewAboveRecycleBin = findViewById(R.id.view_above_recycle_bin);
        View viewBelowBlackList = findViewById(R.id.view_below_black_list);
        View viewBelowImgSet = findViewById(R.id.view_below_img_set);

        // The divider attribute is resolved once here, and its resource id is reused by every
        // divider view down to the about-us line. No other resolve may be placed between them.
        theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true);
        if (viewLinePush != null) {
            viewLinePush.setBackgroundResource(typedValue.resourceId);
        }

        if (viewLinePush2 != null) {
            viewLinePush2.setBackgroundResource(typedValue.resourceId);
        }

        if (viewAboveRecycleBin != null) {
            viewAboveRecycleBin.setBackgroundResource(typedValue.resourceId);
        }

        if (viewLineNotification != null) {
            viewLineNotification.setBackgroundResource(typedValue.resourceId);
        }

        if (viewLineCommon != null) {
            viewLineCommon.setBackgroundResource(typedValue.resourceId);
        }

        if (viewLineEditorUserInfo != null) {
            viewLineEditorUserInfo.setBackgroundResource(typedValue.resourceId);
        }

        if (viewBelowNotification != null) {
            viewBelowNotification.setBackgroundResource(typedValue.resourceId);
        }

        if (viewBelowShortCut != null) {
            viewBelowShortCut.setBackgroundResource(typedValue.resourceId);
        }

        if (viewLine3 != null) {
            viewLine3.setBackgroundResource(typedValue.resourceId);
        }

        if (viewBelowFontSize != null) {
            viewBelowFontSize.setBackgroundResource(typedValue.resourceId);
        }

        if (viewBelowPrivacy != null) {
            viewBelowPrivacy.setBackgroundResource(typedValue.resourceId);
        }

        if (viewBelowBlackList != null) {
            viewBelowBlackList.setBackgroundResource(typedValue.resourceId);
        }

        if (viewBelowImgSet != null) {
            viewBelowImgSet.setBackgroundResource(typedValue.resourceId);
        }

        View viewAppInfo = findViewById(R.id.view_app_info);
        if (viewAppInfo != null) {
            viewAppInfo.setBackgroundResource(typedValue.resourceId);
        }

        View viewUpdate = findViewById(R.id.view_update);
        if (viewUpdate != null) {
            viewUpdate.setBackgroundResource(typedValue.resourceId);
        }

        View viewCacheSize = findViewById(R.id.view_cache_size);
        if (viewCacheSize != null) {
            viewCacheSize.setBackgroundResource(typedValue.resourceId);
        }

        View viewAboutUs = findViewById(R.id.view_about_us);
        if (viewAboutUs != null) {
            viewAboutUs.setBackgroundResource(typedValue.resourceId);
        }

        // Row title text uses color_2f_b1 and secondary status text uses color_99_88.
        TextView tvNewArticlePush = (TextView) findViewById(R.id.tv_new_article_push);
        if (tvNewArticlePush != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            tvNewArticlePush.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvRecycleBin = (TextView) findViewById(R.id.tv_recycle_bin);
        if (tvNewArticlePush != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            tvRecycleBin.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView textView2 = (TextView) findViewById(R.id.textView2);
        if (textView2 != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            textView2.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvRewardSetting = (TextView) findViewById(R.id.tv_reward_setting);
        if (tvRewardSetting != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            tvRewardSetting.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvPrivacySetting = (TextView) findViewById(R.id.tv_privacy_setting);
        if (tvRewardSetting != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            tvPrivacySetting.setTextColor(resources.getColor(typedValue.resourceId));
        }

        // The title bar separator uses its own attribute, separate from the list dividers above.
        View viewTitleSeperate = findViewById(com.sybevik.jianshu.R.id.titlebar_separate_line);
        if (viewTitleSeperate != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.separate_line_color_2, typedValue, true);
            viewTitleSeperate.setBackgroundResource(typedValue.resourceId);
        }

        TextView tvArticlePush = (TextView) findViewById(R.id.tv_article_push);
        if (tvArticlePush != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_99_88, typedValue, true);
            tvArticlePush.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvDefaultEditor = (TextView) findViewById(R.id.tv_default_editor);
        if (tvDefaultEditor != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_99_88, typedValue, true);
            tvDefaultEditor.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvVersionName = (TextView) findViewById(R.id.tv_version_name);
        if (tvVersionName != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_99_88, typedValue, true);
            tvVersionName.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvCacheSize = (TextView) findViewById(R.id.text_cache_size);
        if (tvCacheSize != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_99_88, typedValue, true);
            tvCacheSize.setTextColor(resources.getColor(typedValue.resourceId));
        }

        // Clickable rows get the press selector background, so their pressed state follows the
        // theme.
        LinearLayout llItemNotification = (LinearLayout) findViewById(R.id.item_notification);
        if (llItemNotification != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.press_selector, typedValue, true);
            llItemNotification.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llItemPrivacy = (LinearLayout) findViewById(R.id.item_privacy_setting);
        if (llItemNotification != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.press_selector, typedValue, true);
            llItemPrivacy.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llItemClearCache = (LinearLayout) findViewById(R.id.item_clear_cache);
        if (llItemClearCache != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.press_selector, typedValue, true);
            llItemClearCache.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llItemUpdate = (LinearLayout) findViewById(R.id.item_update_release);
        if (llItemUpdate != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.press_selector, typedValue, true);
            llItemUpdate.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llItemAboutUs = (LinearLayout) findViewById(R.id.item_about_us);
        if (llItemAboutUs != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.press_selector, typedValue, true);
            llItemAboutUs.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llItemEditorUserInfo = (LinearLayout) findViewById(R.id.item_edit_user_info);
        if (llItemEditorUserInfo != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.press_selector, typedValue, true);
            llItemEditorUserInfo.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llItemWriteMode = (LinearLayout) findViewById(R.id.item_writing_mode);
        if (llItemWriteMode != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.press_selector, typedValue, true);
            llItemWriteMode.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llItemEditShortcut = (LinearLayout) findViewById(R.id.item_edit_shotcut);
        if (llItemEditShortcut != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.press_selector, typedValue, true);
            llItemEditShortcut.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llItemRewardSetting = (LinearLayout) findViewById(R.id.item_reward_setting);
        if (llItemRewardSetting != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.press_selector, typedValue, true);
            llItemRewardSetting.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llItemFontSize = (LinearLayout) findViewById(R.id.item_font_size);
        if (llItemFontSize != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.press_selector, typedValue, true);
            llItemFontSize.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llItemBlackList = (LinearLayout) findViewById(R.id.item_black_list_setting);
        if (llItemBlackList != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.press_selector, typedValue, true);
            llItemBlackList.setBackgroundResource(typedValue.resourceId);
        }

        TextView tvNotification = (TextView) findViewById(R.id.tv_notification);
        if (tvNotification != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            tvNotification.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView textView = (TextView) findViewById(R.id.textView);
        if (textView != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            textView.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvAddToShortCut = (TextView) findViewById(R.id.tv_add_to_shortcut);
        if (tvAddToShortCut != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            tvAddToShortCut.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvAboutUs = (TextView) findViewById(R.id.tv_about_us);
        if (tvAboutUs != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            tvAboutUs.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvUpdate = (TextView) findViewById(R.id.tv_check_update);
        if (tvUpdate != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            tvUpdate.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvFontSize = (TextView) findViewById(R.id.tv_font_size);
        if (tvFontSize != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            tvFontSize.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvBlackList = (TextView) findViewById(R.id.tv_black_list);
        if (tvBlackList != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            tvBlackList.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvLoadImgSet = (TextView) findViewById(R.id.tv_net_load_img);
        if (tvLoadImgSet != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            tvLoadImgSet.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvClearCache = (TextView) findViewById(R.id.tv_clear_cache);
        if (tvClearCache != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            tvClearCache.setTextColor(resources.getColor(typedValue.resourceId));
        }
    }

    /**
     * 微博登出回调：登出完成后清除本地保存的微博授权信息.
     */
    private class WeiboRequestListener implements RequestListener {

        /**
         * Called after Weibo acknowledges the sign-out; the locally saved Weibo token is removed
         * with it.
         */
        @Override
        public void onComplete(String response) {
            WeiboTokenKeeper.clearToken(SettingActivity.this);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // A failed Weibo sign-out is only logged, so the saved token stays until logout2
            // clears it.
            Logger.e("login_error", "..." + e.getMessage());
        }
    }
}
