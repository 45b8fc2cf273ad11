/*
 * Singleton that configures the ad networks and routes ad requests to them. Chainable setters
 * record, per advertiser key, an app id and an implementation class name, plus the Application,
 * platform id and debug flag. adInit checks that setup, starts a config refresh whose callbacks
 * preload the ad list, then creates each advertiser's IBKAd by reflection and keeps the ones whose
 * init succeeds. fetchNativeAd dispatches to those kept instances by advertiserId.
 * luckyPrizeAdListEnable asks the cache whether any configured ad position has a ready ad. Most
 * failures are caught and logged instead of thrown.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyManage;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.welvodor.ibreader.luckyprizesdk.lwbyAdCache.IBKAd;
import com.welvodor.ibreader.luckyprizesdk.lwbyAdCache.LuckyPrizeAdCache;
import com.welvodor.ibreader.luckyprizesdk.lwbyAdRequest.BKAdDataManager;
import com.welvodor.ibreader.luckyprizesdk.lwbyAdRequest.BKRequestAdDataManager;
import com.welvodor.ibreader.luckyprizesdk.lwbyCallback.INativeAdCallback;
import com.welvodor.ibreader.luckyprizesdk.lwbyConfig.LuckyPrizeSDKConfigManager;
import com.welvodor.ibreader.luckyprizesdk.lwbyLog.LoggerReader;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdConfigModel;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.DisplayResult;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.ApplicationData;

import java.util.AbstractMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LuckyPrizeAdManager {
    public static final String LUCKY_PRIZE_CHECK_TAG = "luckyPrize_check_init";
    /**
     * Static map of initialized implementations keyed by advertiser id. adInit writes it and
     * fetchNativeAd reads it.
     */
    private static SparseArray<IBKAd> mAdImplList = new SparseArray<>();

    /**
     * App ids keyed by advertiser id. Setting the same advertiser twice replaces the earlier id.
     */
    private final ConcurrentHashMap<Integer, String> mAppIdMap = new ConcurrentHashMap<>();
    /**
     * Implementation class names, written by the same setters as mAppIdMap, so each advertiser key
     * there also has an entry here.
     */
    private final SparseArray<String> mAdClassNameMapping = new SparseArray<>();
    public static final String LP_TAG = "luckyPrize_debug";
    private int mPlatformId;
    /**
     * Gates only the Log.e output and defaults to true.
     */
    private boolean mDebug = true;

    private LuckyPrizeSDKConfigManager.OnLuckyPrizeStaticConfigCallback mCallback;

    private static LuckyPrizeAdManager sInstance;

    public Application mApplicationContext;

    private IBKAd getAdInstance(int advertiser) {
        return mAdImplList.get(advertiser);
    }

    /**
     * Double-checked locking: the class lock is taken only while the instance is still null.
     */
    public static LuckyPrizeAdManager getInstance() {
        if (sInstance == null) {
            synchronized (LuckyPrizeAdManager.class) {
                if (sInstance == null) {
                    sInstance = new LuckyPrizeAdManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Loads the class and calls its no-arg constructor. It returns null if loading or construction
     * throws, or if the object is not an IBKAd. appId is used only in the log line.
     */
    @Nullable
    private IBKAd reflectBuild(String clsName, String appId) {
        try {
            Class<?> forName = Class.forName(clsName);
            Object result = forName.newInstance();
            if (result instanceof IBKAd) {
                return (IBKAd) result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (debug()) {
                Log.e(LP_TAG, "adAppId：" + appId + ",初始化异常");
            }
        }
        return null;
    }

    /**
     * Both config callbacks forward to the caller's callback and then preload the ad list, so
     * preloading follows the refresh whether it succeeded or failed.
     */
    private void refreshConfig() {
        try {
            BKAdDataManager.getInstance().loadAdDataMap();
            LuckyPrizeSDKConfigManager.getInstance()
                    .refreshConfig(new LuckyPrizeSDKConfigManager.OnLuckyPrizeStaticConfigCallback() {
                        @Override
                        public void onLoadStaticConfigFail(int errorCode, String msg) {
                            if (mCallback != null) {
                                mCallback.onLoadStaticConfigFail(errorCode, msg);
                            }
                            preloadLuckyPrizeAdList();
                        }

                        @Override
                        public void onLoadStaticConfigSuccess() {
                            if (mCallback != null) {
                                mCallback.onLoadStaticConfigSuccess();
                            }
                            preloadLuckyPrizeAdList();
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用已设置的Application和各广告商AppId初始化广告SDK
     * */
    public void adInit() {
        try {
            // At least one app id and an Application are required. A platform id of 0 only logs a
            // warning and initialization continues.
            if (mAppIdMap.isEmpty()) {
                if (debug()) {
                    Log.e(LP_TAG, "请设置支持广告商的APP_ID！！！");
                }
                return;
            }

            if (mApplicationContext == null) {
                if (debug()) {
                    Log.e(LP_TAG, "请设置Context，用作ADN初始化！！！");
                }
                return;
            }

            if (mPlatformId == 0) {
                if (debug()) {
                    Log.e(LP_TAG, "未设置平台号，请设置平台号，否则会导致初始化失败！！！");
                }
            }

            // The config refresh starts before the networks are initialized, and its callbacks
            // trigger the preload.
            refreshConfig();

            Set<Integer> advertiserSet = ((AbstractMap<Integer, String>) mAppIdMap).keySet();
            // Iterating a ConcurrentHashMap key set does not throw if a setter adds an advertiser
            // during the loop.
            for (Integer advertiser : advertiserSet) {
                String appId = mAppIdMap.get(advertiser);
                String clsName = mAdClassNameMapping.get(advertiser);
                IBKAd bkAd = reflectBuild(clsName, appId);
                if (bkAd != null) {
                    boolean init = bkAd.init(mApplicationContext, appId);
                    if (init) {
                        if (debug()) {
                            Log.e(LP_TAG, "adAppId：" + appId + ",初始化成功");
                        }
                        // Only implementations whose init returned true are stored. Running adInit
                        // again replaces the entry for the same advertiser.
                        mAdImplList.put(advertiser, bkAd);
                    } else {
                        if (debug()) {
                            Log.e(LP_TAG, "adAppId：" + appId + ",初始化失败");
                        }
                    }
                } else {
                    if (debug()) {
                        Log.e(LP_TAG, "获取实例异常，appId:" + appId);
                    }
                }
            }
            // 日志扫瞄
            LoggerReader.getInstance().scanLog();
        } catch (Throwable e) {
            e.printStackTrace();
            if (debug()) {
                Log.e(LP_TAG, "adInit:" + e.getMessage());
            }
        }
    }

    /**
     * 预加载广告列表
     * */
    public void preloadLuckyPrizeAdList() {
        try {
            BKRequestAdDataManager.getInstance()
                    .requestLuckyPrizeAdData(new BKRequestAdDataManager.RequestAdConfigListener() {
                @Override
                public void onSuccess(AdConfigModel adConfigModel) {
                    List<AdConfigModel.AdPosInfo> adInfoList = adConfigModel.adInfoList;
                    if (adInfoList != null && !adInfoList.isEmpty()) {

                        // This loop only logs per-position problems and removes nothing, so the
                        // cache reset and preload below run whenever the list is non-empty.
                        for (AdConfigModel.AdPosInfo info : adInfoList) {
                            if (info == null) {
                                if (getInstance().debug()) {
                                    Log.e(LP_TAG, "广告配置错误");
                                }
                                continue;
                            }

                            int hasData = info.hasData;
                            // 是否投放广告
                            if (hasData == 1) {
                                // 请检查广告的投放状态,是否已经停止投放
                                List<AdConfigModel.AdPosItem> adList = info.adList;
                                if (adList == null || adList.isEmpty()) {
                                    if (getInstance().debug()) {
                                        Log.e(LP_TAG, "请检查广告的投放状态，是否已经停止投放");
                                    }
                                }
                            } else {
                                if (getInstance().debug()) {
                                    Log.e(LP_TAG, "adPosition: " + info.adPos + "," + "广告未配置或停止投放");
                                }
                            }
                        }
                        // 缓存
                        LuckyPrizeAdCache.getInstance().resetIndex();
                        LuckyPrizeAdCache.getInstance().preloadLuckyPrizeAd();
                    } else {
                        if (getInstance().debug()) {
                            Log.e(LP_TAG, "请在平台检查广告是否配置");
                        }
                    }
                }

                @Override
                public void onFailed() {
                    if (getInstance().debug()) {
                        Log.e(LP_TAG, "网络错误！！！");
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            if (debug()) {
                Log.e(LP_TAG, "缓存广告异常: " + e.getMessage());
            }
        }
    }

    public interface ConfigAdStatusCallback {
        void onCheckConfigAdFail(DisplayResult result);

        void onCheckConfigAdSuccess();
    }

    /**
     * 检查配置的广告位中是否有已缓存好的广告
     * */
    public void luckyPrizeAdListEnable(ConfigAdStatusCallback callback) {
        try {
            // The configured positions come as a comma-separated string. For "101, 102", 101 is
            // checked first and the first position with a cached ad ends the search with success.
            String newLuckyPrizeAdPosInfo = LuckyPrizeSDKConfigManager.getInstance().getNewLuckyPrizeAdPosInfo();
            if (TextUtils.isEmpty(newLuckyPrizeAdPosInfo)) {
                if (getInstance().debug()) {
                    Log.e(LP_TAG, "广告位未获取到,请检查是否配置以及当前网络状况");
                }

                DisplayResult displayResult = new DisplayResult();
                displayResult.setErrorCode(20005);
                displayResult.setErrorMsg("广告位未获取到,请检查是否配置以及当前网络状况");

                if (null != callback) {
                    callback.onCheckConfigAdFail(displayResult);
                }
                return;
            }

            String[] split = newLuckyPrizeAdPosInfo.split(",");
            // String.split drops trailing empty strings, so a value such as ",," yields an empty
            // array and gets the same 20005 error as an empty string.
            if (split == null || split.length == 0) {
                if (getInstance().debug()) {
                    Log.e(LP_TAG, "广告位未获取到,请检查是否配置以及当前网络状况");
                }

                DisplayResult displayResult = new DisplayResult();
                displayResult.setErrorCode(20005);
                displayResult.setErrorMsg("广告位未获取到,请检查是否配置以及当前网络状况");
                if (null != callback) {
                    callback.onCheckConfigAdFail(displayResult);
                }

                return;
            }

            for (int i = 0; i < split.length; ++ i) {
                String adPosId = split[i];
                // A non-numeric id is skipped; surrounding spaces are ignored.
                int adPosIdAsInt;
                try {
                    adPosIdAsInt = Integer.parseInt(adPosId.trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                boolean enable = LuckyPrizeAdCache.getInstance().cacheAdEnable(adPosIdAsInt);
                if (enable) {
                    // 缓存队列中找到有效广告
                    if (null != callback) {
                        callback.onCheckConfigAdSuccess();
                    }
                    return;
                }
            }
            // Reached when no numeric position had a cached ad, including when every id failed to
            // parse.
            if (getInstance().debug()) {
                Log.e(LP_TAG, "广告位获取到,但并没有缓存好的广告");
            }

            DisplayResult displayResult = new DisplayResult();
            displayResult.setErrorCode(20006);
            displayResult.setErrorMsg("广告位获取到,但并没有缓存好的广告");
            if (null != callback) {
                callback.onCheckConfigAdFail(displayResult);
            }
        } catch (Throwable e) {
            // An exception here is only printed, and the callback is not called.
            e.printStackTrace();
        }
    }

    public void fetchNativeAd(Context context, AdConfigModel.AdPosItem adPosItem, INativeAdCallback callback) {
        // Only adType 2 is handled. A null context or item, any other adType, or no initialized
        // implementation for the advertiser all end in the failure below with code -1.
        if (context != null && adPosItem != null && adPosItem.adType == 2) {
            IBKAd bkAd = getAdInstance(adPosItem.advertiserId);
            if (bkAd != null) {
                try {
                    // An exception from the implementation becomes onFetchFail with code -1 and
                    // the exception message.
                    bkAd.fetchNativeAd(context, adPosItem, callback);
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFetchFail(-1, e.getMessage(), adPosItem);
                    }
                }
                return;
            }
        }

        if (callback != null) {
            callback.onFetchFail(-1, "adPosItem == null", adPosItem);
        }
    }

    public int getPlatformId() {
        return mPlatformId;
    }

    public LuckyPrizeAdManager setMAppId(String appId) {
        // Registered under advertiser key 4096 with an empty class name.
        mAppIdMap.put(4096, appId);
        mAdClassNameMapping.put(4096, "");
        if (debug()) {
            String message = "设置groMore AppId: " + appId;
        }
        return this;
    }

    public LuckyPrizeAdManager setBaiDuAppId(String appId) {
        // Each network setter pairs the app id with the implementation class that adInit loads.
        // Changes take effect only on the next adInit.
        mAppIdMap.put(1, appId);
        mAdClassNameMapping.put(1, "com.welvodor.ibreader.luckyprizesdk.lwbyADN.baiduad.BKAdImpl");
        if (debug()) {
            String message = "设置百度AppId: " + appId;
        }
        return this;
    }

    public LuckyPrizeAdManager setCsjAppId(String appId) {
        mAppIdMap.put(4, appId);
        mAdClassNameMapping.put(4, "com.welvodor.ibreader.luckyprizesdk.lwbyADN.csjad.BKAdImpl");
        if (debug()) {
            String message = "设置穿山甲AppId: " + appId;
        }
        return this;
    }

    public LuckyPrizeAdManager setGdtAppId(String appId) {
        mAppIdMap.put(8, appId);
        mAdClassNameMapping.put(8, "com.welvodor.ibreader.luckyprizesdk.lwbyADN.gdtad.BKAdImpl");
        if (debug()) {
            String message = "设置广点通AppId: " + appId;
        }
        return this;
    }

    public LuckyPrizeAdManager setApplicationContext(Application app) {
        this.mApplicationContext = app;
        // 初始化ApplicationData
        ApplicationData.getInstance().init(app);
        return this;
    }

    /**
     *  设置是否输出调试日志，默认是true
     */
    public LuckyPrizeAdManager debug(boolean debug) {
        this.mDebug = debug;
        return this;
    }

    public boolean debug() {
        return mDebug;
    }

    /**
     * adInit treats 0 as unset and logs a warning.
     */
    public LuckyPrizeAdManager setPlatformId(int platformId) {
        this.mPlatformId = platformId;
        if (debug()) {
            String message = "设置平台号:" + platformId;
        }
        return this;
    }

    /**
     * Notified from refreshConfig, before the ad list preload starts.
     */
    public LuckyPrizeAdManager setStaticConfigCallback(LuckyPrizeSDKConfigManager.OnLuckyPrizeStaticConfigCallback callback) {
        this.mCallback = callback;
        return this;
    }
}
