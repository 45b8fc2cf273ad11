/*
 * Tracks one ad-click reward task at a time and decides, when the page returns, whether that click
 * earns a reward. A click records the time and position and schedules a delayed check on a
 * main-thread Handler. A pause soon after the click replaces that check with a delayed result
 * flag, and onPageResume then weighs the flag, the per-position reward map and the click state to
 * pick the success or fail callback. Each outcome, each new click and each destroy resets the task
 * and cancels all three pending runnables.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyLuckyPrize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welvodor.ibreader.luckyprizesdk.lwbyConfig.LuckyPrizeSDKConfigManager;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.CachedNativeAd;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.LuckyPrizeConfig;
import com.welvodor.ibreader.luckyprizesdk.lwbyUtil.ToolsToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 宝箱广告业务-辅助类
 */
public class NewLuckyPrizeRewardManager {

    /** 任务未完成 */
    private static final int LUCKY_PRIZE_RESULT_NONE = 0;
    /** 已完成奖励发放 */
    private static final int ALREADY_REWARD = 1;
    /** 广告落地页浏览完成 */
    private static final int LUCKY_PRIZE_RESULT_LANDING = 1;
    /** 已执行广告APP安装逻辑 */
    private static final int LUCKY_PRIZE_RESULT_APP = 2;
    /** 默认广告位置 */
    private static final int LUCKY_PRIZE_DEFAULT_POSITION = -1;
    /** 默认任务完成处理间隔 */
    public static final int DEFAULT_COMPLETE_WAIT_TIME = 3000;

    /**
     * Bound to the main looper, so every runnable here runs on the UI thread.
     */
    private Handler mHandler;
    /** 当前任务点击时间戳 */
    private long mLuckyPrizeClickTimestamp;
    /** 当前任务页面onPause延迟时间 */
    private long mConfigOnPauseDelay;
    /** 激励广告任务的页面Activity引用 */
    private WeakReference<Activity> mActivity;
    /** 各广告位置是否已获取奖励 */
    private HashMap<Integer, Integer> mAdScanMap;
    /** 是否点击广告 */
    private boolean mClickAd;
    /** 记录当前点击的广告pos */
    private int mAppLoadPos;
    /** 当前激励广告任务的任务完成状态 */
    private int mLuckyPrizeResult;

    /**
     * Set by init; while it is null, outcomes still reset the task but nothing is reported.
     */
    private OnLuckyPrizeRewardCallback mCallback;

    /**
     * Of these codes, this class sends only TASK_SUCCESS and TASK_FAIL.
     */
    public interface LuckyPrizeCode {
        /** 重复领取奖励 */
        int SAME_REWARD = 1001;
        /** 任务执行失败 */
        int TASK_FAIL = 1002;
        /** 任务执行成功 */
        int TASK_SUCCESS = 1003;
    }

    /**
     * 宝箱广告业务-回调
     */
    public interface OnLuckyPrizeRewardCallback {

        /**
         * 宝箱广告真实浏览完毕，可以给奖励
         * @param pos 执行任务的广告位置
         */
        void onLuckyPrizeRewardSuccess(int pos, int code, String msg);

        /**
         * 本次任务未完成
         * @param code 错误码
         * @param msg 错误提示
         */
        void onLuckyPrizeRewardFail(int code, String msg);

    }

    /**
     * Runs 2000 ms plus the configured delay after a click, unless an early pause removed it. It
     * marks the task done and judges it at once, without waiting for a resume.
     */
    private Runnable executeRewardRunnable = new Runnable() {
        @Override
        public void run() {
            mLuckyPrizeResult = ALREADY_REWARD;
            checkLuckyPrizeRewardResult();
        }
    };

    /**
     * Posted by an early pause; it only sets the result, and the next onPageResume gives the
     * verdict.
     */
    private Runnable adScanRunnable = new Runnable() {
        @Override
        public void run() {
            mLuckyPrizeResult = ALREADY_REWARD;
        }
    };

    /**
     * Posted by beginInstallTask; result 2 makes the next check succeed, skipping the click and
     * repeat checks.
     */
    private Runnable adDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            mLuckyPrizeResult = LUCKY_PRIZE_RESULT_APP;
        }
    };

    public interface LuckyPrizeType {
        String COMMON = "COMMON";
        String SINGLE = "SINGLE";
        String DOUBLE = "DOUBLE";
    }

    /**
     * Starts with no clicked position (-1), no result and an empty map, so no position counts as
     * rewarded yet.
     */
    public NewLuckyPrizeRewardManager() {
        mHandler = new Handler(Looper.getMainLooper());
        mAdScanMap = new HashMap<>();
        mAppLoadPos = LUCKY_PRIZE_DEFAULT_POSITION;
        mLuckyPrizeResult = LUCKY_PRIZE_RESULT_NONE;
    }

    /**
     * 根据ad和移除位置更新广告数据的宝箱任务完成状态
     * @param removePos RecyclerView更新的起始移除位置
     * @param itemSize RecyclerView当前item数量
     */
    public void updateAdapterPositionRewardStatus(int removePos, int itemSize) {
        if (itemSize == LUCKY_PRIZE_DEFAULT_POSITION) {
            return;
        }
        try {
            // The entry keyed by itemSize is tried first, and removePos only if that entry is not
            // marked. With map {5:1, 3:1}, removePos 3 and itemSize 5, only 5 becomes 0 and 3
            // stays 1.
            Integer integer = mAdScanMap.get(itemSize);
            if (integer != null && integer == ALREADY_REWARD) {
                mAdScanMap.put(itemSize, LUCKY_PRIZE_RESULT_NONE);
            } else if ((integer = mAdScanMap.get(removePos)) != null) {
                if (integer == ALREADY_REWARD) {
                    mAdScanMap.put(removePos, LUCKY_PRIZE_RESULT_NONE);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void checkLuckyPrizeRewardResult() {
        // An install result comes before everything else, so success is reported even without a
        // click and even for position -1.
        if (mLuckyPrizeResult == LUCKY_PRIZE_RESULT_APP) {
            luckyPrizeSuccess(mAppLoadPos, LuckyPrizeCode.TASK_SUCCESS, "当前任务已完成");
            return;
        }
        // With no recorded click, such as a resume with no task, the state is left untouched.
        if (!mClickAd) {
            return;
        }
        Integer flag = mAdScanMap.get(mAppLoadPos);
        // A position that was already rewarded fails with the repeat toast, even when this task
        // finished.
        if (flag != null && flag == ALREADY_REWARD) {
            showSameRewardTip();
            luckyPrizeFail(LuckyPrizeCode.TASK_FAIL, "点击相同内容没有奖励哦～");
        } else if (mLuckyPrizeResult == LUCKY_PRIZE_RESULT_NONE) {
            showFailTaskTip();
            luckyPrizeFail(LuckyPrizeCode.TASK_FAIL, "奖励失败，认真浏览即可获得加速时长");
        } else {
            if (mAdScanMap != null && mAppLoadPos != LUCKY_PRIZE_DEFAULT_POSITION) {
                // Marking the position makes a later click on it take the repeat branch above.
                mAdScanMap.put(mAppLoadPos, ALREADY_REWARD);
            }
            luckyPrizeSuccess(mAppLoadPos, LuckyPrizeCode.TASK_SUCCESS, "当前任务已完成");
        }
    }

    private int getDelayTime() {
        // The delay comes from the shared SDK config, in whole seconds; a missing config or empty
        // text means no extra delay.
        LuckyPrizeConfig config = LuckyPrizeSDKConfigManager.getInstance().getLuckyPrizeConfig();
        if (config == null) {
            return 0;
        }
        String config1 = config.getLuckyPrizeRewardDelay();
        if (TextUtils.isEmpty(config1)) {
            return 0;
        }
        // For example, "3" gives 3000 ms.
        return (Integer.parseInt(config1)) * 1000;
    }

    public void onNativeAdClick(int adPos, CachedNativeAd ad) {
        // A new click discards any unfinished task and its pending runnables before recording
        // itself.
        resetLuckyPrizeTask();
        recordTimeStamp();
        mAppLoadPos = adPos;
        mClickAd = true;
        // With a setting of "3", the check fires 5000 ms after the click.
        mHandler.postDelayed(executeRewardRunnable,
                getConfigIgnoreOnPauseActionDelay() + getDelayTime());
    }

    /**
     * 页面onResume方法，影响宝箱广告业务获取激励交互方式
     */
    public void onPageResume() {
        // A resume within 500 ms of the click is skipped, so the task is not judged in that first
        // half second.
        if (ignoreCheckTaskDelay()) {
            return;
        }
        checkLuckyPrizeRewardResult();
    }

    /**
     * 该方法执行置空操作
     */
    public void onPageDestroy() {
        resetLuckyPrizeTask();
    }

    /**
     * 当前激励任务页面onPause方法，影响宝箱广告业务获取激励用户交互方式
     */
    public void onPagePause() {
        // 点击广告后短时间内触发onPause
        if (executeOnPauseInRequestInternal()) {
            // A pause within 2000 ms of the click, such as at 800 ms, drops the immediate check
            // and schedules only the result flag, after the configured delay alone.
            mHandler.removeCallbacks(executeRewardRunnable);
            postRewardDelay();
            return;
        }
        // 点击广告-> 跳转后台触发onPause
        long delay = System.currentTimeMillis() - mLuckyPrizeClickTimestamp;
        long limitTime = getConfigIgnoreOnPauseActionDelay();
        // Both limits are 2000 ms, so every delay meets one side of this test and the return is
        // always taken.
        if (delay <= getConfigOnPauseDelay() || delay >= limitTime) {
            return;
        }
        resetLuckyPrizeTask();
    }

    private long getConfigOnPauseDelay() {
        return 2000;
    }

    private long getConfigIgnoreOnPauseActionDelay() {
        return 2000;
    }

    private boolean executeOnPauseInRequestInternal() {
        long now = System.currentTimeMillis();
        long delayTime = now - mLuckyPrizeClickTimestamp;
        // This uses the limit captured at the click. With no click, the timestamp is 0, so the
        // difference is huge and the result is false.
        return delayTime <= mConfigOnPauseDelay;
    }

    private void recordTimeStamp() {
        mLuckyPrizeClickTimestamp = System.currentTimeMillis();
        mConfigOnPauseDelay = getConfigOnPauseDelay();
    }

    private void resetLuckyPrizeTask() {
        mLuckyPrizeResult = LUCKY_PRIZE_RESULT_NONE;
        // A zero timestamp makes both ignoreCheckTaskDelay and the early-pause test false until
        // the next click.
        mLuckyPrizeClickTimestamp = 0L;
        mClickAd = false;
        mAppLoadPos = LUCKY_PRIZE_DEFAULT_POSITION;
        // Removes the reward, scan and install runnables.
        clearAllRunnable();
    }

    private void luckyPrizeSuccess(int pos, int code, String msg) {
        if (mCallback != null) {
            mCallback.onLuckyPrizeRewardSuccess(pos, code, msg);
        }
        // The state is cleared after the callback returns, so each task reports only once.
        resetLuckyPrizeTask();
    }

    private void logTimeShortFail(boolean auto) {
    }

    private void logRepeatFail(boolean auto) {
    }

    private void showFailTaskTip() {
        ToolsToast.showBlackToast("点击并【认真浏览一会儿】才能获得奖励", false);
    }

    private void showSameRewardTip() {
        ToolsToast.showBlackToast("点击相同内容【无法重复领取奖励】", false);
    }

    private void luckyPrizeFail(int code, String msg) {
        if (mCallback != null) {
            mCallback.onLuckyPrizeRewardFail(code, msg);
        }
        resetLuckyPrizeTask();
    }

    private void postRewardDelay() {
        if (mHandler == null) {
            return;
        }
        // Only the configured delay applies here, for example 3000 ms for "3", with no 2000 ms
        // base.
        mHandler.postDelayed(adScanRunnable, getDelayTime());
    }

    /**
     * Held weakly so the manager does not keep the Activity alive; null clears the reference.
     */
    public void setActivity(Activity activity) {
        if (activity == null) {
            mActivity = null;
        } else {
            mActivity = new WeakReference<>(activity);
        }
    }

    /**
     * 设置任务结果回调
     * @param callback 接口回调方法
     */
    public void init(@NonNull OnLuckyPrizeRewardCallback callback) {
        this.mCallback = callback;
    }

    private boolean ignoreCheckTaskDelay() {
        long now = System.currentTimeMillis();
        return mLuckyPrizeClickTimestamp > 0
                && (now - mLuckyPrizeClickTimestamp) <= 500;
    }

    /**
     * Removing a runnable that is not queued does nothing, so this can be called at any time.
     */
    private void clearAllRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(adDownloadRunnable);
            mHandler.removeCallbacks(adScanRunnable);
            mHandler.removeCallbacks(executeRewardRunnable);
        }
    }

    /**
     * After the configured delay the result becomes 2, and the next check reports success for the
     * last clicked position. A new click or a reset before then cancels it.
     */
    public void beginInstallTask(String apkName) {
        mHandler.postDelayed(adDownloadRunnable, getDelayTime());
    }
}
