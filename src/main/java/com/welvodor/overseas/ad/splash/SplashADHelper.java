/*
 * Decides when a splash ad may be shown and loads the ad for position 1, passing results on to an
 * ISplashResultCallback. onBackground records when the app left the foreground. onForeground
 * compares the time since then with a delay read from preferences and sets isLoadHotAd when enough
 * time has passed. loadSplashAd uses the position-1 configuration already held in memory, or first
 * fetches it over HTTP and saves the position-1 entry to preferences before requesting the ad. The
 * shared singleton keeps the background timestamp between these calls.
 */
package com.welvodor.overseas.ad.splash;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.welvodor.overseas.ad.BKAdDataManager;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.request.AdMainHttp;
import com.welvodor.overseas.ad.request.RequestListener;
import com.welvodor.overseas.ad.thread.ThreadPoolUtils;
import com.welvodor.overseas.ad.util.ToolsGsonCommon;

import java.util.List;

import jianshu.foundation.util.SettingsPrefs;

public class SplashADHelper {

    /**
     * Created lazily by getInstance and shared by every caller, so the background timestamp
     * survives from onBackground to onForeground.
     */
    private static SplashADHelper sSplashADHelper;

    /**
     * Background timestamp in epoch milliseconds. It stays 0 until onBackground runs, and a 0
     * makes displaySplashAd refuse.
     */
    private long mTimeMillis;
    /**
     * Set to true by onForeground when the hot-start check passes. Nothing in this class resets it
     * to false.
     */
    public boolean isLoadHotAd = false;

    private SplashADHelper() {
    }

    /**
     * 热启动校验当前是否满足条件 展示开屏页面
     */
    private boolean displaySplashAd() {

        int foregroundSplashAdDelay = getForegroundSplashAdDelay();

        long currentTimeMillis = System.currentTimeMillis();
        long timeMillisDiff = currentTimeMillis - mTimeMillis;
        boolean isMeetTimeBetween = timeMillisDiff >= foregroundSplashAdDelay;
        boolean isRequestAd = false;

        // Both conditions must hold. With a delay of 30000 ms, returning 45000 ms after
        // backgrounding passes and returning after 10000 ms fails. A zero timestamp (never
        // backgrounded) fails however much time has passed.
        if ((mTimeMillis > 0) && isMeetTimeBetween) {
            //满足请求广告的条件
            isRequestAd = true;
            Trace.d("ad_ad_lm", "hot_splash 满足条件 展示开屏");

        } else {

            Trace.d("ad_ad_lm", "hot_splash 不满足条件 展示开屏 mTimeMillis：" + mTimeMillis + "," +
                    "满足时间间隔：" + isMeetTimeBetween + " & foregroundSplashAdDelay： " + foregroundSplashAdDelay);

        }
        return isRequestAd;

    }

    /**
     * Double-checked locking. The outer null test skips the lock once the instance exists. The
     * inner test stops two threads that both saw null from each building an instance.
     */
    public static SplashADHelper getInstance() {
        if (sSplashADHelper == null) {
            synchronized (SplashADHelper.class) {
                if (sSplashADHelper == null) {
                    sSplashADHelper = new SplashADHelper();
                }
            }
        }
        return sSplashADHelper;
    }

    /**
     * 是否请求广告
     */
    public boolean isRequestAd() {
        // Always returns false, so onForeground never returns early here and always goes on to the
        // timing check.
        return false;
    }

    /**
     * 请求开屏广告数据
     */
    private void requestLoadAd(int adPos, Activity activity, ViewGroup mAdContainer, ISplashResultCallback iSplashResultCallback) {
        // Wraps the caller's callback so each event is logged and then forwarded. A null callback
        // means events are only logged.
        SplashAdFetch.getInstance().fetchSplashNativeAd(adPos, activity, mAdContainer, new SplashAdFetch.FetchAdResultCallback() {
            @Override
            public void fetchAdError(int errorCode, String message, @Nullable AdInfoBean.AdPosItem adPosItemLevel) {
                if (iSplashResultCallback != null) {
                    iSplashResultCallback.fetchAdError(errorCode, message, adPosItemLevel);
                }
            }

            @Override
            public void onAdClose() {
                Trace.d("  onAdClose : " + "展示关闭");
                if (iSplashResultCallback != null) {
                    iSplashResultCallback.onAdClose();
                }
            }

            @Override
            public void onAdShow() {
                Trace.d("  onAdShow : " + "展示开屏");
                if (iSplashResultCallback != null) {
                    iSplashResultCallback.onAdShow();
                }
            }
        });
    }

    private void saveSplashAdData(AdInfoBean adInfoBean) {

        //保存冷启动开屏配置到本地
        ThreadPoolUtils.getInstance().getIOExecuter().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the IO executor, so the write happens after this method has returned. A
                // null or empty list writes nothing and keeps any value cached earlier.
                List<AdInfoBean.AdInfoWrapper> adInfoList = adInfoBean.getAdInfoList();
                if (null != adInfoList && !adInfoList.isEmpty()) {
                    for (AdInfoBean.AdInfoWrapper item : adInfoList) {
                        if (item == null) {
                            continue;
                        }
                        // Only the cold-start position 1 entry is kept. If several items have
                        // position 1, the last one overwrites the others under the same key.
                        if (item.getAdPos() == 1) {

                            //保存冷启动配置信息
                            SettingsPrefs.setString2("KEY_SPLASH_COLD_AD_POS_DATA", ToolsGsonCommon.GsonString(item));
                        }

                    }
                }
            }
        });

    }

    public int getForegroundSplashAdDelay() {

        // The stored value is in seconds and is scaled to milliseconds on return; for example, 30
        // becomes 30000.
        long hotTime = SettingsPrefs.getLong3("KEY_AD_CONFIG_HOT_START_MILLI");

        Trace.d("ad_ad_lm", "hot_splash hotTime: " + hotTime);

        return (int) (hotTime * 1000L);
    }

    public AdInfoBean.AdInfoWrapper getSplashAdData(int adPos) {

        // Position 1 prefers the preference cache written by saveSplashAdData. An empty or missing
        // string falls through to the in-memory lookup at the end.
        if (adPos == 1) {
            //读取本地缓存的冷启动配置信息
            String string = SettingsPrefs.getString3("KEY_SPLASH_COLD_AD_POS_DATA", null);
            if (!TextUtils.isEmpty(string)) {
                // setAdPosItemLevel is applied to the parsed copy before it is returned. A parse
                // that yields null returns null without consulting the data manager.
                AdInfoBean.AdInfoWrapper adInfoWrapper = ToolsGsonCommon.GsonToBean(string, AdInfoBean.AdInfoWrapper.class);
                if (adInfoWrapper != null) {
                    adInfoWrapper.setAdPosItemLevel();
                }
                return adInfoWrapper;
            }
        } else if (adPos == 48) {
            //热启动广告位 adPos=48
            return BKAdDataManager.getInstance().getAdInfoWrapper(adPos);
        }

        // Position 48 and every other position end up with this same in-memory lookup.
        return BKAdDataManager.getInstance().getAdInfoWrapper(adPos);
    }

    /**
     * 准备开屏广告数据
     * adPos  1
     */
    public void loadSplashAd(Activity activity, ViewGroup mAdContainer, ISplashResultCallback iSplashResultCallback) {

        //拿到广告数据
        AdInfoBean.AdInfoWrapper adInfoWrapper = BKAdDataManager.getInstance().getAdInfoWrapper(1);
        Trace.d("网络接口请求 ： adInfoWrapper : " + adInfoWrapper);
        // When no position-1 configuration is in memory, the ad request waits for the HTTP config
        // call. Only onSuccess is overridden here, so this path starts the ad load only from that
        // success callback, after the save has been queued.
        if (null == adInfoWrapper) {

            //没有请求过
            AdMainHttp.getInstance().getAdInfoListData(String.valueOf(1), new RequestListener<AdInfoBean>() {
                @Override
                public void onSuccess(AdInfoBean data) {

                    Trace.d("网络接口请求 ： data : " + data);
                    //保存到本地
                    saveSplashAdData(data);

                    //请求广告位
                    requestLoadAd(1, activity, mAdContainer, iSplashResultCallback);
                }
            });
        } else {
            //请求广告位
            requestLoadAd(1, activity, mAdContainer, iSplashResultCallback);
        }
    }


    /**
     * 记录进入后台的时间
     */
    public void onBackground() {
        // This stamp is what displaySplashAd measures the return to the foreground against.
        // Calling it again moves the start of the wait forward.
        mTimeMillis = System.currentTimeMillis();
        Trace.d("ad_ad_lm", "hot_splash onBackground: " + mTimeMillis);
    }

    public void onForeground(Activity activity) {


        // Exceptions from the checks are caught and logged, so a failed check does not propagate
        // to the caller of onForeground.
        try {

            if (isRequestAd()) {
                return;
            }

            //满足热启动展示开屏的条件
            if (displaySplashAd()) {
                Trace.d("ad_ad", "满足条件 启动Activity页面：");
                isLoadHotAd = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Trace.d("ad_ad", "满足条件 展示开屏开屏异常：" + e.getMessage());
        }
    }
}
