/*
 * Handles app-update actions by action string: a silent check at launch, a check from the settings
 * page (sync, or async with a result listener), and an upgrade prompt whose confirm button runs
 * the launch check behind a progress dialog. Both checks fetch release info through
 * CommentApi.fetchAppRelease and swap in DebugUpdateConfig.getDebugRelease() when
 * DebugUpdateConfig.enabled is set. They compare ReleaseVersion objects built from the device and
 * the release, then show a NewReleaseDialog in install mode when the downloaded APK's SHA-256
 * matches the release, otherwise in download mode. The launch path also respects a remind
 * preference and deletes an outdated or mismatched APK, while the settings path shows a toast when
 * nothing is newer.
 */
package com.sybevik.jianshu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.sybevik.jianshu.appupdate.R;
import com.sybevik.jianshu.common.base.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.widget.dialog.LargeProgressDialog;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.AppReleaseInfo;
import com.sybevik.jianshu.download.debug.DebugUpdateConfig;
import com.obrovan.jshulib.Analytics;
import com.obrovan.wireless.AppUpdateManager;
import com.obrovan.wireless.upgrade.NewReleaseDialog;
import com.obrovan.wireless.upgrade.ReleaseVersion;

import java.io.File;

import jianshu.foundation.AppContext;
import jianshu.foundation.bus.BusAcceptor;
import jianshu.foundation.util.DeviceUtil;
import jianshu.foundation.util.FileHashUtils;
import jianshu.foundation.util.PreferenceUtils;

public class AppUpdateBusAcceptor extends BusAcceptor {

    public AppUpdateBusAcceptor(String host) {
        super(host);
    }

    @Override
    public Object doBusinessJob(Context context, String action, Object... param) {
        if (!TextUtils.isEmpty(action)) {
            // Action names match ignoring case; a null or empty action skips every branch and
            // falls through to return null.
            if ("appUpdate/checkAppVersionWhenAppLaunch".equalsIgnoreCase(action)) {
                //首页检测升级
                checkAppUpdateInHomePage(context);
            } else if ("appUpdate/upgradeAppVersion".equalsIgnoreCase(action)) {
                // upgradeAppVersion reads string resources from the context, so a null context
                // skips it; any exception it throws is caught and dropped.
                if (context != null) {
                    try {
                        upgradeAppVersion(context);
                    } catch (Exception e) {
                    }
                }
            } else if ("appUpdate/checkSettingUpdate".equalsIgnoreCase(action)) {
                //设置页，检测升级
                checkAppUpdateInSettingPage(context, true, null);
            }
        }
        // The sync entry point always returns null, so outcomes reach the user only through
        // dialogs, toasts and analytics.
        return null;
    }

    @Override
    public Object doURLJob(Context context, String url) {
        return null;
    }

    @Override
    public void doAsyncBusinessJob(Context context, String action, ResultListener listener, Object... param) {
        // param[0] must be a Boolean: true behaves like the sync settings action, false suppresses
        // all UI and only reports an available update to the listener; an empty array or a null
        // first element throws here.
        if ("appUpdate/checkSettingUpdate".equalsIgnoreCase(action)) {
            //设置页，检测升级
            checkAppUpdateInSettingPage(context, (Boolean) param[0], listener);
        }
    }

    @Override
    public void doAsyncURLJob(Context context, String url, ResultListener listener) {

    }

    /**
     * 设置中检测版本更新。弹出窗口。
     * @param isFromSettingPage    是否是设置中检测版本更新
     */
    private void checkAppUpdateInSettingPage(final Context context, final boolean isFromSettingPage, final ResultListener resultListener) {
        // Result handling runs in the callback, so this method returns before any dialog or toast
        // appears.
        CommentApi.fetchAppRelease(new SimpleCallback<AppReleaseInfo>() {
            @Override
            public void onSuccess(AppReleaseInfo remoteRelease) {
                onSettingReleaseInfo(remoteRelease);
            }

            public void onSettingReleaseInfo(final AppReleaseInfo remoteReleaseInfo) {
                // With the debug switch on, the server response is ignored entirely, so a debug
                // release can drive the dialog even when the fetch returned nothing.
                final AppReleaseInfo releaseInfo = DebugUpdateConfig.enabled ? DebugUpdateConfig.getDebugRelease() : remoteReleaseInfo;
                if(null == releaseInfo){
                    return;
                }
                ReleaseVersion localAppVersion = ReleaseVersion.create(DeviceUtil.getVersionName(), DeviceUtil.getVersionCode());
                ReleaseVersion remoteAppVersion = ReleaseVersion.create(releaseInfo.version, releaseInfo.build);
                // The dialog branches cast context to Activity, so the settings path needs an
                // Activity context whenever this check is true.
                if (localAppVersion.isNewerThan(remoteAppVersion, releaseInfo.notify_build_change)) {
                    if(isFromSettingPage) {
                        // The APK at AppUpdateManager.getApkFile() is checked against the release
                        // hash: a match opens the dialog in install mode (true), and a miss opens
                        // it in download mode (false) without deleting the file.
                        if (isSHA256Ok(AppUpdateManager.getApkFile(), releaseInfo.sha256)) {
                            //弹安装框
                            NewReleaseDialog.create((Activity) context, releaseInfo, true).show();
                            // The analytics "type" value is the localized label of the dialog's
                            // main button, so it differs by device language.
                            Analytics.track(context, "trace_event_app_update_dialog_display", Analytics.key("type"), Analytics.value(context.getString(R.string.install_immediately)));
                        } else {
                            //弹下载框
                            NewReleaseDialog.create((Activity) context, releaseInfo, false).show();
                            Analytics.track(context, "trace_event_app_update_dialog_display", Analytics.key("type"), Analytics.value(context.getString(R.string.download_immediately)));
                        }
                    }else{
                        // In the silent async case the listener receives code "1001" with the
                        // release's version name, and no dialog is shown.
                        if(resultListener != null){
                            resultListener.onResult("1001", releaseInfo.version);
                        }
                    }
                } else {
                    // When no update is found, the toast appears only for the settings-page call;
                    // the silent async caller gets no listener result.
                    if(isFromSettingPage) {
                        ToastUtils.show(context, "当前已是最新版本", Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onFailure(int responseCode, String msg) {
                // Fetch failures reach SimpleCallback's default handling only for settings-page
                // calls; silent checks ignore them.
                if(isFromSettingPage) {
                    super.onFailure(responseCode, msg);
                }
            }
        });
    }

    /**
     * 升级App版本
     */
    private void upgradeAppVersion(final Context context) {
        // Strings are resolved up front so the Runnable below only captures finished values;
        // context must be non-null, which the caller checks.
        final String finalErrorMessage = context.getString(R.string.api_deprecated_tips);
        final  String title = context.getString(R.string.dialog_title_api_deprecated);
        final String cancel = context.getString(R.string.cancel);
        final String upgradeNow = context.getString(R.string.upgrade_now);

        // With a non-Activity context, no dialog is shown and the call has no effect.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConfirmDialog.show(context,
                            title,
                            finalErrorMessage,
                            upgradeNow,
                            cancel,
                            true,
                            new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // Confirming runs the same check as app launch, including the
                                    // remind preference, but with a progress dialog.
                                    checkUpdate(context);
                                }
                            },
                            new ConfirmDialog.OnCancelListener() {
                                @Override
                                public void onCancel() {

                                }
                            }
                    );
                }
            });
        }
    }

    private void checkUpdate(Context context) {
        // The toast uses the application context from AppContext rather than the passed context.
        ToastUtils.show(AppContext.get(), R.string.check_update, Toast.LENGTH_SHORT);
        LargeProgressDialog progressDialog = new LargeProgressDialog(context, true, null);
        progressDialog.show();
        // The progress dialog is handed to check so that its callback's onCompleted can dismiss it
        // once the request finishes.
        check(context, progressDialog);
    }

    /**
     * 首页检测版本更新(自动检测)
     */
    private void checkAppUpdateInHomePage(Context context){
        // Passing null means no progress dialog, so onCompleted has nothing to dismiss.
        check(context, null);
    }

    /**
     * 检测是否需要Release版本更新
     * @param progressDialog  检测结束后关闭的进度框，可为null
     */
    private void check(final Context context,final LargeProgressDialog progressDialog) {
        CommentApi.fetchAppRelease(new SimpleCallback<AppReleaseInfo>() {
            @Override
            public void onSuccess(AppReleaseInfo remoteRelease) {
                onReleaseInfo(remoteRelease);
            }

            public void onReleaseInfo(final AppReleaseInfo remoteReleaseInfo) {
                final AppReleaseInfo releaseInfo = DebugUpdateConfig.enabled ? DebugUpdateConfig.getDebugRelease() : remoteReleaseInfo;
                if (releaseInfo == null) {
                    return;
                }
                ReleaseVersion localAppVersion = ReleaseVersion.create(DeviceUtil.getVersionName(), DeviceUtil.getVersionCode());
                ReleaseVersion remoteAppVersion = ReleaseVersion.create(releaseInfo.version, releaseInfo.build);
                // Reads the same local APK path that the settings path hashes.
                File file = AppUpdateManager.getApkFile();
                if (localAppVersion.isNewerThan(remoteAppVersion, releaseInfo.notify_build_change)) {
                    // When the user opted out of reminders for this exact build, nothing is shown
                    // and the existing APK is left alone.
                    boolean shouldRemindUser = shouldRemindUserNewReleaseVersion(context, releaseInfo.build);
                    if (shouldRemindUser) {
                        // With no downloaded APK, the download-mode dialog is shown; an existing
                        // file is hashed first.
                        if (!file.exists()) {
                            //弹下载框
                            NewReleaseDialog.create((Activity) context, releaseInfo, false).show();
                            Analytics.track(context, "trace_event_app_update_dialog_display", Analytics.key("type"), Analytics.value(context.getString(R.string.download_immediately)));
                        } else {
                            if (isSHA256Ok(file, releaseInfo.sha256)) {
                                //弹安装框
                                NewReleaseDialog.create((Activity) context, releaseInfo, true).show();
                                Analytics.track(context, "trace_event_app_update_dialog_display", Analytics.key("type"), Analytics.value(context.getString(R.string.install_immediately)));
                            } else {
                                // A hash mismatch deletes the APK and shows nothing, so the next
                                // check finds no file and offers the download dialog.
                                file.delete();
                            }
                        }
                    }
                } else {
                    //删除前一个版本
                    if (file.exists()) {
                        // When no update is indicated, a leftover APK from an earlier release is
                        // removed.
                        file.delete();
                    }
                }
            }

            @Override
            public void onFailure(int responseCode, String msg) {
            }

            @Override
            public void onCompleted() {
                // This runs after success or failure alike, so the progress dialog from
                // checkUpdate is always closed.
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 提示用户是否需要升级版本
     */
    public boolean shouldRemindUserNewReleaseVersion(Context context, long updateVersion) {
        // True when the remind flag is on (default true) or the stored build code differs.
        // Example: flag false, stored 120, build 121 gives true; stored 121 gives false.
        return PreferenceUtils.getBoolean(context, "key_remind_user_new_release", true)
                || updateVersion != PreferenceUtils.getLong(context, "KEY_REMIND_NEW_RELEASE_VERSION_CODE");
    }

    /**
     * 验证升级包的正确性
     */
    private boolean isSHA256Ok(File file, String sha256) {
        // Despite its name, the variable holds the hash computed from the local file; a null hash
        // or any difference from the release's string, including letter case, yields false.
        String sha256FromServer = FileHashUtils.getSha256(file);
        return sha256FromServer != null && sha256FromServer.equals(sha256);
    }
}
