/*
 * Tracks the app's activities by receiving every activity lifecycle event once register has been
 * called on the Application. Freshly created screens go into activityList in creation order, and
 * finishing destroys take them out. detailActivities keeps the current run of article detail
 * screens and finishes the oldest when a sixth arrives. Whether a screen is an article detail,
 * login, editor or audio playlist page is asked of BusinessBus by string key. currentActivity
 * follows create, resume and pause, and a finishing pause of the last tracked screen can start
 * MainActivity.
 */
package com.sybevik.jianshu.appstate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.ui.splash.SplashScreenActivity;
import com.obrovan.wireless.tracker.EventTracker;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.CollectionUtils;
import jianshu.foundation.util.LogUtil;

/**
 * 应用内Activity状态记录管理类
 *
 * <p>用于保存当前app内Activity状态,记录当前运行Activity情况
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    /**
     * Set on create and resume and cleared on pause, so it is null between one screen's pause and
     * the next one's resume.
     */
    private Activity currentActivity = null;

    /**
     * Oldest first, backed by a synchronized LinkedList and returned as is by getActivityList, so
     * callers see later pushes and pops.
     */
    private List<Activity> activityList;
    /**
     * Holds only article detail screens created back to back; any fresh non-detail creation
     * empties it.
     */
    private List<Activity> detailActivities;
    /**
     * Only read and released in onActivityDestroyed, and only while logging is enabled.
     */
    private WeakReference<FragmentManager.FragmentLifecycleCallbacks> fragmentCallbacksRef;

    private static ActivityStack instance;

    private ActivityStack() {
        currentActivity = null;
        activityList = Collections.synchronizedList(new LinkedList<Activity>());
        detailActivities = Collections.synchronizedList(new LinkedList<Activity>());
    }

    /**
     * Removal uses Activity's identity equals; an activity not in the list, such as one already
     * dropped by pushDetailActivity, leaves it unchanged.
     */
    private void popActivity(Activity activity) {
        if (activityList == null || activityList.isEmpty() || activity == null) {
            return;
        }
        activityList.remove(activity);
        LogUtil.logVerboseFor(this, "popActivity " + activity.getLocalClassName() + " activityList:size:" + activityList.size());
    }

    private void popDetailActivity(Activity activity) {
        if (detailActivities == null || detailActivities.isEmpty()) {
            return;
        }
        // A null answer from the bus counts as false, so nothing is removed.
        Object result = BusinessBus.post(activity, "article/instanceofArticleDetailActivity");
        if (activity != null && result != null && (boolean) result) {
            detailActivities.remove(activity);
        }
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    private void pushDetailActivity(Activity activity) {
        if (activity == null || detailActivities == null) {
            return;
        }
        Object result = BusinessBus.post(activity, "article/instanceofArticleDetailActivity");
        if (result != null && (boolean) result) {
            //文章详情页过多时结束最早的一个
            if (detailActivities.size() > 4) {
                Activity oldActivity = detailActivities.get(0);
                detailActivities.remove(oldActivity);
               activityList.remove(oldActivity);
                oldActivity.finish();

            }
            detailActivities.add(activity);
        } else {
            // A fresh non-detail screen ends the run, so the cap counts only detail screens opened
            // one after another.
            detailActivities.clear();
        }
    }



    public void register(Application context) {
        // Unregistering first keeps repeated calls from registering this object twice and getting
        // every callback twice.
        context.unregisterActivityLifecycleCallbacks(this);
        context.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A non-null bundle means the activity is being restored, so pushing it again would count
        // it twice.
        if (savedInstanceState == null) {
            // The detail check runs first, so the oldest detail screen is finished before the new
            // screen reaches activityList.
            pushDetailActivity(activity);

            // 不是因为配置改变等原因引发的Activity重建
            pushActivity(activity);
        } else if (activity instanceof MainActivity) {
            // After the process is restored the list starts empty, so a restored MainActivity is
            // counted to keep hasMainActivity true.
            if (activityList != null && activityList.isEmpty()) {
                // 重建MainActivity且栈为空
                pushActivity(activity);
            }
        }
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only a real finish removes the activity; a destroy for a configuration change leaves
        // both lists as they are.
        if (activity.isFinishing()) {
            popActivity(activity);
            popDetailActivity(activity);
        }

        if (LogUtil.isEnabled()) {
            //清空V4LifeCallbacks，防止映像泄漏
            final WeakReference<FragmentManager.FragmentLifecycleCallbacks> fragmentCallbacksRef =
                    this.fragmentCallbacksRef;
            if (fragmentCallbacksRef != null) {
                FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks = fragmentCallbacksRef.get();
                if (fragmentLifecycleCallbacks != null) {
                    releaseFragmentCallbacks(activity, fragmentLifecycleCallbacks);
                }
                // The reference is dropped after one destroy event, so later destroys skip this
                // block.
                this.fragmentCallbacksRef.clear();
                this.fragmentCallbacksRef = null;
            }
            logActivity("onActivityDestroyed", activity);
        }
    }

    private static void releaseFragmentCallbacks(Activity activity, FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks) {
    }

    @Override
    public void onActivityPaused(Activity activity) {

        EventTracker.onPausePage(activity);

        /**
         * 当栈中只有一个Activity的时候
         * 当前的Activity不是启动页面
         * 当前的Activity不是主页面
         */
        if (activity.isFinishing()) {
            Object shouldNotFinish = BusinessBus.post(activity, "login/instanceOfLoginV2Activity");
            Object publishActivity = BusinessBus.post(activity, "editor/instanceOfPublishSuccessActivity");

            // Fires only when this finishing screen is the single tracked one, is neither splash
            // nor main, and both bus answers are a non-null false; MainActivity is then started
            // unless the bus reports an editor screen.
            if (activityList.size() == 1 && !(activity instanceof SplashScreenActivity) && !(activity instanceof MainActivity) && shouldNotFinish != null && !(boolean) shouldNotFinish
                    && publishActivity != null && !(boolean) publishActivity) {
                Object editorActivity = BusinessBus.post(activity, "editor/is_editor_activity", activity);

                if (!(boolean) editorActivity) {
                    MainActivity.start(activity);

                }
            }
        }

        currentActivity = null;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }


    @Override
    public void onActivityResumed(Activity activity) {
        EventTracker.onResumePage(activity);
        currentActivity = activity;
    }



    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Log methods
     */
    private static void logActivity(String scene, Object... args) {
            String msg = scene + ": " + Arrays.toString(args);
    }

    public List<Activity> getActivityList() {
        return activityList;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    //临时方法，供audioplaylistactivity使用，在finish掉前面audioplaylistactivity后重新load新的播放文章，并启动AudioPlaylistActivity
    private void finishAudioPlaylistActivities(Activity activity) {
        // 1.如果新启动的是AudioPlaylistActivity
        // 2.前面的pushActivity已经存在AudioPlaylistActivity
        Object isPlayListActivity = BusinessBus.post(activity, "audio/is_audioplaylist_activity", activity);
        // If the new screen is an audio playlist page, every earlier tracked playlist page is
        // finished; they leave the list later, in onActivityDestroyed.
        if ((boolean)isPlayListActivity) {
            for (Activity tempActivity : activityList) {
                isPlayListActivity = BusinessBus.post(activity, "audio/is_audioplaylist_activity", tempActivity);
                if ((boolean)isPlayListActivity)
                    tempActivity.finish();
            }
        }
    }


    /**
     * 当前父栈中是否含有主页的
     *
     * @return true 查找到MainActivity,否则未查找到
     */
    public boolean hasMainActivity() {
        // A null or empty list gives false without scanning.
        if (CollectionUtils.isCollectionEmpty(activityList))
            return false;

        for (Activity activity : activityList) {
            if (activity instanceof MainActivity) {
                return true;
            }
        }
        return false;
    }

    private void pushActivity(Activity activity) {
        if (activity == null || activityList == null) {
            return;
        }
        // Must run before add, or the new playlist screen would be in the list and finish itself.
        finishAudioPlaylistActivities(activity);

        activityList.add(activity);
        LogUtil.logVerboseFor(this, "pushActivity " + activity.getLocalClassName() + " activityList:size:" + activityList.size());
    }

}
