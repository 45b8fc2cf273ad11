/*
 * Counts started and resumed activities to tell when the whole app moves between foreground and
 * background, and posts bus events at those moments. One shared instance is registered on the
 * Application. onActivityStarted and onActivityStopped move the visible count and flip AppState's
 * background flag at its edges, while the resumed count backs isAnyActivityResumed. A flag set
 * when the article detail screen pauses lets the main screen request one interstitial ad on
 * return.
 */
package com.sybevik.jianshu.core.user;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import jianshu.foundation.AppState;
import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.TraceLog;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public boolean adShown = false;
    public boolean adPending;
    public String lastActivityName = "";

    private static final AppLifecycleTracker instance = new AppLifecycleTracker();

    /**
     * Epoch milliseconds of the first start in the current foreground session; 0 means no session
     * is running.
     */
    private long startTime = 0;

    /**
     * Started minus stopped activities; only when it reaches 0 is the app treated as backgrounded.
     */
    private int visibleActivityCount = 0;
    private int resumedActivityCount = 0;

    /**
     * Set when the article detail activity pauses and read when the main activity resumes.
     */
    private boolean articleDetailVisible = false;

    public static AppLifecycleTracker getInstance() {
        return instance;
    }

    private AppLifecycleTracker() {
    }

    public void register(Application application) {
        // Unregistering first means calling register twice still adds one callback, so no event is
        // counted twice.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    public boolean isAnyActivityResumed(){
        return resumedActivityCount>0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        visibleActivityCount++;
        String name = activity.getComponentName().getClassName();
        TraceLog.traceWithTag("Lifecycle", " visibleActivityCount: " + visibleActivityCount + " & " + name);
        if (visibleActivityCount <= 0) {
            visibleActivityCount = 1;
        }
        // Only the first start of a session stamps the time; starts while other activities are
        // visible keep it.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        // The foreground event fires once per return, because the flag is cleared right after
        // posting.
        if (AppState.isBackground()) {
            //在此处切换到前台
            BusinessBus.post(activity, "mainApps/appBackForeground");
            AppState.setBackground(false);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivityCount++;
        String name = activity.getComponentName().getClassName();
        TraceLog.traceDefault("  visibleActivityCount: " + visibleActivityCount + " & " + name + " mArticleDetailActivity: " + articleDetailVisible);
        // Cases match fully qualified class names, so renaming one of these activities silently
        // drops its case.
        switch (name) {
            //显示开屏广告
            case "com.sybevik.jianshu.ui.splash.SplashScreenActivity":
                BusinessBus.post(activity, "mainApps/InterstitialAdType");
                break;
            //文章详情
            case "com.obrovan.wireless.articleV2.X5ArticleDetailActivity":
                // Resuming the detail screen again clears the flag, so a pause that ends back on
                // detail never triggers the ad.
                articleDetailVisible = false;
                break;
            //首页
            case "com.sybevik.jianshu.MainActivity":
                // Example: detail pauses, flag true; main resumes, one ad request is posted and
                // the flag cleared; a later main resume posts nothing.
                if (articleDetailVisible) {
                    articleDetailVisible = false;
                    //显示插屏广告
                    BusinessBus.post(activity, "mainApps/articleInterstitialAd");
                }
                break;
        }
        TraceLog.traceDefault("  visibleActivityCount: " + visibleActivityCount + " & " + name + "mArticleDetailActivity:" + articleDetailVisible);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        String name = activity.getComponentName().getClassName();
        resumedActivityCount--;
        if (name.equals("com.obrovan.wireless.articleV2.X5ArticleDetailActivity")) {
            articleDetailVisible = true;
        }
        TraceLog.traceDefault("  visibleActivityCount: " + visibleActivityCount + " & " + name + " mArticleDetailActivity:" + articleDetailVisible);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        visibleActivityCount--;
        String name = activity.getComponentName().getClassName();
        TraceLog.traceWithTag("Lifecycle", " visibleActivityCount: " + visibleActivityCount + " & " + name);
        //当前Activity为最后一个,切换到后台
        if (visibleActivityCount < 0) {
            visibleActivityCount = 0;
        }
        if (visibleActivityCount == 0) {
            // 应用进入后台
            AppState.setBackground(true);
            BusinessBus.post(activity, "mainApps/appEnterBackground");
            // Cleared so the next start records a fresh session time.
            startTime = 0;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public long getStartTime() {
        return startTime;
    }
}
