/*
 * Runs start-up work for a host activity and tears down the shared location manager through
 * destroy2. Each runLaunchTasks call resets the state flags and clears the trace data, but only
 * the first call schedules the delayed work. That work starts after 500 ms: it asks for a location
 * fix, and when the fix arrives it stores it and uploads an app-open event. It also records a
 * login event for a signed-in user, binds a debug view in debug builds and trims the cache.
 */
package com.sybevik.jianshu;

import android.app.Activity;

import com.amap.api.location.AMapLocation;
import com.sybevik.jianshu.appstate.CacheManager;
import com.sybevik.jianshu.appstate.StateFlag;
import com.sybevik.jianshu.common.util.AnalysisTrace;
import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.core.utils.JshuLocationManager;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.core.utils.SingleLocationListener;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.QianEventReporter;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.debug.BuildTypeChecker;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ThreadUtil;

public class AppLaunchHelper {
    private Activity activity;
    /**
     * True from construction until the first runLaunchTasks call, so the delayed block runs at
     * most once for each helper instance.
     */
    private boolean launchPending;

    public AppLaunchHelper(Activity activity) {
        this.activity = activity;
        this.launchPending = true;
    }

    /**
     * Destroys the singleton location manager that the delayed launch task started.
     */
    public void destroy2(){
        JshuLocationManager.Companion.getInstance().destroy();
    }

    public void onStart(){

    }

    public void onResume(){

    }

    public void onPause(){

    }

    public void runLaunchTasks() {
        // Set the state to 1 and then signal 0 on every call, even repeat calls that skip the
        // delayed work below.
        StateFlag.getInstance().setState(1);
        StateFlag.getInstance().onStateChanged(0);

        AnalysisTrace.Companion.getInstance().clear();
        if (this.launchPending) {
            this.launchPending = false;

            // Everything in the runnable waits 500 ms after the first call, so none of it has
            // happened when runLaunchTasks returns.
            ThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    JshuLocationManager.Companion.getInstance().start(new SingleLocationListener() {
                        @Override
                        public void onLocationComplete(AMapLocation location) {
                            // Only logs the coordinates when a fix exists; a null location still
                            // goes to updateLocation and the open-app event is still uploaded.
                            if (location != null) {
                                LogUtil.logInfo("app_launch_event", "lat:"+location.getLatitude()+" lng:"+location.getLongitude());
                            }
                            JshuLocationManager.Companion.getInstance().updateLocation(location);

                            QianEventReporter.upload(QianEventReporter.QianEventBuilder.openApp("LAUNCH"));

                        }
                    });

                    if (LoginChecker.isLoggedIn()) {
                        EventTracker.trackDefaultLoginMainActivity(activity,AppPreferences.getDefaultLoginChannel(activity));

                    }
                    if (BuildTypeChecker.isDebug())
                        BusinessBus.post(activity, "debug/bindFloatDebugView");

                    CacheManager.getInstance().trimOversizedCache();
                }
            }, 500L);
        }
    }

}
