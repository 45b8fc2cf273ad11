/*
 * Starts an APK update download and refuses a new one while a static flag says one is in flight.
 * The flag is cleared when a download begins, and it is set back either when starting throws or
 * through setUpdateReady. Both public entry points pass through doUpdate with the same directory
 * under the external cache, differing only in the force flag. On Android O and above the download
 * is started through JobSchedulerService, below it through DownloadApkService. installApk hands a
 * path to the installer and logs an event key.
 */
package com.obrovan.wireless;

import android.content.Context;
import android.os.Build;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.UriUtil;
import com.obrovan.wireless.tracker.event.BroadcastActions;
import com.obrovan.wireless.tracker.event.EventUploader;
import com.obrovan.wireless.upgrade.service.DownloadApkService;
import com.obrovan.wireless.upgrade.service.JobSchedulerService;

import java.io.File;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.LogUtil;

public class AppUpdateManager  {



    /**
     * volatile so each thread reads the latest value; true means a new download may start.
     */
    private volatile static boolean updateReady = true;


    public static void startUpdate(Context context,String macDownloadUrl, String sha256) {
        doUpdate(context, macDownloadUrl, getApkDownloadDir(), sha256, false);
    }


    public static void startForceUpdate(Context context, String macDownloadUrl, String sha256) {
        doUpdate(context, macDownloadUrl, getApkDownloadDir(), sha256, true);
    }


    private static void doUpdate(Context context, String url, String dist, String sha256, boolean isForce) {

        // A call made while the flag is false is dropped with only a log line, so the caller gets
        // no error or toast.
        if(!updateReady) {
            LogUtil.logInfo("JASON","AppUpdateManager fined work not finished!");
            return;
        }

        try {
            // Cleared before the service starts so overlapping calls are rejected; the catch block
            // must restore it, or no later update could start.
            updateReady = false;
            // Android O版本以上
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new JobSchedulerService() : new DownloadApkService())
                    .startDownload(context, url, dist, sha256, isForce);
        } catch (Throwable e) {
            // Any Throwable from creating or starting the service re-enables updates, shows a
            // toast pointing the user to the app market, and posts the exception on the business
            // bus.
            updateReady = true;
            SafeToast.showShort(context, "应用更新失败，建议您去应用市场更新！");
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
        }
    }

    public static String getApkDownloadDir() {
        // The cache directory is turned into its path text by string concatenation; the result
        // names a folder, not an APK file.
        return AppContext.getContext().getExternalCacheDir() + File.separator + "newReleaseApk";
    }


    public static void setUpdateReady(Boolean mUpdateReady) {
        updateReady = mUpdateReady;
    }


    public static File getApkFile() {
        // Returns the download directory itself, not a file inside it.
        return new File(AppUpdateManager.getApkDownloadDir());
    }


    public static void installApk(Context context, String path) {
        // Installs first, then logs the start-install event key.
        UriUtil.Companion.installUriPackagesAPK(context, path);
        EventUploader.getInstance().logKey(BroadcastActions.START_INSTALL_NEW_APP_ACTIVITY);
    }
}
