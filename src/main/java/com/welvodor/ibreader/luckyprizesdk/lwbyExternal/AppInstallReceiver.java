package com.welvodor.ibreader.luckyprizesdk.lwbyExternal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.sybevik.jianshu.common.util.ActivityLifecycleAdapter;

/**
 * Tells when an app is installed, with its package name.
 */
public class AppInstallReceiver extends BroadcastReceiver {

    public interface OnReceiveAppInstallCallback {
        void onReceiveAppInstall(String packageName);
    }

    private final OnReceiveAppInstallCallback callback;

    private AppInstallReceiver(OnReceiveAppInstallCallback callback) {
        this.callback = callback;
    }

    public static void register(Activity activity, OnReceiveAppInstallCallback callback) {
        if (activity == null || callback == null) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        final Activity owner = activity;
        final Context appContext = activity.getApplicationContext();
        final AppInstallReceiver receiver = new AppInstallReceiver(callback);
        appContext.registerReceiver(receiver, filter);
        owner.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == owner) {
                    appContext.unregisterReceiver(receiver);
                    owner.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            callback.onReceiveAppInstall(data.getSchemeSpecificPart());
        }
    }
}
