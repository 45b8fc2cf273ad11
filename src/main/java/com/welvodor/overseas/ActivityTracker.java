/*
 * Tracks activities through application lifecycle callbacks once register has been called. Created
 * activities are pushed on a shared stack and removed when they are destroyed. A
 * started-minus-stopped counter decides when the app goes to the background, which sets
 * inBackground and notifies SplashADHelper, and when it comes back. Pausing any activity other
 * than the two splash screens asks LoggerWriter to check its log.
 */
package com.welvodor.overseas;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvodor.overseas.ad.log.logreport.LoggerWriter;
import com.welvodor.overseas.ad.splash.SplashADHelper;

import java.util.Stack;

public class ActivityTracker {
    public static boolean inBackground = false;
    private static int activeActivityCount;
    private static Stack<Activity> activityStack = new Stack<>();


    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityStack.push(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityStack.remove(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            String name = activity.getClass().getSimpleName();
            if(!"SplashAdActivity".equals(name) &&!"SplashScreenActivity".equals(name)){
                LoggerWriter.getInstance().forceCheckLog();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Coming back from zero started activities clears the background flag, unless the
            // first activity started is WelcomeActivity.
            if(activeActivityCount == 0 ){
                if (!"WelcomeActivity".equals(activity.getClass().getSimpleName())) {
                    inBackground = false;
                }
            }
            activeActivityCount++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // An anonymous activity class has an empty simple name, so its stop is not counted.
            if(!TextUtils.isEmpty(activity.getClass().getSimpleName())){
                activeActivityCount--;
            }
            // When the count reaches zero because the stopping activity is finishing, such as the
            // last one closing, the app is not marked as in the background.
            if(activeActivityCount == 0 && !activity.isFinishing()){
                SplashADHelper.getInstance().onBackground();
                inBackground = true;
            }
        }
    };

    public static Stack<Activity> getActivityStack() {
        // Returns the live stack, not a copy.
        return activityStack;
    }

    public static void register(Application application){
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
