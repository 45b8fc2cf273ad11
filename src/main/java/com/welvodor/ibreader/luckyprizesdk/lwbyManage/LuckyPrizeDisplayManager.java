/*
 * Shows the lucky prize list or the single prize dialog on a given activity, and reports the
 * outcome through LuckyPrizeTaskCallback. The list path runs two checks in a fixed order: the ad
 * check in LuckyPrizeAdManager, then the config check in LuckyPrizeSDKConfigManager, which is
 * started only from the ad check's success callback. The list fragment is shown, and success
 * reported, only when both checks pass. A failure from either check is forwarded to
 * onDisplayLuckyPrizeFail. The manager keeps no state beyond its shared instance.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyManage;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.welvodor.ibreader.luckyprizesdk.lwbyConfig.LuckyPrizeSDKConfigManager;
import com.welvodor.ibreader.luckyprizesdk.lwbyLuckyPrize.NewLuckyPrizeFragment;
import com.welvodor.ibreader.luckyprizesdk.lwbyLuckyPrize.NewSingleLuckyPrizeFragment;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdResult;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.DisplayResult;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.ExchangeResult;

public class LuckyPrizeDisplayManager {
    //全局单例
    private static LuckyPrizeDisplayManager sInstance;

    /**
     * Creates the shared instance on first use. The second null check inside the lock stops two
     * threads that both passed the first check from each creating an instance.
     */
    public static LuckyPrizeDisplayManager getInstance() {
        if (sInstance == null) {
            synchronized (LuckyPrizeDisplayManager.class) {
                if (sInstance == null) {
                    sInstance = new LuckyPrizeDisplayManager();
                }
            }
        }
        return sInstance;
    }


    //任务回调(广告行为、兑换行为、展示结果)
    public interface LuckyPrizeTaskCallback {
        //广告行为
        void onLuckyPrizeAdClick(AdResult adResult);//广告点击回调
        void onLuckyPrizeAdExposure(AdResult adResult);//广告曝光回调
        //兑换结果
        void onLuckyPrizeExchangeResult(ExchangeResult exchangeResult);
        //展示结果
        void onDisplayLuckyPrizeSuccess();//展示成功
        void onDisplayLuckyPrizeFail(DisplayResult displayResult);//展示失败
    }

    /**
     * 展示LuckyPrize积分墙（列表）
     */
    public void displayLuckyPrizeList(Activity activity, LuckyPrizeTaskCallback callback) {
        try {
            // Nesting orders the checks: the config check is requested only after the ad check
            // succeeds, so a failed ad check reports its own DisplayResult and the config is never
            // consulted.
            LuckyPrizeAdManager.getInstance().luckyPrizeAdListEnable(new LuckyPrizeAdManager.ConfigAdStatusCallback() {
                @Override
                public void onCheckConfigAdSuccess() {
                    LuckyPrizeSDKConfigManager.getInstance().luckyPrizeListDisplay(new LuckyPrizeSDKConfigManager.ConfigStatusCallback() {
                        @Override
                        public void onCheckConfigFail(DisplayResult displayResult) {
                            // The callback may be null; every callback call here is guarded, so a
                            // null callback only means the caller learns nothing.
                            if(callback != null){
                                callback.onDisplayLuckyPrizeFail(displayResult);
                            }
                        }
                        @Override
                        public void onCheckConfigSuccess() {
                            //展示
                            NewLuckyPrizeFragment.getInstance(callback).show(((FragmentActivity) activity).getSupportFragmentManager(), "");
                            //展示成功回调
                            if(callback != null){
                                // Success is reported right after show() is called on the
                                // fragment. The same callback, possibly null, was handed to the
                                // fragment to receive later ad and exchange events.
                                callback.onDisplayLuckyPrizeSuccess();
                            }
                        }
                    });

                }

                @Override
                public void onCheckConfigAdFail(DisplayResult adDisplayResult) {
                    if (callback != null) {
                        callback.onDisplayLuckyPrizeFail(adDisplayResult);
                    }
                }
            });
        } catch (Throwable e) {
            // Covers only what is thrown before luckyPrizeAdListEnable returns on this thread; the
            // error is printed and the callback is not told.
            e.printStackTrace();
        }
    }

    /**
     * 展示LuckyPrize激励弹窗
     */
    public void displayLuckyPrizeSingle(Activity activity) {
        try {
            // The activity must be a FragmentActivity. Any other activity makes the cast throw
            // ClassCastException, which the catch prints, so nothing is shown and the caller gets
            // no signal.
            NewSingleLuckyPrizeFragment.getInstance().show(((FragmentActivity) activity).getSupportFragmentManager(), "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
