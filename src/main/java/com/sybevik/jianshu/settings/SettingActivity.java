/*
 * Runs the settings screen. onCreate gets the Volley queue and the application's current user,
 * inflates the layout, fills every row from stored preferences, and quietly checks for a newer
 * release. When there is no user, account-only rows are hidden. Switches save their state as soon
 * as they change. Row taps go through onMyClick, which opens other screens or dialogs. Logout
 * first drops linked third-party sessions, then posts a sign-out request, then runs the static
 * handleLogout cleanup. handleLogout runs on success, or after the third failed attempt as counted
 * in logoutFailCount. applyTheme re-colours the views from the current theme's attributes.
 */
package com.sybevik.jianshu.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.activity.AboutUsActivity;
import com.sybevik.jianshu.activity.AccountSettingActivity;
import com.sybevik.jianshu.activity.BlackListActivity;
import com.sybevik.jianshu.activity.PushingSettingActivity;
import com.sybevik.jianshu.api.CacheHelper;
import com.sybevik.jianshu.api.CacheSizeManager;
import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.auth.AuthUtils;
import com.sybevik.jianshu.auth.GoogleAuthHelper;
import com.sybevik.jianshu.db.dao.UserDao;
import com.sybevik.jianshu.entity.AppReleaseInfo;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.data.memory.LocalDataCleaner;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.network.ErrorReporter;
import com.sybevik.jianshu.search.history.SearchHistoryManager;
import com.sybevik.jianshu.session.FontSizeWindow;
import com.sybevik.jianshu.subscribe.search.history.SearchRecordStore;
import com.sybevik.jianshu.ui.editor.EditorActivity;
import com.sybevik.jianshu.ui.editor.EditorActivityV19;
import com.sybevik.jianshu.ui.main.MainActivity;
import com.sybevik.jianshu.ui.main.UpdateDialog;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.CommentDraftStore;
import com.sybevik.jianshu.util.EditorSettings;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.UidUtils;
import com.sybevik.jianshu.util.UserSession;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.util.theme.Theme;
import com.sybevik.jianshu.view.ViewHelper;
import com.sybevik.jianshu.view.dialog.ConfirmDialog;
import com.sybevik.jianshu.widget.SmartSwitchButton;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import haruki.jianshu.com.lib_share.qq.ShareLoginManager;
import haruki.jianshu.com.lib_share.weibo.WeiboAuthUtils;
import haruki.jianshu.com.lib_share.weibo.WeiboShareHelper;

public class SettingActivity extends BaseActivity2 {

    /**
     * Log tag used when the package lookup in getVersionName fails.
     */
    private static final String TAG = SettingActivity.class.getSimpleName();
    /**
     * Index picked in the writing-mode dialog: 0 for rich text, 1 for markdown. The choice
     * callback writes it and the confirm callback reads it. Because it is static, every instance
     * of this screen shares one value.
     */
    private static int selectedEditorIndex;
    /**
     * Passed to the Weibo logout call. Its completion callback clears the stored Weibo
     * authorization.
     */
    private WeiboLoginListener weiboListener;

    /**
     * Default-editor label. It is assigned in initSettings and rewritten when the writing-mode
     * dialog is confirmed.
     */
    private TextView defaultEditorView;
    /**
     * Cache-size label. Its current text is also reused as the message body of the clear-cache
     * confirmation.
     */
    private TextView cacheSizeView;
    /**
     * Checkbox inside the shortcut reminder dialog. Its checked state sets the stored reminder
     * flag to the opposite value.
     */
    private AppCompatCheckBox shortcutCheckBox;
    /**
     * Label next to the article-push row. It is visible only while push is enabled.
     */
    private TextView articlePushView;

    /**
     * User captured once in onCreate. Null means logged out, which hides the account rows. The
     * logout path reads its nickname, id and linked accesses.
     */
    private UserRB user;
    /**
     * Article-push flag. It starts from stored settings and is replaced by the result returned
     * under request code 1001.
     */
    private boolean isPushOpen;
    private RequestQueue requestQueue;
    /**
     * Counts every sign-out result, successes included, and is never reset. Once it reaches 3 on a
     * failure, the local logout is forced.
     */
    private int logoutFailCount;

    /**
     * Creates the Weibo listener once per instance and starts the logout result count at zero.
     */
    public SettingActivity() {
        weiboListener = new WeiboLoginListener();
        logoutFailCount = 0;
    }

    /**
     * Launches for a result with request code 2004, so the caller's onActivityResult can react
     * when this screen closes.
     */
    public static void start(Activity act) {
        Intent intent = new Intent(act, SettingActivity.class);
        act.startActivityForResult(intent, 2004);
    }

    /**
     * The order matters here. The queue and user must exist before initSettings reads them, and
     * the layout must be inflated before any findViewById. checkUpdate(false) runs silently and
     * only marks the version row when a newer build exists.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        requestQueue = VolleyHelper.getRequestQueue(this);
        user = JSMainApplication.getInstance().getUser();
        setContentLayout(R.layout.activity_setting);
        initSettings();
        checkUpdate(false);
    }

    /**
     * Fills every row from stored settings. The editor label is set only for a logged-in user.
     * Without a user, the writing-mode, reward, blacklist and logout rows are hidden, along with
     * their divider lines. The shortcut row is hidden when KeyboardUtils reports shortcuts
     * unsupported.
     */
    private void initSettings() {
        isPushOpen = EditorSettings.isArticlePushEnabled(this);
        articlePushView = (TextView) findViewById(R.id.tv_article_push);

        setArticlePushVisible(isPushOpen);

        // Editor settings
        if (isLoggedIn()) {
            // Reads the stored mode only for a logged-in user. Otherwise the label keeps its
            // layout text while its row is hidden.
            EditorSettings.WritingMode writingMode = EditorSettings.getWritingMode(this);
            updateEditorLabel(writingMode);
        } else {
            // 未登录时，隐藏个内容
            findViewById(R.id.item_writing_mode).setVisibility(View.GONE);
            findViewById(R.id.item_reward_setting).setVisibility(View.GONE);
            findViewById(R.id.item_black_list_setting).setVisibility(View.GONE);
            findViewById(R.id.tv_logout).setVisibility(View.GONE);
            findViewById(R.id.line_1).setVisibility(View.GONE);
            findViewById(R.id.line_2).setVisibility(View.GONE);
            findViewById(R.id.line_3).setVisibility(View.GONE);
            findViewById(R.id.line_below_notification).setVisibility(View.GONE);
        }

        // Offline settings
        boolean enableCacheArticle = EditorSettings.isCacheArticleEnabled(this);
        // Sets the switch's initial state, and its listener then saves later changes.
        setCacheArticleEnabled(enableCacheArticle);

        // The value read is the no-picture-mode flag, passed unchanged to the switch below.
        boolean enableLoadImageWith3G = EditorSettings.isNoPictureMode(this);
        setNoPictureMode(enableLoadImageWith3G);

        // Size is computed asynchronously; the label is filled when the callback reports it.
        loadCacheSize();
        showVersionName();

        // sync status: enable or disable
        ViewHelper.setEnabledState(
                findViewById(R.id.item_download_manager),
                EditorSettings.isCacheArticleEnabled(this)
        );

        // Default Editor settings
        defaultEditorView = (TextView) findViewById(R.id.tv_default_editor);

        // Shortcut creation is not offered where KeyboardUtils says it is unsupported, so the row
        // is removed entirely.
        if (KeyboardUtils.isShortcutUnsupported()) {
            findViewById(R.id.item_edit_shotcut).setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE, not GONE, keeps the label's space reserved, so the push row keeps its layout
     * whether the flag is on or off.
     */
    private void setArticlePushVisible(boolean isOpen) {
        if (isOpen) {
            articlePushView.setVisibility(View.VISIBLE);
        } else {
            articlePushView.setVisibility(View.INVISIBLE);
        }
    }

    private void setCacheArticleEnabled(boolean enabled) {
        final SmartSwitchButton switcher = (SmartSwitchButton) findViewById(R.id.enable_cache_switcher);
        // The initial state is applied before the listener is attached, so restoring the saved
        // value neither re-saves it nor records an analytics event.
        switcher.setChecked(enabled);
        switcher.setOnCheckedChangedListener(new SmartSwitchButton.OnCheckedChangedListener() {
            @Override
            public void onCheckedChange(boolean isChecked, SmartSwitchButton view) {
                // Saves first, then re-reads the stored flag to enable or disable the
                // download-manager row. The row's state therefore always follows what was actually
                // persisted.
                EditorSettings.setCacheArticleEnabled(SettingActivity.this,isChecked);

                // sync status: enable or disable
                ViewHelper
                        .setEnabledState(findViewById(R.id.item_download_manager),
                                EditorSettings.isCacheArticleEnabled(SettingActivity.this));
                Analytics.trackEvent(SettingActivity.this, "enable_offline_cache");
            }
        });
    }

    private void setNoPictureMode(boolean enable) {
        final SmartSwitchButton switcher = (SmartSwitchButton)findViewById(R.id.enable_load_image_with3g_switcher);
        // As with the cache switch, the state is set before the listener exists, so the restore is
        // not tracked.
        switcher.setChecked(enable);
        switcher.setOnCheckedChangedListener(new SmartSwitchButton.OnCheckedChangedListener() {
            @Override
            public void onCheckedChange(boolean isChecked, SmartSwitchButton button) {
                EditorSettings.setNoPictureMode(isChecked,SettingActivity.this);
                // Analytics receives "1" when no-picture mode is switched on and "0" when it is
                // switched off.
                Analytics.trackEventWithValue(SettingActivity.this, "enable_no_picture_mode", isChecked ? "1" :"0");
            }
        });
    }

    /**
     * Writes the label for the two known modes. Any other mode leaves the current text unchanged.
     */
    private void updateEditorLabel(EditorSettings.WritingMode writingMode) {
        TextView defaultEditorTextView = (TextView) findViewById(R.id.tv_default_editor);
        switch (writingMode) {
            case RICH_TEXT:
                defaultEditorTextView.setText(getString(R.string.rich_text));
                break;
            case MARK_DOWN:
                defaultEditorTextView.setText(getString(R.string.mark_down));
                break;
            default:
        }
    }

    /**
     * getVersionName returns an empty string when the package lookup fails. In that case the label
     * keeps its layout text instead of showing a bare prefix.
     */
    private void showVersionName() {
        TextView versionNameTextView = (TextView) findViewById(R.id.tv_version_name);
        String versionName = getVersionName();
        if (versionName.length() > 0) {
            versionNameTextView.setText(getString(R.string.current_version) + ": " + versionName);
        }
    }

    /**
     * Binds cacheSizeView here, and the clear-cache dialog relies on that binding later. Only
     * onSize updates the label, with the prefix plus the formatted byte count. onDone is not
     * needed for display.
     */
    private void loadCacheSize() {
        cacheSizeView = (TextView) findViewById(R.id.text_cache_size);
        CacheSizeManager.calculateSize(getApplicationContext(), new CacheSizeManager.CacheSizeCallback() {
            @Override
            public void onDone() {

            }

            @Override
            public void onSize(long size) {
                cacheSizeView.setText(getString(R.string.current_cache) + KeyboardUtils.formatSize(size));
            }
        });
    }

    @Override
    public void onMyClick(View v) {
        // The base class handles its own click handling first, and then this screen dispatches on
        // the view id.
        super.onMyClick(v);

        switch (v.getId()) {
            // push
            case R.id.rl_article_push:
                PushingSettingActivity.start(this);
                break;

            // 通知
            case R.id.item_notification:
                SettingNotificationActivity.start(this);
                break;

            // Edit user info
            case R.id.item_edit_user_info:
                AccountSettingActivity.start(this);
                break;

            // Writing mode
            case R.id.item_writing_mode:
                showWritingModeDialog();
                break;

            // Shortcut
            case R.id.item_edit_shotcut:
                // Despite the row's purpose, this opens the shortcut flow in openEditor rather
                // than any editor screen directly.
                openEditor();
                break;
            case R.id.item_reward_setting:
                RewardSettingActivity.start(this);
                break;
            //字号
            case R.id.item_font_size:
                // The popup is anchored to the root scroll view so it shows over the whole
                // settings page.
                FontSizeWindow fontSizeWindow = new FontSizeWindow(this, findViewById(R.id.root));
                fontSizeWindow.show();
                break;
            //黑名单
            case R.id.item_black_list_setting:
                BlackListActivity.start(this);
                break;
            //下载管理
            case R.id.item_download_manager:
                OfflineNoteManagerActivity.start(this);
                break;
            // Clear Cache
            case R.id.item_clear_cache:
                Analytics.trackEvent(this, "clear_cache");
                showClearCacheDialog();
                break;

            // check update
            case R.id.item_update_release:
                // true marks the check as user-started, which shows the progress bar, opens the
                // update dialog and reports "no update" or errors.
                checkUpdate(true);
                Analytics.trackEvent(this, "check_version");
                break;

            // about us
            case R.id.item_about_us:
                AboutUsActivity.start(this);
                break;

            // Logout
            case R.id.tv_logout:
                // user is non-null here because the logout row is hidden in initSettings whenever
                // no user is present.
                Analytics.trackEventWithValue(this, "logout", user.getNickname() + "_" + user.id);
                showLogoutDialog(v);
                break;
            default:
                break;
        }
    }

    /**
     * When comment drafts are enabled and a shortcut can be created, a reminder dialog is shown
     * first. The dialog is not awaited: the editor shortcut call below runs immediately afterwards
     * in every case. The legacy editor class is used when KeyboardUtils says so.
     */
    private void openEditor() {
        if (CommentDraftStore.isCommentDraftEnabled(this) && KeyboardUtils.canCreateShortcut()) {
            ConfirmDialog.showCustomDialog(this, getString(R.string.warm_prompt),
                    R.layout.dialog_checkout,
                    getString(R.string.goto_setting),
                    getString(R.string.qu_xiao),
                    new ConfirmDialog.DialogViewCallback() {
                        @Override
                        public void onViewCreated(View view) {
                            TextView tvMsg = ((TextView) view.findViewById(R.id.tv_msg));
                            tvMsg.setText(getString(R.string.create_edit_shortcut_reminder));

                            shortcutCheckBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
                            // Showing the dialog clears the reminder flag at once. The checkbox
                            // then stores the inverse of its state: checking it stores false and
                            // unchecking it stores true. For example, check then uncheck leaves
                            // the flag true.
                            CommentDraftStore.setShortcutReminder(SettingActivity.this, false);
                            shortcutCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    CommentDraftStore.setShortcutReminder(SettingActivity.this, !isChecked);
                                }
                            });
                        }
                    },
                    new ConfirmDialog.DialogCallback() {
                        @Override
                        public void onDialogCreated(AlertDialog dialog) {
                            // Setting a listener on the dialog's own positive button replaces
                            // AlertDialog's default click handling. Tapping it therefore opens app
                            // settings without dismissing the dialog.
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            KeyboardUtils.openAppSettings(SettingActivity.this);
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

        // Both branches pass the same label and icon. Only the target editor activity class
        // differs.
        if (KeyboardUtils.useLegacyEditor()) {
            KeyboardUtils.openEditorActivity(this, EditorActivityV19.class,
                    getString(R.string.write_article),
                    R.drawable.write_icon);
        } else {
            KeyboardUtils.openEditorActivity(this, EditorActivity.class,
                    getString(R.string.write_article),
                    R.drawable.write_icon);
        }

        // Records the tap whether or not the reminder dialog was shown.
        Analytics.trackTap(this, "设置里面点击添加");
    }

    private void showWritingModeDialog() {
        // The shared index is seeded with the current mode, so confirming without touching the
        // list saves the mode already in use.
        selectedEditorIndex = getWritingModeIndex();
        // Array order defines the indices that onConfirm switches on: 0 is rich text and 1 is
        // markdown.
        String[] WRITE_MODE_CHOICE = {
                getString(R.string.rich_text),
                getString(R.string.mark_down)};

        ConfirmDialog.showSingleChoiceDialog(this,
                getString(R.string.default_editor),
                WRITE_MODE_CHOICE,
                getWritingModeIndex(),
                getString(R.string.que_ding),
                getString(R.string.qu_xiao),
                new ConfirmDialog.OnChoiceListener() {
                    @Override
                    public void onSelect(DialogInterface dialogInterface, int witch) {
                        selectedEditorIndex = witch;
                    }
                },
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Example: the user taps the second entry, so which is 1, the label
                        // becomes markdown, and MARK_DOWN is saved. Any index outside 0–1 changes
                        // nothing, yet the notice below is still shown.
                        switch (selectedEditorIndex) {
                            case 0:
                                defaultEditorView.setText(getString(R.string.rich_text));
                                EditorSettings.setWritingMode(SettingActivity.this, EditorSettings.WritingMode.RICH_TEXT);
                                break;
                            case 1:
                                defaultEditorView.setText(getString(R.string.mark_down));
                                EditorSettings.setWritingMode(SettingActivity.this, EditorSettings.WritingMode.MARK_DOWN);
                                break;
                            default:
                                break;
                        }
                        // alert
                        ConfirmDialog.showAlert(SettingActivity.this,
                                null,
                                getString(R.string.after_change_write_mode),
                                getString(R.string.i_know),
                                null, null);
                    }
                },
                new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Maps MARK_DOWN to 1 and every other mode, including RICH_TEXT, to 0, which matches the
     * dialog's choice order.
     */
    private int getWritingModeIndex() {
        EditorSettings.WritingMode mode = EditorSettings.getWritingMode(this);
        int index = 0;
        switch (mode) {
            case RICH_TEXT:
                break;
            case MARK_DOWN:
                index = 1;
                break;
            default:
        }
        return index;
    }

    private boolean isLoggedIn() {
        // This reflects the user captured in onCreate. It is not re-read, so a logout from
        // elsewhere is not seen until the screen is recreated.
        return user != null;
    }

    /**
     * Looks up this package's version name. On NameNotFoundException it logs and returns the empty
     * string it started with.
     */
    private String getVersionName() {
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        String versionName = "";
        try {
            packageInfo = pm.getPackageInfo(getApplication().getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtil.logError(TAG, KeyboardUtils.getErrorMessage(e));
        }
        return versionName;
    }

    private void showClearCacheDialog() {
        // The dialog message is whatever the cache label shows now, so it displays the last
        // computed size.
        ConfirmDialog.showConfirm(this, getString(R.string.qing_cu_huan_cun), cacheSizeView
                        .getText()
                        .toString(),
                getString(R.string.sure_clean_cache),
                getString(R.string.not_now_clean),
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Clears CacheHelper's cache first, then asks CacheSizeManager to clear
                        // everything else.
                        CacheHelper.clearCache(JSMainApplication.getAppContext());
                        CacheSizeManager.clearAll(SettingActivity.this, new CacheSizeManager.CacheSizeCallback() {
                            @Override
                            public void onDone() {
                                // The label is set to a fixed zero value once clearing reports
                                // completion, not re-measured.
                                cacheSizeView.setText(getString(R.string.current_cache) + "0KB");
                            }

                            @Override
                            public void onSize(long size) {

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

    /**
     * Fetches release info. When startByUser is false the check stays silent: no progress bar, no
     * dialog, no toast, no error. A newer build only marks the version row. onFinish hides the bar
     * in every outcome.
     */
    private void checkUpdate(final boolean startByUser) {
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar3);
        if (startByUser) {
            progressBar.setVisibility(View.VISIBLE);
        }
        final Activity activity = this;
        ApiClient.fetchReleaseInfo(new ApiCallback<AppReleaseInfo>() {
            @Override
            public void onSuccess(AppReleaseInfo model) {
                // A newer build means a larger build number. Example: server build 120 against
                // installed version code 118 counts as newer; 118 against 118 does not.
                if (model.build > JSMainApplication.getVersionCode()) {
                    if (startByUser) {
                        UpdateDialog dialog = new UpdateDialog(activity);
                        dialog.setReleaseInfo(model);
                        dialog.show();
                    } else {
                        showNewVersion(model.version);
                    }
                } else {
                    if (startByUser) {
                        ToastUtil.showToast(SettingActivity.this, "没有更新", Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (startByUser) {
                    // Only user-started checks get the callback's default failure handling. Silent
                    // checks swallow errors.
                    super.onFailure(code, msg);
                }
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Flags a newer release found by a silent check: it shows the red dot and recolors the version
     * label with the theme color, replacing its text.
     */
    private void showNewVersion(String newVersionName) {
        ImageView imgRed = (ImageView) findViewById(R.id.img_red);
        imgRed.setVisibility(View.VISIBLE);

        TextView versionNameTextView = (TextView) findViewById(R.id.tv_version_name);
        versionNameTextView.setTextColor(getResources().getColor(R.color.theme_color));
        versionNameTextView.setText("发现版本: " + newVersionName);
    }

    /**
     * On confirm, linked third-party accounts are dropped first, and only when the user has any.
     * Then the sign-out request is queued. The analytics logout runs right after queuing and does
     * not wait for the server's answer.
     */
    private void showLogoutDialog(final View v) {
        ConfirmDialog.showConfirm(this, getString(R.string.reminder), getString(R.string.confirm_quit),
                getString(R.string.shi), getString(R.string.fou),
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (user.accesses != null && user.accesses.size() > 0) {
                            logoutThirdPartyAccounts();
                        }
                        requestLogout(v);
                        // 神策分析退出登录
                        SensorsDataAPI.sharedInstance(SettingActivity.this).logout();
                    }
                },
                new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * For each linked access, every SNS entry named weibo or qq, compared without case, logs out
     * through that SDK. The access's provider is then mapped to a ShareSDK platform. For Google+
     * the helper's authorize is called. For other platforms the stored account is removed, but
     * only if the platform exists and its auth is valid.
     */
    private void logoutThirdPartyAccounts() {
        for (UserRB.Accesses access : user.accesses) {
            for (UserRB.Snses sns : access.snses) {
                if (sns.name.equalsIgnoreCase("weibo")) {
                    WeiboShareHelper weiboShareHelper = new WeiboShareHelper(this, "YOUR_WEIBO_APP_KEY", WeiboAuthUtils.getAccessToken(this));
                    weiboShareHelper.logout(weiboListener);
                } else if (sns.name.equalsIgnoreCase("qq")) {
                    ShareLoginManager.INSTANCE.getSsoHandler(this).logout(this);
                }
            }
            String platName = AuthUtils.getPlatformName(access.provider);
            Platform plat = ShareSDK.getPlatform(platName);
            if (GooglePlus.NAME.equals(platName)) {
                GoogleAuthHelper helper = new GoogleAuthHelper(this);
                helper.authorize();
            } else if (plat != null && plat.isAuthValid()) {
                plat.removeAccount(true);
            }
        }
    }

    private void requestLogout(final View actionView) {
        // The signature is appended to the sign-out URL before the request is built.
        String url = ApiUrls.baseUrl + "/users/signout?";
        url = ApiUrls.appendSignature(url);

        // The progress dialog stays until onResult cancels it, whether the request succeeds or
        // fails.
        final MyProgressDialog progressDialog = new MyProgressDialog(SettingActivity.this);
        progressDialog.show();
        ApiRequest request = new ApiRequest(Request.Method.POST, url, actionView,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A successful response only shows the server's message. The actual local
                        // logout is decided in the callback below.
                        handleResponse(response);
                    }

                    public void handleResponse(String response) {
                        String message = ApiUrls.parseMessage(response);
                        ToastUtil.showToast(SettingActivity.this, message, Toast.LENGTH_SHORT);
                    }
                },

                new ApiErrorListener());

        // Every result, success or failure, increments the count. Example: the first and second
        // failures only dismiss the dialog. The third failure reports the error, records analytics
        // and forces handleLogout, so a user is never stuck signed in.
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                progressDialog.cancel();
                logoutFailCount++;
                if (isSuccess) {
                    handleLogout(SettingActivity.this);
                } else {
                    if (logoutFailCount >= 3) {
                        ErrorReporter.report(SettingActivity.this, "连续登出3次失败强制登出：" + user.getNickname() + " id = " + user.id + " 登出失败 uid = " + UidUtils.getUid(JSMainApplication.getAppContext()));
                        Analytics.trackEventDetail(SettingActivity.this, "连续登出3次失败强制登出：" + user.getNickname() + " id = " + user.id + " 登出失败 uid = " + UidUtils.getUid(JSMainApplication.getAppContext()));
                        handleLogout(SettingActivity.this);
                    }
                }
            }
        });
        // Tagging with this activity groups its requests, so Volley's cancelAll(this) can cancel
        // them together.
        request.setTag(this);

        // start() follows add so the request is dispatched even if the shared queue was not
        // running.
        requestQueue.add(request);
        requestQueue.start();
    }

    /**
     * Static so other screens can call it. It re-reads the user from the application instead of
     * using any field, and does nothing when none is signed in. The user is saved and its id
     * recorded before the session is cleared. Every exception is caught and printed, so a failure
     * midway leaves the later steps undone.
     */
    public static void handleLogout(Activity activity) {
        try {
            UserRB mUser = JSMainApplication.getInstance().getUser();
            if (mUser != null) {
                Context context = JSMainApplication.getInstance();

                // clear search history
                SearchHistoryManager.getInstance().clearHistory(context);
                SearchRecordStore.getInstance().clearRecords(context);

                // Saving the user and recording its id must happen before setUser(null) below
                // drops the session copy.
                UserDao.saveUser(mUser);
                CacheHelper.setUserId(context, "" + mUser.id);
                // clear user session
                UserSession.setUser(null);

                // clear push
                CommentDraftStore.setPushWhiteList(context, null);

                // clear data in memory
                LocalDataCleaner.clearAll();
                // clear cache
                CacheHelper.clearCache(context);
                LogUtil.logInfo(activity, "登出 push setting = " + CommentDraftStore.getPushSetting(context));

                // UI steps need a live activity. A null or finishing activity still gets all the
                // data clearing above.
                if (activity != null && !activity.isFinishing()) {
                    LogUtil.logInfo("logoutHandle", "logoutHandle : " + activity.getLocalClassName());
                    //登出QQ或微博
                    if (ShareLoginManager.INSTANCE.getSsoHandler(activity).isSessionValid()) {
                        ShareLoginManager.INSTANCE.getSsoHandler(activity).logout(activity);
                    } else {
                        WeiboAuthUtils.clearAuth(activity);
                    }
                    // MainActivity is recreated in place so it reloads as logged out. Any other
                    // activity opens MainActivity and then finishes itself.
                    if (activity instanceof MainActivity) {
                        activity.recreate();
                    } else {
                        MainActivity.start(activity);
                        activity.finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                if (data != null) {
                    isPushOpen = data.getExtras().getBoolean("is_open_push");
                    setArticlePushVisible(isPushOpen);
                }
                break;
        }
    }

    @Override
    public void applyTheme(Theme themeEnum) {
        super.applyTheme(themeEnum);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = this.getTheme();
        Resources resources = this.getResources();

        //背景色
        theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        ScrollView mScrollView = (ScrollView) this.findViewById(R.id.root);
        if (mScrollView != null) {
            mScrollView.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llPushContainer = (LinearLayout) this.findViewById(R.id.ll_push_container);
        if (llPushContainer != null) {
            llPushContainer.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llCommonContainer = (LinearLayout) this.findViewById(R.id.ll_common_container);
        if (llCommonContainer != null) {
            llCommonContainer.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llCommonOffline = (LinearLayout) this.findViewById(R.id.ll_offline_container);
        if (llCommonOffline != null) {
            llCommonOffline.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llAboutContainer = (LinearLayout) this.findViewById(R.id.ll_about_container);
        if (llAboutContainer != null) {
            llAboutContainer.setBackgroundResource(typedValue.resourceId);
        }

        //Push Title
        TextView mTvTitlePush = (TextView) this.findViewById(R.id.tv_title_push);
        if (mTvTitlePush != null) {
            // Each title re-resolves the attribute because the shared TypedValue may have been
            // overwritten. The re-resolve also keeps each block correct if the blocks are
            // reordered.
            theme.resolveAttribute(R.attr.color_fc_3a, typedValue, true);
            mTvTitlePush.setBackgroundResource(typedValue.resourceId);
        }

        //Common Title
        TextView mTvTitleCommon = (TextView) this.findViewById(R.id.tv_title_common);
        if (mTvTitleCommon != null) {
            theme.resolveAttribute(R.attr.color_fc_3a, typedValue, true);
            mTvTitleCommon.setBackgroundResource(typedValue.resourceId);
        }

        //Offline Title
        TextView mTvOffline = (TextView) this.findViewById(R.id.tv_offline);
        if (mTvOffline != null) {
            theme.resolveAttribute(R.attr.color_fc_3a, typedValue, true);
            mTvOffline.setBackgroundResource(typedValue.resourceId);
        }


        //App version Title
        TextView mTvAppInfo = (TextView) this.findViewById(R.id.tv_app_info);
        if (mTvAppInfo != null) {
            theme.resolveAttribute(R.attr.color_fc_3a, typedValue, true);
            mTvAppInfo.setBackgroundResource(typedValue.resourceId);
        }


        //添加分割线颜色
        View viewLinePush = this.findViewById(R.id.view_line_push);
        View viewLinePush2 = this.findViewById(R.id.view_line_push_2);
        View viewLineNotification = this.findViewById(R.id.view_line_notification);
        View viewLineCommon = this.findViewById(R.id.view_line_common);
        View viewLineEditorUserInfo = this.findViewById(R.id.line_below_edit_user_info);
        View viewBelowNotification = this.findViewById(R.id.line_below_notification);
        View viewBelowShortCut = this.findViewById(R.id.line_below_shotcut);
        View viewLine3 = this.findViewById(R.id.line_3);
        View viewBelowFontSize = this.findViewById(R.id.view_line_below_font_size);
        View viewBelowBlackList = this.findViewById(R.id.view_below_black_list);
        View viewBelowImgSet = this.findViewById(R.id.view_below_img_set);
        View viewOffline = this.findViewById(R.id.view_offline);
        View viewLineOffline = this.findViewById(R.id.view_line_offline);
        // Resolved once for every divider below, including those from view_offline_manage to
        // view_about_us. Resolving any other attribute before those blocks would give them the
        // wrong background.
        theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
        if (viewLinePush != null) {
            viewLinePush.setBackgroundResource(typedValue.resourceId);
        }

        if (viewLinePush2 != null) {
            viewLinePush2.setBackgroundResource(typedValue.resourceId);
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

        if (viewBelowBlackList != null) {
            viewBelowBlackList.setBackgroundResource(typedValue.resourceId);
        }

        if (viewBelowImgSet != null) {
            viewBelowImgSet.setBackgroundResource(typedValue.resourceId);
        }
        if (viewOffline != null) {
            viewOffline.setBackgroundResource(typedValue.resourceId);
        }
        if (viewLineOffline != null) {
            viewLineOffline.setBackgroundResource(typedValue.resourceId);
        }

        View viewOfflineManage = this.findViewById(R.id.view_offline_manage);
        if (viewOfflineManage != null) {
            viewOfflineManage.setBackgroundResource(typedValue.resourceId);
        }

        View viewAppInfo = this.findViewById(R.id.view_app_info);
        if (viewAppInfo != null) {
            viewAppInfo.setBackgroundResource(typedValue.resourceId);
        }

        View viewUpdate = this.findViewById(R.id.view_update);
        if (viewUpdate != null) {
            viewUpdate.setBackgroundResource(typedValue.resourceId);
        }

        View viewCacheSize = this.findViewById(R.id.view_cache_size);
        if (viewCacheSize != null) {
            viewCacheSize.setBackgroundResource(typedValue.resourceId);
        }

        View viewAboutUs = this.findViewById(R.id.view_about_us);
        if (viewAboutUs != null) {
            viewAboutUs.setBackgroundResource(typedValue.resourceId);
        }

        //设置字体颜色
        TextView tvNewArticlePush = (TextView) this.findViewById(R.id.tv_new_article_push);
        if (tvNewArticlePush != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            // resourceId is used as a color resource, so this attribute must point to a color, not
            // an inline value.
            tvNewArticlePush.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView textView2 = (TextView) this.findViewById(R.id.textView2);
        if (textView2 != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            textView2.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvRewardSetting = (TextView) this.findViewById(R.id.tv_reward_setting);
        if (tvRewardSetting != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            tvRewardSetting.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvArticlePush = (TextView) this.findViewById(R.id.tv_article_push);
        if (tvArticlePush != null) {
            // Secondary labels use a second color attribute, separate from the row titles.
            theme.resolveAttribute(R.attr.color_99_88, typedValue, true);
            tvArticlePush.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvDefaultEditor = (TextView) this.findViewById(R.id.tv_default_editor);
        if (tvDefaultEditor != null) {
            theme.resolveAttribute(R.attr.color_99_88, typedValue, true);
            tvDefaultEditor.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvVersionName = (TextView) this.findViewById(R.id.tv_version_name);
        if (tvVersionName != null) {
            theme.resolveAttribute(R.attr.color_99_88, typedValue, true);
            tvVersionName.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvCache = (TextView) this.findViewById(R.id.tv_cache_when_disconnect);
        if (tvCache != null) {
            theme.resolveAttribute(R.attr.color_99_88, typedValue, true);
            tvCache.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvCacheTip = (TextView) this.findViewById(R.id.tv_cache_tip);
        if (tvCacheTip != null) {
            theme.resolveAttribute(R.attr.color_99_88, typedValue, true);
            tvCacheTip.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvCacheSize = (TextView) this.findViewById(R.id.text_cache_size);
        if (tvCacheSize != null) {
            theme.resolveAttribute(R.attr.color_99_88, typedValue, true);
            tvCacheSize.setTextColor(resources.getColor(typedValue.resourceId));
        }

        //设置选择器
        LinearLayout llItemNotification = (LinearLayout) this.findViewById(R.id.item_notification);
        if (llItemNotification != null) {
            // Rows get a pressed-state selector drawable as their background, which replaces the
            // container background applied above.
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            llItemNotification.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llItemClearCache = (LinearLayout) this.findViewById(R.id.item_clear_cache);
        if (llItemClearCache != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            llItemClearCache.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llItemUpdate = (LinearLayout) this.findViewById(R.id.item_update_release);
        if (llItemUpdate != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            llItemUpdate.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llItemAboutUs = (LinearLayout) this.findViewById(R.id.item_about_us);
        if (llItemAboutUs != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            llItemAboutUs.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llItemEditorUserInfo = (LinearLayout) this.findViewById(R.id.item_edit_user_info);
        if (llItemEditorUserInfo != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            llItemEditorUserInfo.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llItemWriteMode = (LinearLayout) this.findViewById(R.id.item_writing_mode);
        if (llItemWriteMode != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            llItemWriteMode.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llItemEditShortcut = (LinearLayout) this.findViewById(R.id.item_edit_shotcut);
        if (llItemEditShortcut != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            llItemEditShortcut.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llItemRewardSetting = (LinearLayout) this.findViewById(R.id.item_reward_setting);
        if (llItemRewardSetting != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            llItemRewardSetting.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llItemFontSize = (LinearLayout) this.findViewById(R.id.item_font_size);
        if (llItemFontSize != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            llItemFontSize.setBackgroundResource(typedValue.resourceId);
        }

        LinearLayout llItemBlackList = (LinearLayout) this.findViewById(R.id.item_black_list_setting);
        if (llItemBlackList != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            llItemBlackList.setBackgroundResource(typedValue.resourceId);
        }

        TextView tvNotification = (TextView) this.findViewById(R.id.tv_notification);
        if (tvNotification != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            tvNotification.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView textView = (TextView) this.findViewById(R.id.textView);
        if (textView != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            textView.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvAddToShortCut = (TextView) this.findViewById(R.id.tv_add_to_shortcut);
        if (tvAddToShortCut != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            tvAddToShortCut.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvAboutUs = (TextView) this.findViewById(R.id.tv_about_us);
        if (tvAboutUs != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            tvAboutUs.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvUpdate = (TextView) this.findViewById(R.id.tv_check_update);
        if (tvUpdate != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            tvUpdate.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvFontSize = (TextView) this.findViewById(R.id.tv_font_size);
        if (tvFontSize != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            tvFontSize.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvBlackList = (TextView) this.findViewById(R.id.tv_black_list);
        if (tvBlackList != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            tvBlackList.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvLoadImgSet = (TextView) this.findViewById(R.id.tv_net_load_img);
        if (tvLoadImgSet != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            tvLoadImgSet.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvClearCache = (TextView) this.findViewById(R.id.tv_clear_cache);
        if (tvClearCache != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            tvClearCache.setTextColor(resources.getColor(typedValue.resourceId));
        }

        TextView tvOfflineManage = (TextView) this.findViewById(R.id.tv_offline_manage);
        if (tvOfflineManage != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            tvOfflineManage.setTextColor(resources.getColor(typedValue.resourceId));
        }
    }

    /**
     * Receives the Weibo logout result. Completion clears the stored Weibo authorization, and an
     * exception is only logged, leaving the authorization stored.
     */
    private class WeiboLoginListener implements RequestListener {
        @Override
        public void onComplete(String s) {
            WeiboAuthUtils.clearAuth(SettingActivity.this);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            LogUtil.logInfo("login_error", "..." + e.getMessage());
        }
    }
}
