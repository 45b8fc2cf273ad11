/*
 * Runs the app's launch screen, gating startup on the stored privacy-policy agreement. If the user
 * has already agreed, onCreate sets up tracking and starts the launch path; if not, it shows a
 * consent dialog, and accepting it initialises the SDKs and starts the ad and deeplink path. Ad
 * callbacks, permission results and dialog buttons all end by sending MESSAGE_SET to a Handler
 * that holds the activity weakly; handling that message runs navigateAfterLaunch, which opens the
 * next screen and finishes this one. The ad listener callbacks and the lifecycle methods share
 * handler, adVisitor, splashSetting, clickedAdSlug and wasPaused. On Android P and later it also
 * gives each non-default process its own WebView data directory.
 */
package com.sybevik.jianshu.ui.splash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.HarukiApplication;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.permission.PermissionDialog;
import com.sybevik.jianshu.common.config.AbConfigManager;
import com.sybevik.jianshu.common.config.AppConfigManager;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.logging.CrashCollector;
import com.sybevik.jianshu.core.user.AppLifecycleTracker;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.appstate.ActivityStack;
import com.sybevik.jianshu.core.http.models.DeeplinkModel;
import com.sybevik.jianshu.core.http.models.splash.SplashSetting;
import com.sybevik.jianshu.init.HarukiInitApi;
import com.sybevik.jianshu.init.LanRenInitializer;
import com.sybevik.jianshu.ui.push.HarukiPushManager;
import com.sybevik.jianshu.ui.splash.base.BaseADSplashActivity;
import com.sybevik.jianshu.ui.user.userinfo.CompleteUserInfoActivity;
import com.obrovan.jshulib.ad.SplashAdVisitor;
import com.obrovan.jshulib.ad.UnLoginFreeADController;
import com.obrovan.jshulib.ad.base.ISplashAd;
import com.obrovan.jshulib.ad.util.SdkInitializer;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.group.main.widget.GroupAttentionDialog;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.TrackingReporter;
import com.obrovan.wireless.tracker.event.BroadcastActions;
import com.obrovan.wireless.tracker.event.EventUploader;
import com.welvodor.overseas.AdSdkInitializer;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.util.ProcessUtil;
import com.welvodor.overseas.ad.util.Tools;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.channels.FileLock;
import java.util.List;

import jianshu.foundation.AppState;
import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.debug.BuildTypeChecker;
import jianshu.foundation.event.AppEventBus;
import jianshu.foundation.util.ChannelUtil;
import jianshu.foundation.util.TraceUtil;
import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.SettingsPrefs;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

/**
 * Implements the ad interaction listener so that adVisitor reports show, click, skip, timeout,
 * no-ad, close and remove-ad events back to this activity.
 */
public class SplashScreenActivity extends BaseADSplashActivity implements ISplashAd.AdInteractionListener {

    private static final String TAG = "SplashScreenActivity";

    /**
     * What codes for MessageHandler: MESSAGE_SET navigates onward, MESSAGE_ASK_THEN_GO runs the
     * permission request, and MESSAGE_START_VIP opens the router's default page.
     */
    private static final int MESSAGE_SET = 1000;

    private static final int MESSAGE_ASK_THEN_GO = 1001;

    private static final int MESSAGE_START_VIP = 1003;

    /**
     * Created and started only on the returning-user branch of startLaunch, when no ad is shown
     * and Tools.isNewUser(2) is false.
     */
    private SplashPresenter launchThread;

    private MessageHandler handler;

    /**
     * Starts empty and is not reassigned in this class; getPermissions hands this array to the
     * permission helper as is.
     */
    private String[] permissions = new String[0];

    private com.sybevik.jianshu.common.permission.PermissionHelper permissionHelper = new com.sybevik.jianshu.common.permission.PermissionHelper(this);

    /**
     * Only incremented inside the denial log message; no decision reads it.
     */
    private int permissionRequestCount = 0;

    /**
     * Read from the KEY_DATA extra in onCreate and passed unchanged to MainActivity.startWithData.
     */
    private String launchData;

    /**
     * Set in onCreate when the last permission denial happened less than 48 hours ago; onCloseAd
     * then launches directly instead of asking for permissions again.
     */
    private boolean needPrivacyCheck = false;

    private PrivacyPolicyIntroDialog privacyDialog;

    private SplashAdVisitor adVisitor;

    /**
     * Slug of the most recently clicked ad; isAdSdkVendor checks it against adVisitor.
     */
    private String clickedAdSlug;

    /**
     * Set only when the activity pauses after a vendor-SDK ad click; onResume then launches right
     * away and onAdTimeOver ignores the timeout.
     */
    private boolean wasPaused = false;

    /**
     * Stored by onAdShow; used for click and skip tracking and for the isCanStartMainActivity
     * check on click.
     */
    private SplashSetting splashSetting;

    /**
     * Static, with a WeakReference to the activity, so queued messages do not keep a destroyed
     * splash screen alive.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<SplashScreenActivity> activityRef;

        public MessageHandler(SplashScreenActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity may already have been collected; in that case the message is dropped
            // instead of causing a NullPointerException.
            if (activityRef.get() == null){
                return;
            }
            switch (msg.what) {
                case MESSAGE_SET:
                    SplashScreenActivity activity = activityRef.get();
                    activity.navigateAfterLaunch();
                    break;
                case MESSAGE_ASK_THEN_GO:
                    activityRef.get().requestPermissions();
                    break;
                case MESSAGE_START_VIP:
                    UrlRouter.openDefaultPage(activityRef.get());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Initialises the ad SDK in the main process only, records showAd, then picks one of three
     * paths. With showAd true (right after consent), it fetches the deeplink and queues navigation
     * at once. For a user matching Tools.isNewUser(2), it navigates directly. Otherwise it hands
     * the launch over to SplashPresenter.
     */
    private void startLaunch(boolean showAd) {
        if (ProcessUtil.mainProcess(AdSdkInitializer.getInstance().getApplication())) {
            AdSdkInitializer.getInstance().init(getApplication());
        }
        // Must be set before requestDeeplink, because requestDeeplink reads adShown back instead
        // of taking a parameter.
        AppLifecycleTracker.getInstance().adShown = showAd;
        if (showAd) {
            requestDeeplink();
            sendLaunchMessage();
        } else if (Tools.isNewUser(2)) {
            sendLaunchMessage();
        } else {
            LogUtil.debug(TAG, "[startLaunch] start");
            launchThread = new SplashPresenter(this);
            launchThread.start();
        }
    }

    /**
     * Returns false only after calling finish, so onCreate stops before creating the handler or
     * the ad visitor. A task-root instance, or an intent that carries KEY_DATA, always continues.
     */
    private boolean shouldContinueLaunch() {
        // 不是任务栈根、没有数据且被带到前台时，直接关闭当前页
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null && intent.getStringExtra("KEY_DATA") == null && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return false;
            }
        }
        return true;
    }

    /**
     * Fetches the deeplink only when the ad path is active and the "is_executed_deeplink"
     * preference is false. On success, it stores the slug in lastActivityName and posts a new
     * empty DeeplinkModel on AppEventBus, so subscribers must read the slug from the tracker
     * rather than from the event.
     */
    private void requestDeeplink() {
        boolean showAd = AppLifecycleTracker.getInstance().adShown;
        boolean isExecuted = SettingsPrefs.getBoolean("is_executed_deeplink", false);
        if (showAd && !isExecuted) {
            HttpClientManager.getApiService().getDeeplink().compose(HttpClientManager.wrapResponse()).subscribe(new BaseResponseObserver<DeeplinkModel>() {
                @Override
                public void onSuccess(DeeplinkModel deeplinkModel) {
                    String slug = deeplinkModel.getSlug();
                    Log.e("SplashScreenActivity", "获取到深链 id = " + slug);
                    AppLifecycleTracker.getInstance().lastActivityName = slug;
                    AppEventBus.getInstance().post(new DeeplinkModel());
                }
            });
        }
    }

    private String[] getPermissions() {
        return permissions;
    }

    /**
     * Creates the dialog and attaches its listener once, so the refuse dialog can reopen this same
     * instance.
     */
    private PrivacyPolicyIntroDialog getPrivacyDialog() {
        if (privacyDialog == null) {
            privacyDialog = new PrivacyPolicyIntroDialog();
            privacyDialog.setOnDialogBtnClickListener(new BaseDialogFragment.OnDialogActionListener() {
                @Override
                public void onConfirmClick() {
                    // The API environment is initialised before initSdks, and the agreement flag
                    // is saved before startLaunch(true), so the next cold start takes the
                    // already-agreed branch in onCreate.
                    HarukiInitApi.INSTANCE.initAPIEnvironment(SplashScreenActivity.this.getApplication());
                    initSdks();
                    SettingsPrefs.setBoolean("is_agree_privacy_policy", true);
                    // Marks a first open with a use count of 0 for code that reads these keys.
                    SettingsPrefs.setBoolean("key_is_new_user_first_open", true);
                    SettingsPrefs.setInt("key_is_new_user_open_count", 0);
                    // 隐私政策点击同意时，再记录第一次安装的时间
                    UnLoginFreeADController.INSTANCE.recordFirstInstallMoment();
                    startLaunch(true);
                }

                @Override
                public void onCancelClick() {
                    // Declining does not close the app here; the refuse dialog offers a way back
                    // to this same consent dialog.
                    showPrivacyRefuseDialog();
                }
            });
        }
        return privacyDialog;
    }

    /**
     * Reached only from the consent confirm button; onCreate covers an already-agreed user with
     * its own initWebViewDataDir and initTracker calls. Crash collection is skipped for debug
     * builds.
     */
    private void initSdks() {
        EventTracker.init(HarukiApplication.getInstance());
        ActivityStack.getInstance().register(HarukiApplication.getInstance());
        AppLifecycleTracker.getInstance().register(HarukiApplication.getInstance());
        // The tracker is registered only after this activity has already started and resumed, so
        // that start and resume are reported to it directly.
        AppLifecycleTracker.getInstance().onActivityStarted(this);
        AppLifecycleTracker.getInstance().onActivityResumed(this);
        // Debug 版本不收集 Crash
        if (!BuildTypeChecker.isDebug()) {
            // 初始化crash收集
            CrashCollector.getInstance().init(HarukiApplication.getInstance());
        }
        com.mic.etoast2.b.a(HarukiApplication.getInstance());
        EventTracker.initAnalytics();
        // The WebView data-directory suffix must be set before any WebView is created in the
        // process, so this runs ahead of the other SDK initialisers.
        initWebViewDataDir();
        initTracker();
        initBackgroundTasks();
        SdkInitializer.init(HarukiApplication.getInstance());
        LanRenInitializer.INSTANCE.initLanRenSDK();
    }

    /**
     * False when there is no visitor, or when the clicked slug does not belong to an SDK vendor.
     */
    private boolean isAdSdkVendor() {
        return adVisitor != null && adVisitor.isSdkVendor(clickedAdSlug);
    }

    @Override
    public void onAdClicked(@Nullable View view, int type, @Nullable String slugPlaceId) {
        LogUtil.debug("LanRen", "【SplashScreenActivity】[onAdClicked]");

        clickedAdSlug = slugPlaceId;
        if (!isAdSdkVendor() && isCanStartMainActivity(splashSetting)) {
            startMainActivityImmediately();
        }
        SplashAdTracker.trackSplashClick(splashSetting);
    }

    @Override
    public void onAdShow(@Nullable View view, int type, @Nullable SplashSetting splashSetting) {
        LogUtil.debug("LanRen", "【SplashScreenActivity】[onAdShow]");
        this.splashSetting = splashSetting;
        if (adVisitor != null) {
            adVisitor.trackAdImpressionEvent(splashSetting);
        }
    }

    /**
     * A logged-in user whose profile needs completing goes once to CompleteUserInfoActivity,
     * guarded by the "complete_info_login" flag. Other logged-in users go to MainActivity with
     * their user and login channel set on the tracker. Logged-out users go to MainActivity, and
     * the login route is posted too when "is_show_register" is true (the default).
     */
    private void navigateAfterLaunch() {
        ActivityUtils.onLeaveSplash(this);
        if (LoginChecker.isLoggedIn()) {
            // 登录用户，当 complete_info_login 的值 == false && needsProfileCompletion == true 时跳转完善信息页
            if (!SettingsPrefs.getBoolean("complete_info_login") &&
                UserSessionManager.getInstance().needsProfileCompletion()) {
                CompleteUserInfoActivity.Companion.start(this);
                // 设置完善信息已经弹出过，以后不再弹出完善信息页
                SettingsPrefs.setBoolean("complete_info_login", true);
            } else {
                MainActivity.startWithData(this, launchData);
                EventTracker.setUser(UserSessionManager.getInstance().getCurrentUser());
                EventTracker.setLoginChannel(this, AppPreferences.getDefaultLoginChannel(this));
            }
        } else {
            boolean isShow = SettingsPrefs.getBoolean("is_show_register", true);
            MainActivity.startWithData(this, launchData);
            if (isShow) {
                BusinessBus.post(this, "login/start_login");
            }
        }

        // Every branch finishes, so the splash screen is not left on the back stack.
        finish();
    }

    /**
     * Goes through the handler rather than calling navigateAfterLaunch directly, so navigation
     * happens after the current callback returns. After onDestroy clears handler, the call does
     * nothing.
     */
    private void sendLaunchMessage() {
        Trace.d("time :" + System.currentTimeMillis());
        if (handler != null) {
            handler.sendEmptyMessage(MESSAGE_SET);
        }
    }

    /**
     * A failure is logged and posted to the exception route with the cause's message, or an empty
     * string if there is none. Startup continues either way.
     */
    private void initTracker() {
        try {
            EventTracker.initWithChannel(ChannelUtil.getChannel());
        } catch (Exception e) {
            e.printStackTrace();
            BusinessBus.post(null, "mainApps/postException2Bugly",
                    new Throwable("神策初始化失败：" + (e.getCause() != null ? e.getCause().getMessage() : "")));
        }
    }


    /**
     * When requestedPermissionList is non-empty and contains write storage, an explanation dialog
     * appears whose cancel continues the launch. Otherwise, when only declined permissions remain,
     * a declined write-storage permission gets a dialog with a retry button, and any other
     * declined set launches straight away. When all permissions are granted, it launches and
     * tracks the grant.
     */
    private void requestPermissions() {
        LogUtil.info(TAG, "requestPermission delayMillis");
        permissionHelper.requestPermissions(getPermissions(), new com.sybevik.jianshu.common.permission.PermissionCallback() {
            @Override
            public void onPermissionDenied(Activity activity, List<String> declinedPermissionList, List<String> requestedPermissionList) {
                // This timestamp is what shouldReshowPrivacy measures against on the next start.
                SettingsPrefs.setLong("open_private", System.currentTimeMillis());
                LogUtil.info(TAG, "onPermissionDefined" + permissionRequestCount++);
                // The storage denial is tracked if it appears in either list.
                if (declinedPermissionList != null && requestedPermissionList != null && (declinedPermissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || requestedPermissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                    EventTracker.trackPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (requestedPermissionList != null && requestedPermissionList.size() > 0) {
                    LogUtil.debug("Splash", "explain:" + GsonUtil.toJson(requestedPermissionList));
                    boolean nextStep = false;
                    if (requestedPermissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        StringBuilder message = buildPermissionMessage(requestedPermissionList.size());
                        showPermissionDialog(message.toString(), nextStep, false);
                    }
                } else if (declinedPermissionList != null && declinedPermissionList.size() > 0) {
                    // With requestedPermissionList empty, nextStep is false, so the dialog's
                    // positive button runs requestPermissions again instead of opening system
                    // settings.
                    boolean nextStep = requestedPermissionList.size() > 0;
                    if (declinedPermissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        StringBuilder message = buildPermissionMessage(declinedPermissionList.size());
                        showPermissionDialogWithSettings(message.toString(), false, nextStep);
                    } else {
                        sendLaunchMessage();
                    }
                }
            }

            @Override
            public void onAllPermissionGranted() {
                LogUtil.info(TAG, "onAllPermissionGranted");
                sendLaunchMessage();
                EventTracker.trackPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
    }

    /**
     * 172800000 ms is 48 hours. Example: denied at time T and reopened at T plus 1 h gives false,
     * so needPrivacyCheck becomes true and the ad close skips the permission request; reopened at
     * T plus 49 h gives true, so permissions are asked again.
     */
    private boolean shouldReshowPrivacy() {
        long lastOpenPrivate = SettingsPrefs.getLong("open_private");
        long now = System.currentTimeMillis();
        if (now - lastOpenPrivate >= 172800000) {
            return true;
        }
        return false;
    }

    /**
     * Cannot be dismissed by back or an outside touch, so the user must either reopen the consent
     * dialog or leave for SimplifiedBaseListActivity, which finishes the splash screen.
     */
    private void showPrivacyRefuseDialog() {
        GroupAttentionDialog dialog = new GroupAttentionDialog(this);
        dialog.setTitleCenterGravity();
        dialog.setDialogTitle(getString(R.string.title_dialog_warm_reminder));
        dialog.setDialogContent(getString(R.string.tips_privacy_policy_remind));
        dialog.setDialogPositiveBtnText("查看隐私政策");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setDialogPositiveBtnClickListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                getPrivacyDialog().show(SplashScreenActivity.this);
                // These are Kotlin Function0 lambdas implemented from Java, so returning null
                // stands for Unit.
                return null;
            }
        });
        dialog.setDialogNegativeBtnText("不同意");
        dialog.setDialogNegativeBtnClickListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                startActivity(new Intent(SplashScreenActivity.this, SimplifiedBaseListActivity.class));
                finish();
                return null;
            }
        });
        dialog.show();
    }

    /**
     * Runs on an RxJava io worker thread, off the main thread. It is called from initSdks and
     * again from every onResume once the user has agreed, so these fetches and reports can run
     * more than once per launch.
     */
    private void initBackgroundTasks() {
        Schedulers.io().createWorker().schedule(new Runnable() {
            @Override
            public void run() {
                LogUtil.info("rtz", "initGroupFuncGrayTestingFlag.....");
                AbConfigManager.getInstance().fetchAbSetting();

                AppConfigManager.getInstance().fetchAppConfig();
                BusinessBus.post(null, "article/checkArticleTemplateUpdate");
                ApiManager.getInstance().reportAppInfo();
                // 初始化推送
                HarukiPushManager.initPush(AppState.getContext(), SplashScreenActivity.this);
                EventUploader.getInstance().logKey(BroadcastActions.APP_START);
            }
        });
    }

    /**
     * Exceptions are swallowed so that WebView setup problems never block the launch.
     */
    private void initWebViewDataDir() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                initWebViewSuffix(HarukiApplication.getInstance());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The default process keeps an empty suffix; any other process uses its own process name.
     * Example: for a process named package plus ":remote", the data directory becomes app_webview_
     * followed by that name. If the lookup returns null, TextUtils.equals fails, TextUtils.isEmpty
     * is true, and the package name is used as the suffix.
     */
    private void initWebViewSuffix(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        try {
            String suffix = "";
            String processName = getCurrentProcessName(context);
            if (!TextUtils.equals(context.getPackageName(), processName)) {//判断不等于默认进程名称
                if (TextUtils.isEmpty(processName)) {
                    processName = context.getPackageName();
                }
                WebView.setDataDirectorySuffix(processName);
                suffix = "_" + processName;
            }

            cleanWebViewLock(context, suffix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds this pid among the running app processes. It returns null when context is null or no
     * entry matches.
     */
    public String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    //android P 多进程 webview 数据目录锁处理
    @TargetApi(Build.VERSION_CODES.P)
    private static void cleanWebViewLock(Context context, String suffix) {
        @SuppressLint("SdCardPath") String lockFileStr = context.getDataDir().getAbsolutePath() + "/app_webview" + suffix + "/webview_data.lock";
        File lockFile = new File(lockFileStr);
        if (lockFile.exists()) {
            try (RandomAccessFile raf = new RandomAccessFile(lockFile, "rw")) {
                FileLock fl = raf.getChannel().tryLock();
                if (fl != null) {
                    fl.close();
                } else {
                    boolean deleteResult = lockFile.delete();
                    ensureFile(lockFile, deleteResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
                boolean result = false;
                if (lockFile.exists()) {
                    result = lockFile.delete();
                }
                ensureFile(lockFile, result);
            }
        }
    }

    @Override
    public void startVip() {
        handler.sendEmptyMessage(MESSAGE_START_VIP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.info(TAG, "onActivityResult");
        // Returning with request code 1441 runs the permission request again.
        if (requestCode == 1441) {
            requestPermissions();
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper needs the results forwarded to it before it can call its PermissionCallback
        // methods.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed so the user cannot leave while the splash flow is deciding
        // where to go.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean isNeedShowSplashAd() {
        return false;
    }

    @Override
    public void startMainActivityImmediately() {
        sendLaunchMessage();
    }

    @Override
    protected boolean isOverrideDefaultTransition() {
        return false;
    }

    /**
     * Putting data in KEY_DATA also lets a non-root instance get past shouldContinueLaunch.
     */
    public static void start(Context context, String data) {
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.putExtra("KEY_DATA", data);
        context.startActivity(intent);
    }

    /**
     * Recreates the file only when the delete succeeded and the file is really gone; failures are
     * only logged.
     */
    private static void ensureFile(File file, boolean deleteResult) {
        try {
            if (deleteResult && !file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (isAdSdkVendor()) {
            wasPaused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wasPaused) {
            startMainActivityImmediately();
            return;
        }
        boolean isAgreePrivacy = SettingsPrefs.getBoolean("is_agree_privacy_policy");
        if (isAgreePrivacy){
            initBackgroundTasks();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!shouldContinueLaunch()) {
            return;
        }
        TraceUtil.beginSection("splash_onCreate");
        launchData = getIntent().getStringExtra("KEY_DATA");
        TrackingReporter.reportLaunch();
        handler = new MessageHandler(this);

        adVisitor = new SplashAdVisitor();
        adVisitor.setReward(false);
        adVisitor.setAdInteractionListener(this);

        boolean isAgreePrivacy = SettingsPrefs.getBoolean("is_agree_privacy_policy");

        LogUtil.debug(TAG, "[onCreate] isAgree: " + isAgreePrivacy);
        if (isAgreePrivacy) {
            initWebViewDataDir();
            initTracker();
            if (!shouldReshowPrivacy()) {
                needPrivacyCheck = true;
            }
            // No deeplink is fetched on this path; a new user launches directly and everyone else
            // goes through SplashPresenter.
            startLaunch(false);
        } else {
            getPrivacyDialog().show(this);
        }
        TraceUtil.endSection();
    }

    /**
     * For a size above 1, the message has a header line plus an A line for storage and a B line
     * for phone state. For a size of 0 or 1, it is a single sentence formatted with the storage
     * reminder.
     */
    private StringBuilder buildPermissionMessage(int size) {
        StringBuilder message = new StringBuilder();
        if (size > 1) {
            message.append(getString(R.string.need_following_permission_to_normal_use));
            message.append("\n");
            message.append("A: ");
            message.append(getString(R.string.write_permission_reminder));
            message.append("\n");
            message.append("B: ");
            message.append(getString(R.string.read_phone_status_reminder));
        } else {
            message.append(getString(R.string.please_enable_target_permission,
                                    getString(R.string.write_permission_reminder)));
        }
        return message;
    }

    /**
     * Has only a cancel action: nextStep true finishes the activity, false continues the launch.
     * showNotReminder adds a checkbox that saves the inverse of its checked state.
     */
    private void showPermissionDialog(String message, final boolean nextStep,
                                      boolean showNotReminder) {
        PermissionDialog.Builder builder = new PermissionDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage(message);
        builder.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (nextStep) {
                    finish();
                    EventTracker.trackEvent("cancel_request_permission_and_finish_activity");
                } else {
                    sendLaunchMessage();
                }
                EventTracker.trackPermissionDialogClick("启动时", "取消");
            }
        });
        if (showNotReminder) {
            builder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppPreferences.setNotReminderShowReadPhone(!isChecked);
                }
            });
        }
        builder.build()
                .show();
    }

    /**
     * Cancel behaves as in showPermissionDialog. The positive button opens the app's permission
     * settings when showNotReminder is true and otherwise asks for the permissions again. Both
     * clicks are tracked.
     */
    private void showPermissionDialogWithSettings(String message, final boolean finish, final boolean showNotReminder) {
        PermissionDialog.Builder builder = new PermissionDialog.Builder(this);
        builder.setMessage(message);

        builder.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finish) {
                    finish();
                    EventTracker.trackEvent("cancel_request_permission_and_finish_activity");
                } else {
                    sendLaunchMessage();
                }
                EventTracker.trackPermissionDialogClick("启动时", "取消");
            }
        });

        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (showNotReminder) {
                    DeviceUiUtils.openPermissionSettings((Context) SplashScreenActivity.this);
                } else {
                    requestPermissions();
                }
                EventTracker.trackPermissionDialogClick("启动时", "去开启");
            }
        });
        builder.build().show();
    }

    @Override
    public void onAdTimeOver() {
        LogUtil.debug("LanRen", "【SplashScreenActivity】[onAdTimeOver]");

        if (wasPaused) {
            return;
        }

        startMainActivityImmediately();
    }

    @Override
    public void onAdSkip() {
        Trace.d("LanRen", "【SplashScreenActivity】[onAdSkip]");
        SplashAdTracker.trackSplashSkip(splashSetting);
        startMainActivityImmediately();
    }

    @Override
    public void onNoAd() {
        LogUtil.debug(TAG, "[onNoAd]");
        handler.sendEmptyMessage(MESSAGE_ASK_THEN_GO);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void showAd() {
        super.showAd();
        setContentView(R.layout.activity_splash_full_screen);
        adVisitor.showAd(this);
    }

    @Override
    public void onCloseAd() {
        super.onCloseAd();
        Trace.d(": onCloseAd : checkPrivate: " + needPrivacyCheck);
        if (needPrivacyCheck) {
            sendLaunchMessage();
        } else {
            handler.sendEmptyMessage(MESSAGE_ASK_THEN_GO);
        }
    }

    @Override
    public void onStartVip() {
        LogUtil.debug("LanRen", "【SplashScreenActivity】[onStartVip]");
        startMainActivityImmediately();
        handler.sendEmptyMessage(MESSAGE_START_VIP);

        EventTracker.event("click_splash_remove_ad").send();
    }
}
