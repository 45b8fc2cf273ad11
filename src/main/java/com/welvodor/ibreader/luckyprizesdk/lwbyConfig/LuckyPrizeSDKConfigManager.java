/*
 * Holds the lucky-prize module's static configuration in memory and answers the SDK's questions
 * about it, such as timing, counts, texts and ad position lists, with built-in defaults whenever a
 * value is missing. Reads go through getLuckyPrizeAppStaticConfigInfo, which fills the shared
 * volatile CURRENT_LUCKY_PRIZE_CONFIG_INFO from the JSON file whose name is saved in preferences.
 * refreshConfig runs a repeating version-list request on the main-thread handler.
 * checkAppStaticConfig then picks entries for this platform and module, and
 * setLuckyPrizeStaticConfig downloads a newer file on a pool thread. On download success the new
 * file replaces the cached object and its version and file name are saved; every failure path
 * falls back to loadLocalLuckyPrizeConfig, which reports through numbered callback codes.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyConfig;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.welvodor.ibreader.luckyprizesdk.lwbyManage.LuckyPrizeAdManager;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdExpiredConfig;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdListDataConfig;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AppStaticConfigInfo;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AppStaticVersionModel;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.ConfigVersionInfoVO;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.DisplayResult;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.LuckyPrizeConfig;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.LuckyPrizeOrder;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http.DownloadRequest;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http.listener.RequestListener;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http.listener.StaticConfigDownloadListener;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.Tools;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.ToolsFile;
import com.welvodor.overseas.ad.util.ToolsGsonCommon;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.ToolsPreferences;
import com.welvodor.ibreader.luckyprizesdk.lwbyRequest.AppStaticConfigVersionListRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽奖SDK配置管理
 */

public class LuckyPrizeSDKConfigManager extends BaseAppStaticConfigManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private volatile static LuckyPrizeSDKConfigManager INSTANCE = null;
    /**
     * Module name an entry of the version list must carry before checkAppStaticConfig passes it on
     * for download.
     */
    private static final String MODULE_LUCKY_PRIZE = "openPrize";

    /**
     * Returned as is, with no unit conversion, unlike DEFAULT_CHECK_DELAY, which is already in
     * milliseconds.
     */
    public final static int DEFAULT_REQUEST_AD_DATA_DELAY = 10;
    /**
     * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
     */
    private static final int DEFAULT_CHECK_DELAY = 30 * 60 * 1000;
    public static final int DEFAULT_REQUEST_AD_DATA_SIZE = 5;
    public static final String FIRST_AD_POSITION_CONFIG = "66,67,64,36";
    public static final String SECOND_AD_POSITION_CONFIG = "38,68,39,31";
    public static final String THIRD_AD_POSITION_CONFIG = "263,264,269,265";
    /**
     * Joins the first and second groups with a comma, giving eight comma-separated entries used
     * when no combined list is configured.
     */
    public static final String LUCKY_PRIZE_AD_POSITION_CONFIG = FIRST_AD_POSITION_CONFIG + "," + SECOND_AD_POSITION_CONFIG;
    /**
     * Base retry period of five minutes (300,000 ms), scaled in refreshConfig by the square of the
     * failure count plus one.
     */
    private static final int REFRESH_DELAY = 5 * 60 * 1000;

    /**
     * Set on the first call to useNewCachePolicy, so that call's answer is kept for the life of
     * the singleton.
     */
    private boolean hasGet;

    /**
     * In-memory copy of the parsed config, shared by all getters; it is written by both the lazy
     * file read and the download path, hence volatile.
     */
    private volatile AppStaticConfigInfo CURRENT_LUCKY_PRIZE_CONFIG_INFO;
    /**
     * Ends in a slash because file names are appended to it directly when checking, reading and
     * downloading.
     */
    public static final String APP_STATIC_CONFIG_PATH = Environment.getDataDirectory() + "/data/" + Tools.getPackageName() + "/files/";


    /**
     * Bound to the main looper, so each refresh run and its rescheduling happens on the main
     * thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Server-chosen refresh period in milliseconds; zero means none was received, and once set it
     * stays for later runs because it is static.
     */
    private static int sSeverRefreshTime = 0;
    /**
     * Consecutive request failures; success resets it to 0 and it stops growing at MAX_FAIL_COUNT.
     */
    private static int FAIL_COUNT = 0;
    private static int MAX_FAIL_COUNT = 3;

    private boolean useNewCachePolicy = false;

    private LuckyPrizeSDKConfigManager() {
    }

    public static LuckyPrizeSDKConfigManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LuckyPrizeSDKConfigManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LuckyPrizeSDKConfigManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Reads the config's newCacheAdPolicy once and treats only the value 1 as enabled. If no
     * config or LuckyPrizeConfig exists on the first call, false is kept, and a config loaded
     * later is not consulted.
     */
    public boolean useNewCachePolicy() {

        if (hasGet) {
            return useNewCachePolicy;
        }
        hasGet = true;

        AppStaticConfigInfo configInfo = getLuckyPrizeAppStaticConfigInfo();
        if (configInfo == null) {
            return useNewCachePolicy;
        }
        LuckyPrizeConfig config = configInfo.getLuckyPrizeConfig();
        if (config == null) {
            return useNewCachePolicy;
        }
        int policy = config.getNewCacheAdPolicy();
        useNewCachePolicy = policy == 1;
        return useNewCachePolicy;
    }


    /**
     * 获取内容
     */
    private AppStaticConfigInfo getLuckyPrizeAppStaticConfigInfo() {
        // Load order: memory first, then the file name saved in preferences, then the file itself.
        // Any Throwable is printed and swallowed, so callers get whatever is in memory, possibly
        // null.
        try {
            /**
             * 先判断是否已经缓存上一次的配置文件信息
             */
            if (CURRENT_LUCKY_PRIZE_CONFIG_INFO != null) {
                return CURRENT_LUCKY_PRIZE_CONFIG_INFO;
            }
            /**
             * 再获取上一次缓存的文件名是否为空
             */
            String luckyPrizeConfigFileName = ToolsPreferences.getPreferences("LUCKY_PRIZE_APP_STATIC_CONFIG_FILENAME", null);
            // No saved file name means no download has yet succeeded, so there is nothing on disk
            // to read.
            if (TextUtils.isEmpty(luckyPrizeConfigFileName)) {
                return CURRENT_LUCKY_PRIZE_CONFIG_INFO;
            }
            /**
             * 最后判断该文件是否存在
             */
            if (ToolsFile.isFileExit(APP_STATIC_CONFIG_PATH, luckyPrizeConfigFileName)) {
                String fileJsonInfo = readJsonFile(APP_STATIC_CONFIG_PATH + luckyPrizeConfigFileName);
                if (TextUtils.isEmpty(fileJsonInfo)) {
                    return CURRENT_LUCKY_PRIZE_CONFIG_INFO;
                }
                // The parse result is stored straight into the shared field, so a null result
                // leaves memory empty and the next call tries the file again.
                CURRENT_LUCKY_PRIZE_CONFIG_INFO = ToolsGsonCommon.GsonToBean(fileJsonInfo, AppStaticConfigInfo.class);
                if (CURRENT_LUCKY_PRIZE_CONFIG_INFO == null) {
                    return CURRENT_LUCKY_PRIZE_CONFIG_INFO;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return CURRENT_LUCKY_PRIZE_CONFIG_INFO;
    }

    /**
     * 填充广告是否开启
     */
    public boolean fillAdOpen() {
        // Defaults to true when no config is available; with a config, only the value 1 means
        // open.
        AppStaticConfigInfo appStaticConfigInfo = getLuckyPrizeAppStaticConfigInfo();
        if (appStaticConfigInfo == null) {
            return true;
        }
        LuckyPrizeConfig config = appStaticConfigInfo.getLuckyPrizeConfig();
        if (config == null) {
            return true;
        } else {
            return config.getFillAdOpen() == 1;
        }
    }

    /**
     * 获取广告过期时间配置
     */
    @Nullable
    public List<AdExpiredConfig> getAdExpiredConfig() {
        // Unlike the other getters there is no default here; callers must handle null when no
        // config is loaded.
        AppStaticConfigInfo appStaticConfigInfo = getLuckyPrizeAppStaticConfigInfo();
        if (appStaticConfigInfo == null) {
            return null;
        }
        return appStaticConfigInfo.getAdExpiredDurationList();
    }

    /**
     * 获取广告每项的奖励数
     */
    public int getAdItemRewardNum() {
        // A value of 0 means unset and is turned into 1; any other value, negative included, is
        // returned unchanged.
        AppStaticConfigInfo appStaticConfigInfo = getLuckyPrizeAppStaticConfigInfo();
        if (appStaticConfigInfo == null) {
            return 1;
        }
        LuckyPrizeConfig config = appStaticConfigInfo.getLuckyPrizeConfig();
        if (config == null) {
            return 1;
        } else {
            int adItemSize = config.getAdItemRewardNum();
            return adItemSize == 0 ? 1 : adItemSize;
        }
    }

    /**
     * 获取广告队列检测间隔
     */
    public int getCheckAdQueueDelay() {
        // The config holds this interval in minutes and the method returns milliseconds. For
        // example, a value of 15 becomes 15 * 60 * 1000 = 900,000, while 0 or a negative value
        // falls back to 1,800,000.
        AppStaticConfigInfo appStaticConfigInfo = getLuckyPrizeAppStaticConfigInfo();
        if (appStaticConfigInfo == null) {
            return DEFAULT_CHECK_DELAY;
        }
        LuckyPrizeConfig config = appStaticConfigInfo.getLuckyPrizeConfig();
        if (config == null) {
            return DEFAULT_CHECK_DELAY;
        } else {
            int checkAdQueueDelay = config.getCheckAdQueueDelay();
            /**
             * 判断配置间隔时间是否纯在，不存在则使用默认间隔
             */
            if (checkAdQueueDelay <= 0) {
                return DEFAULT_CHECK_DELAY;
            }
            // The multiplication is done in int arithmetic; any value up to about 35,791 minutes
            // stays within range.
            return checkAdQueueDelay * 60 * 1000;
        }
    }

    /**
     * 获取广告请求间隔
     */
    public int getRequestAdDataDelay() {
        // Zero or negative configured values fall back to 10; positive values pass through with no
        // conversion.
        AppStaticConfigInfo appStaticConfigInfo = getLuckyPrizeAppStaticConfigInfo();
        if (appStaticConfigInfo == null) {
            return DEFAULT_REQUEST_AD_DATA_DELAY;
        }
        LuckyPrizeConfig config = appStaticConfigInfo.getLuckyPrizeConfig();
        if (config == null) {
            return DEFAULT_REQUEST_AD_DATA_DELAY;
        } else {
            int requestAdDataDelay = config.getRequestAdDataDelay();
            /**
             * 判断广告请求间隔时间是否纯在，不存在则使用默认请求间隔
             */
            if (requestAdDataDelay <= 0) {
                return DEFAULT_REQUEST_AD_DATA_DELAY;
            }
            return requestAdDataDelay;
        }
    }

    /**
     * 获取广告请求数
     */
    public int getRequestAdDataSize() {
        // Zero or negative configured values fall back to 5 requests.
        AppStaticConfigInfo appStaticConfigInfo = getLuckyPrizeAppStaticConfigInfo();
        if (appStaticConfigInfo == null) {
            return DEFAULT_REQUEST_AD_DATA_SIZE;
        }
        LuckyPrizeConfig config = appStaticConfigInfo.getLuckyPrizeConfig();
        if (config == null) {
            return DEFAULT_REQUEST_AD_DATA_SIZE;
        } else {
            int requestAdDataSize = config.getRequestAdDataSize();
            /**
             * 判断广告请求数量是否配置，未配置则使用默认请求数量
             */
            if (requestAdDataSize <= 0) {
                return DEFAULT_REQUEST_AD_DATA_SIZE;
            }
            return requestAdDataSize;
        }
    }

    /**
     * 获取整个抽奖流程完成的抽奖次数
     */
    public int getTotalNeedFinishCount() {
        // Returns -1 when the config, its LuckyPrizeConfig or the count string is missing, so
        // callers can tell "not configured" apart from a real count.
        AppStaticConfigInfo appStaticConfigInfo = getLuckyPrizeAppStaticConfigInfo();
        if (appStaticConfigInfo == null) {
            return -1;
        }
        LuckyPrizeConfig config = appStaticConfigInfo.getLuckyPrizeConfig();
        if (config == null) {
            return -1;
        }
        String totalCount = config.getNeedFinishLuckyPrizeCount();
        if (TextUtils.isEmpty(totalCount)) {
            return -1;
        }
        // The count is stored as a string; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException to the caller.
        return Integer.parseInt(totalCount);
    }

    /**
     * 获取抽奖配置
     */
    public LuckyPrizeConfig getLuckyPrizeConfig() {
        // Returns the nested LuckyPrizeConfig or null; luckyPrizeListDisplay relies on the null
        // case to report error 20001.
        AppStaticConfigInfo appStaticConfigInfo = getLuckyPrizeAppStaticConfigInfo();
        if (appStaticConfigInfo == null) {
            return null;
        }
        LuckyPrizeConfig config = appStaticConfigInfo.getLuckyPrizeConfig();
        if (config == null) {
            return null;
        }
        return config;
    }

    /**
     * 获取广告项奖励描述
     */
    public String getItemAdDesc() {
        // Returns null, not a default text, when either config level is missing.
        AppStaticConfigInfo appStaticConfigInfo = getLuckyPrizeAppStaticConfigInfo();
        if (appStaticConfigInfo == null) {
            return null;
        }
        LuckyPrizeConfig config = appStaticConfigInfo.getLuckyPrizeConfig();
        if (config == null) {
            return null;
        }
        return config.getAdItemRewardDescription();
    }

    /**
     * 获取所有抽奖图标的先后顺序
     */
    public List<LuckyPrizeOrder> getOrderList() {
        // A null or empty list from the config is replaced by the default order, so callers always
        // get a non-empty list.
        AppStaticConfigInfo appStaticConfigInfo = getLuckyPrizeAppStaticConfigInfo();
        if (appStaticConfigInfo == null) {
            return geneDefaultOrderList();
        }
        List<LuckyPrizeOrder> orderList = appStaticConfigInfo.getLuckyPrizeOrderList();
        if (orderList == null || orderList.isEmpty()) {
            return geneDefaultOrderList();
        }
        return orderList;
    }

    /**
     * 生成默认排序
     */
    private List<LuckyPrizeOrder> geneDefaultOrderList() {
        // Builds three orders whose display indexes are 0, 1 and 2, leaving every other field at
        // the model's default.
        List<LuckyPrizeOrder> orderList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            LuckyPrizeOrder order = new LuckyPrizeOrder();
            order.setDisplayIndex(i);
            orderList.add(order);
        }
        return orderList;
    }

    /**
     * 获取最新的抽奖位置广告信息位置配置
     */
    public String getNewLuckyPrizeAdPosInfo() {
        // Each ad list getter falls back step by step: no config, no ad list config or an empty
        // string all return the built-in constant for that group.
        AppStaticConfigInfo appStaticConfigInfo = getLuckyPrizeAppStaticConfigInfo();
        if (appStaticConfigInfo == null) {
            return LUCKY_PRIZE_AD_POSITION_CONFIG;
        }

        AdListDataConfig adConfig = appStaticConfigInfo.getAdListDataConfig();
        if (adConfig == null) {
            return LUCKY_PRIZE_AD_POSITION_CONFIG;
        }
        String luckyPrizeAdInfo = adConfig.getLuckyPrizeAdListInfo();
        if (TextUtils.isEmpty(luckyPrizeAdInfo)) {
            return LUCKY_PRIZE_AD_POSITION_CONFIG;
        }
        return luckyPrizeAdInfo;
    }

    /**
     * 获取第一组广告位置配置
     */
    public String getFirstAdListInfo() {
        AppStaticConfigInfo appStaticConfigInfo = getLuckyPrizeAppStaticConfigInfo();
        if (appStaticConfigInfo == null) {
            return FIRST_AD_POSITION_CONFIG;
        }

        AdListDataConfig adConfig = appStaticConfigInfo.getAdListDataConfig();
        if (adConfig == null) {
            return FIRST_AD_POSITION_CONFIG;
        }
        String firstAdListInfo = adConfig.getFirstAdListInfo();
        if (TextUtils.isEmpty(firstAdListInfo)) {
            return FIRST_AD_POSITION_CONFIG;
        }
        return firstAdListInfo;
    }

    /**
     * 获取第二组广告位置配置
     */
    public String getSecondAdListInfo() {
        AppStaticConfigInfo appStaticConfigInfo = getLuckyPrizeAppStaticConfigInfo();
        if (appStaticConfigInfo == null) {
            return SECOND_AD_POSITION_CONFIG;
        }

        AdListDataConfig adConfig = appStaticConfigInfo.getAdListDataConfig();
        if (adConfig == null) {
            return SECOND_AD_POSITION_CONFIG;
        }
        String secondAdListInfo = adConfig.getSecondAdListInfo();
        if (TextUtils.isEmpty(secondAdListInfo)) {
            return SECOND_AD_POSITION_CONFIG;
        }
        return secondAdListInfo;
    }

    /**
     * 获取第三组广告位置配置
     */
    public String getThirdAdListInfo() {
        AppStaticConfigInfo appStaticConfigInfo = getLuckyPrizeAppStaticConfigInfo();
        if (appStaticConfigInfo == null) {
            return THIRD_AD_POSITION_CONFIG;
        }

        AdListDataConfig adConfig = appStaticConfigInfo.getAdListDataConfig();
        if (adConfig == null) {
            return THIRD_AD_POSITION_CONFIG;
        }
        String thirdAdListInfo = adConfig.getThirdAdListInfo();
        if (TextUtils.isEmpty(thirdAdListInfo)) {
            return THIRD_AD_POSITION_CONFIG;
        }
        return thirdAdListInfo;
    }

    /**
     * Result channel for loading config. A failure code is sometimes followed by a success from
     * the local fallback, so both methods may be called for one attempt.
     */
    public interface OnLuckyPrizeStaticConfigCallback {
        void onLoadStaticConfigFail(int code, String msg);

        void onLoadStaticConfigSuccess();
    }

    /**
     * Result of luckyPrizeListDisplay, which reports either the first missing display field or
     * success.
     */
    public interface ConfigStatusCallback {
        /**
         * 检测配置失败
         */
        void onCheckConfigFail(DisplayResult result);

        void onCheckConfigSuccess();
    }

    /**
     * 刷新相关配置
     */
    public void refreshConfig(OnLuckyPrizeStaticConfigCallback callback) {
        // Clears every pending run on the shared handler first, so calling refreshConfig again
        // replaces the loop instead of starting a second one.
        sHandler.removeCallbacksAndMessages(null);
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // One run sends a version-list request and then schedules the same Runnable again
                // through this::run, so the request repeats for as long as the handler is not
                // cleared.
                new AppStaticConfigVersionListRequest(new RequestListener() {
                    @Override
                    public void fail(String ret) {
                        // The first three failures only raise the counter; from the fourth in a
                        // row on, the callback also gets code 10005. The local file is tried on
                        // every failure.
                        if (FAIL_COUNT < MAX_FAIL_COUNT) {
                            FAIL_COUNT += 1;
                        } else {
                            if (callback != null) {
                                callback.onLoadStaticConfigFail(10005, "请求静态配置失败，超过重试次数，已尝试加载本地静态配置文件");
                            }
                        }
                        loadLocalLuckyPrizeConfig(callback);
                    }

                    @Override
                    public void success(Object obj) {
                        FAIL_COUNT = 0;
                        AppStaticVersionModel model = (AppStaticVersionModel) obj;
                        // The server gives the refresh period in minutes; for example, 10 is
                        // stored as 600,000 ms and then used for every later run.
                        int refreshTime = model.getRefreshTime();
                        if (refreshTime > 0) {
                            sSeverRefreshTime = refreshTime * 60 * 1000;
                        }
                        checkAppStaticConfig(model, callback);
                    }
                });
                if (sSeverRefreshTime > 0) {
                    // A server period, once received, wins over the failure-based backoff.
                    sHandler.postDelayed(this::run, sSeverRefreshTime);
                } else {
                    // Backoff grows with the square of FAIL_COUNT + 1: 0 failures waits 5 minutes,
                    // 1 waits 20, 2 waits 45 and 3 waits 80. The counter is read when this line
                    // runs, right after the request is created.
                    sHandler.postDelayed(this::run, REFRESH_DELAY * (FAIL_COUNT+1) * (FAIL_COUNT+1));
                }
            }
        });
    }

    /**
     * 检测静态配置
     */
    private void checkAppStaticConfig(AppStaticVersionModel model, OnLuckyPrizeStaticConfigCallback callback) {
        // A null model or an empty version list goes straight to the local file.
        if (model == null) {
            loadLocalLuckyPrizeConfig(callback);
            return;
        }
        List<ConfigVersionInfoVO> configVersionInfoVOList = model.getConfigVersionInfoList();
        /**
         * 判断版本配置信息文件是否存在,不存在则使用本地配置文件
         */
        if (configVersionInfoVOList == null || configVersionInfoVOList.size() == 0) {
            loadLocalLuckyPrizeConfig(callback);
            return;
        }
        // Only entries whose platformId equals this SDK's platform id and whose module is exactly
        // "openPrize" are handled. If none match, no callback is made at all.
        String platformIdStr = String.valueOf(LuckyPrizeAdManager.getInstance().getPlatformId());
        for (ConfigVersionInfoVO configVersionInfoVO : configVersionInfoVOList) {
            if (configVersionInfoVO == null) {
                continue;
            }
            int platformId = configVersionInfoVO.platformId;
            if (TextUtils.isEmpty(platformIdStr)) {
                continue;
            } else {
                // The platform id string is parsed again for every entry.
                int id = Integer.parseInt(platformIdStr);
                if (id != platformId) {
                    continue;
                }
            }
            String module = configVersionInfoVO.module;
            /**
             * 筛选出抽奖模块的配置
             */
            if (TextUtils.isEmpty(module)) {
                continue;
            } else if (!module.equals(MODULE_LUCKY_PRIZE)) {
                continue;
            }
            // Each matching entry starts its own check and possible download, so several matches
            // can each report to the callback.
            setLuckyPrizeStaticConfig(configVersionInfoVO, callback);
        }
    }

    /**
     * 同步新静态配置，并获取静态配置
     *
     * @param configVersionInfoVO 最新配置文件信息
     */
    public void setLuckyPrizeStaticConfig(ConfigVersionInfoVO configVersionInfoVO, OnLuckyPrizeStaticConfigCallback callback) {
        /**
         * 判断版本号是否和前置缓存版本一致,
         * 如果一致,则直接返回上一次的配置文件
         * 如果不一致,则进行下载
         */
        int cacheVersion = ToolsPreferences.getPreferences("LUCKY_PRIZE_APP_STATIC_CONFIG_VERSION", 0);
        // The download is skipped only when the saved version matches and a config is already in
        // memory. With the same version but nothing in memory, the code goes on to download again.
        if (cacheVersion == configVersionInfoVO.version && CURRENT_LUCKY_PRIZE_CONFIG_INFO != null) {
            loadLocalLuckyPrizeConfig(callback);
            return;
        }
        /**
         * 判断版本信息是否存在
         */
        if (configVersionInfoVO.version == 0) {
            loadLocalLuckyPrizeConfig(callback);
            return;
        }
        final String downUrl = configVersionInfoVO.url;
        if (TextUtils.isEmpty(downUrl)) {
            loadLocalLuckyPrizeConfig(callback);
            return;
        }
        // The file name is derived from the URL and becomes both the download target under
        // APP_STATIC_CONFIG_PATH and the name saved in preferences.
        final String fileName = getFileName(downUrl);
        if (TextUtils.isEmpty(fileName)) {
            loadLocalLuckyPrizeConfig(callback);
            return;
        }
        // The download and parse run on the download pool, not on the handler thread that issued
        // the version request.
        getDownloadThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                new DownloadRequest().onStartDownloadAppStaticFile(downUrl, APP_STATIC_CONFIG_PATH + fileName, new StaticConfigDownloadListener() {
                    @Override
                    public void downloadFail() {
                        if (callback != null) {
                            callback.onLoadStaticConfigFail(10006, "文件下载失败，已尝试加载本地文件");
                        }
                        loadLocalLuckyPrizeConfig(callback);
                    }

                    @Override
                    public void downloadSuccess() {
                        try {
                            //文件存在
                            if (ToolsFile.isFileExit(APP_STATIC_CONFIG_PATH, fileName)) {
                                //读配置文件
                                String fileJsonInfo = readJsonFile(APP_STATIC_CONFIG_PATH + fileName);
                                if (TextUtils.isEmpty(fileJsonInfo)) {
                                    loadLocalLuckyPrizeConfig(callback);
                                    return;
                                }
                                //保存在内存中
                                AppStaticConfigInfo configInfo = ToolsGsonCommon.GsonToBean(fileJsonInfo, AppStaticConfigInfo.class);
                                if (configInfo == null) {
                                    loadLocalLuckyPrizeConfig(callback);
                                    return;
                                }
                                // Memory is updated before the version and file name are saved, so
                                // the getters see the new config at once. The saved name makes
                                // later cold starts read this file.
                                CURRENT_LUCKY_PRIZE_CONFIG_INFO = configInfo;
                                /**
                                 * 更新配置文件信息
                                 * 包括版本号,文件名
                                 */
                                ToolsPreferences.setPreferences("LUCKY_PRIZE_APP_STATIC_CONFIG_VERSION", configVersionInfoVO.version);
                                ToolsPreferences.setPreferences("LUCKY_PRIZE_APP_STATIC_CONFIG_FILENAME", fileName);
                                if (callback != null) {
                                    callback.onLoadStaticConfigSuccess();
                                }
                            } else {
                                loadLocalLuckyPrizeConfig(callback);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            // Any exception while reading or parsing falls back to the last saved
                            // local file, leaving the saved version and name unchanged.
                            loadLocalLuckyPrizeConfig(callback);
                        }
                    }
                });
            }
        });
    }

    /**
     * 读取本地静态文件
     */
    public void loadLocalLuckyPrizeConfig(OnLuckyPrizeStaticConfigCallback callback) {
        // Reads the file named in preferences, which is only written after a successful download
        // and parse. Failure codes in check order: 10001 no saved name, 10002 file missing, 10003
        // empty or unreadable content, 10004 parse failure.
        String localConfigFileName = ToolsPreferences.getPreferences("LUCKY_PRIZE_APP_STATIC_CONFIG_FILENAME", null);
        /**
         * 判断本地配置文件是否生成
         */
        if (TextUtils.isEmpty(localConfigFileName)) {
            if (LuckyPrizeAdManager.getInstance().debug()) {
                Log.e("luckyPrize_debug", "本地配置文件不存在");
            }
            if (callback != null) {
                callback.onLoadStaticConfigFail(10001, "本地静态配置文件未生成");
            }
            return;
        }
        /**
         * 本地读配置文件
         */
        if (!ToolsFile.isFileExit(APP_STATIC_CONFIG_PATH, localConfigFileName)) {
            if (LuckyPrizeAdManager.getInstance().debug()) {
                Log.e("luckyPrize_debug", "本地配置文件不存在");
            }
            if (callback != null) {
                callback.onLoadStaticConfigFail(10002, "本地配置文件不存在");
            }
            return;
        }
        String fileJsonInfo = readJsonFile(APP_STATIC_CONFIG_PATH + localConfigFileName);
        /**
         * 判断本地文件读取是否异常
         */
        if (TextUtils.isEmpty(fileJsonInfo)) {
            if (LuckyPrizeAdManager.getInstance().debug()) {
                Log.e("luckyPrize_debug", "读取本地文件名异常");
            }
            if (callback != null) {
                callback.onLoadStaticConfigFail(10003, "读取本地文件异常");
            }
            return;
        }
        // This assignment overwrites memory even when parsing fails, so a bad file leaves
        // CURRENT_LUCKY_PRIZE_CONFIG_INFO null and the getters fall back to their defaults.
        CURRENT_LUCKY_PRIZE_CONFIG_INFO = ToolsGsonCommon.GsonToBean(fileJsonInfo, AppStaticConfigInfo.class);
        if (CURRENT_LUCKY_PRIZE_CONFIG_INFO == null) {
            if (callback != null) {
                callback.onLoadStaticConfigFail(10004, "文件解析异常");
            }
            return;
        }
        if (callback != null) {
            callback.onLoadStaticConfigSuccess();
        }
    }

    /**
     * Checks, in order, that the config exists (20001), the title is set (20002), the count string
     * is set (20003) and the back button text is set (20004). The first gap is reported and later
     * checks are skipped. The count is only tested for emptiness here, not parsed.
     */
    public void luckyPrizeListDisplay(ConfigStatusCallback callback) {
        LuckyPrizeConfig config = getLuckyPrizeConfig();
        if (config == null) {
            DisplayResult result = new DisplayResult();
            result.setErrorCode(20001);
            result.setErrorMsg("显示相关配置未获取到,请检查配置！！！");
            if (LuckyPrizeAdManager.getInstance().debug()) {
                Log.e("luckyPrize_debug", "显示相关配置未获取到,请检查配置！！！   ");
            }
            if (callback != null) {
                callback.onCheckConfigFail(result);
            }
            return;
        }
        String title = config.getLuckyPrizeTitle();
        if (TextUtils.isEmpty(title)) {
            if (LuckyPrizeAdManager.getInstance().debug()) {
                Log.e("luckyPrize_debug", "显示相关配置(显示标题--必需配置)未获取到,请检查配置！！！   ");
            }
            DisplayResult result = new DisplayResult();
            result.setErrorCode(20002);
            result.setErrorMsg("显示相关配置(显示标题--必需配置)未获取到,请检查配置！！！");
            if (callback != null) {
                callback.onCheckConfigFail(result);
            }
            return;
        }
        String countStr = config.getNeedFinishLuckyPrizeCount();
        if (TextUtils.isEmpty(countStr)) {
            DisplayResult result = new DisplayResult();
            result.setErrorCode(20003);
            result.setErrorMsg("显示相关配置(总的奖励数量--必需配置)未获取到,请检查配置！！！");
            if (LuckyPrizeAdManager.getInstance().debug()) {
                Log.e("luckyPrize_debug", "显示相关配置(总的奖励数量--必需配置)未获取到,请检查配置！！！   ");
            }
            if (callback != null) {
                callback.onCheckConfigFail(result);
            }
            return;
        }
        String backDesc = config.getBackDescription();
        if (TextUtils.isEmpty(backDesc)) {
            if (LuckyPrizeAdManager.getInstance().debug()) {
                Log.e("luckyPrize_debug", "显示相关配置(返回按钮描述--必需配置)未获取到,请检查配置！！！   ");
            }
            DisplayResult result = new DisplayResult();
            result.setErrorCode(20004);
            result.setErrorMsg("显示相关配置(返回按钮描述--必需配置)未获取到,请检查配置！！！！");
            if (callback != null) {
                callback.onCheckConfigFail(result);
            }
            return;
        }
        if (callback != null) {
            callback.onCheckConfigSuccess();
        }
    }
}
