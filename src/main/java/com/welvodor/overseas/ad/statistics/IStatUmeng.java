/*
 * Analytics event names and parameter keys, kept as string constants in nested interfaces grouped
 * by area. The areas are sensor errors, splash timing, ad fetch, click and exposure, red packets,
 * lucky prize caching, logging and downloads, reward video, static config, general exceptions, log
 * reporting and the ad cache. Most values repeat their identifier exactly. SENSOR_UMENG_PREFIX and
 * the AD_PARAM_* keys hold different text.
 */
package com.welvodor.overseas.ad.statistics;

/**
 * Declares no methods and serves only as a namespace. Every field in the nested interfaces is
 * implicitly public, static and final, whatever modifiers are written.
 */
public interface IStatUmeng {


    interface SensorData {
        /**
         * These two are complete names that already carry the SENSOR_ prefix.
         */
        public final static String SENSOR_COMMON_ERROR = "SENSOR_COMMON_ERROR";
        public final static String SENSOR_JSON_ERROR = "SENSOR_JSON_ERROR";
        /**
         * A prefix, not a complete name. SENSOR_ followed by COMMON_ERROR gives the same string as
         * SENSOR_COMMON_ERROR.
         */
        public final static String SENSOR_UMENG_PREFIX = "SENSOR_";
    }


    /**
     * These fields omit static but are still static, because interface fields always are.
     */
    interface COMMON {
        public final String SPLASH_AD_EXPOSURE_INTER = "SPLASH_AD_EXPOSURE_INTER"; //  开屏广告曝光时间间隔： x ms
        public final String SPLASH_AD_EXPOSURE_ERROR = "SPLASH_AD_EXPOSURE_ERROR"; //  开屏广告曝光错误： x
        public final String SPLASH_AD_EXPOSURE_CLICK = "SPLASH_AD_EXPOSURE_CLICK"; //  用户点击开屏广告
    }


    // 广告相关
    interface ADVERTISEMENT {
        // 点击广告类型父事件
        public static final String AD_CODE_ID_CLICK = "AD_CODE_ID_CLICK";
        // 广告曝光父事件
        public static final String AD_CODE_ID_EXPOSURE = "AD_CODE_ID_EXPOSURE";

        /*****************************广告类型******************************/
        //开屏广告点击事件
        public static final String AD_SPLASH_CLICK = "AD_SPLASH_CLICK";
        //开屏广告曝光事件
        public static final String AD_SPLASH_EXPOSURE = "AD_SPLASH_EXPOSURE";
        //开屏广告获取失敗
        public static final String AD_SPLASH_FETCH_FAIL = "AD_SPLASH_FETCH_FAIL";
        //原生广告拉取失敗
        public static final String AD_FETCH_FAIL = "AD_FETCH_FAIL";
        //广告拉取成功
        public static final String AD_FETCH_SUCCESS = "AD_FETCH_SUCCESS";
        //缓存成功
        public final static String AD_BOOK_VIEW_CACHE_SUCC = "AD_BOOK_VIEW_CACHE_SUCC";
        //缓存失败
        public final static String AD_BOOK_VIEW_CACHE_FAILED = "AD_BOOK_VIEW_CACHE_FAILED";

        //广告SDK获取结果的参数 key：materialType 广告位类型，InteractionType 类型，advertiser 广告主
        public static final String AD_PARAM_MATERIAL_TYPE = "materialType";
        public static final String AD_PARAM_INTERACTION_TYPE = "InteractionType";
        public static final String AD_PARAM_ADVERTISER = "advertiser";

        /**
         * Key values use snake_case here but camelCase for materialType and adOffset. Each key
         * must therefore be copied exactly, not derived from its identifier.
         */
        public static final String AD_PARAM_AD_ID = "ad_id";
        //广告预加载 当前广告拉取模式
        public static final String CACHE_FETCH_MODE = "CACHE_FETCH_MODE";

        //全屏视频加载成功
        public static final String FULL_SCREEN_REWARD_AD_FETCH = "FULL_SCREEN_REWARD_AD_FETCH";

        //激励视频加载成功
        public static final String REWARD_AD_FETCH = "REWARD_AD_FETCH";

        //NATIVE_AD_FETCH 原生广告加载成功
        public static final String NATIVE_AD_FETCH = "NATIVE_AD_FETCH";

        /**
         * Draw feed and splash SDK fetches get their own names, separate from REWARD_AD_FETCH and
         * NATIVE_AD_FETCH above, so each ad type can be counted apart.
         */
        public static final String DRAW_FEED_AD_FETCH = "DRAW_FEED_AD_FETCH";

        public final static String SPLASH_SDK_AD_FETCH = "SPLASH_SDK_AD_FETCH";

        public final static String SPLASH_NEW_FETCH = "SPLASH_NEW_FETCH";

        /**
         * adOffset is a parameter key, not an event name, although it sits among event names.
         */
        public final static String AD_PARAM_AD_OFFSET = "adOffset";

        /**
         * SPLASH_AD_READY_SHOW and BOTTOM_AD_READY_SHOW use the same READY_SHOW ending for the
         * splash and bottom slots.
         */
        public final static String SPLASH_AD_READY_SHOW = "SPLASH_AD_READY_SHOW";

        public final static String SPLASH_AD_FETCH_SUCCESS = "SPLASH_AD_FETCH_SUCCESS";//开屏 一次请求 加载成功

        public final static String BOTTOM_CACHE_AD_NULL = "BOTTOM_CACHE_AD_NULL"; //  广告为空："position_key_" + positionStr（用于极速接口自渲染失败）

        /**
         * PRELOAD_AD_NO_AD_DATA also appears in AD_CACHE with the same value, so either reference
         * produces the same event string.
         */
        public final static String PRELOAD_AD_NO_AD_DATA = "PRELOAD_AD_NO_AD_DATA";  //  prefetch list no data
        public final static String BOTTOM_AD_READY_SHOW = "BOTTOM_AD_READY_SHOW"; //  广告准备就绪：

        public final static String USER_CENTER_EXPRESS_AD_RENDER_FAIL = "USER_CENTER_EXPRESS_AD_RENDER_FAIL";//个人中心 模板自渲染广告 渲染失败
        public final static String SPLASH_AD_PAGE_OPEN = "SPLASH_AD_PAGE_OPEN"; //  广告open buy from loadAd:
        public final static String PRICE_CACHE_AD_NULL = "PRICE_CACHE_AD_NULL"; //  预加载缓存广告为null，已通知ECPM子线程刷新数据
        public final static String THRIAD_ADN_BIDDING_RESULT = "THRIAD_ADN_BIDDING_RESULT"; // 竞价结果 广告加载成功

    }

    /**
     * Red packet ads have only click and exposure names; this group has no fetch names.
     */
    interface REDPACKET {
        public final static String RED_PACKET_AD_CLICK = "RED_PACKET_AD_CLICK";
        public final static String RED_PACKET_AD_EXPOSURE = "RED_PACKET_AD_EXPOSURE";
    }

    /**
     * All seven names here start with LUCKY_PRIZE_. That prefix also matches
     * LUCKY_PRIZE_MODULE_CONFIG_VERSION and LUCKY_PRIZE_CACHE_POLICY in other groups, so a prefix
     * filter reaches beyond this group.
     */
    interface LuckyPrizeOpt {
        public final static String LUCKY_PRIZE_CACHE_ACTION = "LUCKY_PRIZE_CACHE_ACTION";
        public final static String LUCKY_PRIZE_REAL_CACHE_AD = "LUCKY_PRIZE_REAL_CACHE_AD";
        public final static String LUCKY_PRIZE_BANNER_GET_SIZE = "LUCKY_PRIZE_BANNER_GET_SIZE";
        public final static String LUCKY_PRIZE_GET_SIZE = "LUCKY_PRIZE_GET_SIZE";
        public final static String LUCKY_PRIZE_OPT_REAL_REQUEST = "LUCKY_PRIZE_OPT_REAL_REQUEST";
        public final static String LUCKY_PRIZE_OPT_REAL_GET_SIZE = "LUCKY_PRIZE_OPT_REAL_GET_SIZE";
        public final static String LUCKY_PRIZE_OPT2_GET_SIZE = "LUCKY_PRIZE_OPT2_GET_SIZE";
    }

    /**
     * Five of the six names here begin with DOWNLOAD_ and cover file read, rename, create, write
     * and directory scan failures.
     */
    interface LOG {


        public final static String ZK_STATISTICS_LOG_EXCEPTION = "ZK_STATISTICS_LOG_EXCEPTION"; //  log时异常： x
        public final static String DOWNLOAD_READ_FILE_EXCEPTION = "DOWNLOAD_READ_FILE_EXCEPTION"; //  读取文件异常：path ：x
        public final static String DOWNLOAD_FILE_RENAME_EXCEPTION = "DOWNLOAD_FILE_RENAME_EXCEPTION"; //  文件重命名失败： newPath： x；oldPath：x
        public final static String DOWNLOAD_CREATE_FILE_EXCEPTION = "DOWNLOAD_CREATE_FILE_EXCEPTION"; //  创建文件异常： newPath： x
        public final static String DOWNLOAD_FILE_WRITE_EXCEPTION = "DOWNLOAD_FILE_WRITE_EXCEPTION"; //  文件写入异常：path ：x
        public final static String DOWNLOAD_SCAN_DIRECTORY_EXCEPTION = "DOWNLOAD_SCAN_DIRECTORY_EXCEPTION"; //  扫描目录异常

    }

    /**
     * The only name here is REWARD_VIDEO_FETCH, which is a different string from REWARD_AD_FETCH
     * in ADVERTISEMENT.
     */
    interface FLOAT_REWARD_VIDEO {
        public final static String REWARD_VIDEO_FETCH = "REWARD_VIDEO_FETCH";

    }

    /**
     * Names for the static config request, its failure, a parse error and the platform check come
     * first. Then there is one version name per module: common, advert, message and lucky prize.
     */
    interface APP_STATIC {

        public final static String APP_STATIC_CONFIG_REQUEST = "APP_STATIC_CONFIG_REQUEST";
        public final static String APP_STATIC_CONFIG_REQUEST_FAIL = "APP_STATIC_CONFIG_REQUEST_FAIL";
        public final static String APP_STATIC_CONFIG_PARSE_FILE_ERROR = "APP_STATIC_CONFIG_PARSE_FILE_ERROR";
        public final static String APP_STATIC_CONFIG_PLATFORM_WRONGFUL = "APP_STATIC_CONFIG_PLATFORM_WRONGFUL";
        public final static String COMMON_MODULE_CONFIG_VERSION = "COMMON_MODULE_CONFIG_VERSION";
        public final static String ADVERT_MODULE_CONFIG_VERSION = "ADVERT_MODULE_CONFIG_VERSION";
        public final static String MESSAGE_MODULE_CONFIG_VERSION = "MESSAGE_MODULE_CONFIG_VERSION";
        public final static String LUCKY_PRIZE_MODULE_CONFIG_VERSION = "LUCKY_PRIZE_MODULE_CONFIG_VERSION";


    }

    /**
     * Besides the exception names, this group also holds REQUEST_EXPERIMENT_FROM_SERVER and
     * EXPERIMENT_RESULT.
     */
    interface EXCEPTION {
        public final static String CHIP_SWITCH_EXCEPTION = "CHIP_SWITCH_EXCEPTION";
        public final static String PRELOAD_AD_TYPE_ERROR = "PRELOAD_AD_TYPE_ERROR";
        public final static String LOG_REPORT_EXCEPTION = "LOG_REPORT_EXCEPTION";
        public static final String AD_LOAD_EXCEPTION = "AD_LOAD_EXCEPTION";
        public static final String OAID_GET_EXCEPTION = "OAID_GET_EXCEPTION";
        public static final String ROOM_EXCEPTION = "ROOM_EXCEPTION";
        public static final String GDT_INIT_EXCEPTION = "GDT_INIT_EXCEPTION";
        public static final String REQUEST_EXPERIMENT_FROM_SERVER = "REQUEST_EXPERIMENT_FROM_SERVER";
        public static final String EXPERIMENT_RESULT = "EXPERIMENT_RESULT";
        public static final String EXPERIMENT_EXCEPTION = "EXPERIMENT_EXCEPTION";
        public static final String REQUEST_AD_DATA_NO_AD_POSITION = "REQUEST_AD_DATA_NO_AD_POSITION";

    }

    /**
     * Names for scanning and uploading log files: file count, expiry, retries past the maximum,
     * and deletion failure after a successful upload.
     */
    interface REPORT_LOG {
        public final static String SCAN_LOG_FILE_COUNT = "SCAN_LOG_FILE_COUNT"; //  目录总共文件数量： x
        public final static String REPORT_FILE_EXPIRE = "REPORT_FILE_EXPIRE"; //  文件过期： x
        public final static String OVER_MAX_RETRY_REPORT_LOG_FAIL = "OVER_MAX_RETRY_REPORT_LOG_FAIL"; //  超过最大发送重试次数： xml：xml；times： x
        public final static String REPORT_LOG_SUCCESS_DELETE_FILE_FAIL = "REPORT_LOG_SUCCESS_DELETE_FILE_FAIL"; //  文件删除失败： xml：xml


    }

    /**
     * Names for the ad cache queues, covering expiry checks, empty queues, use of expired ads and
     * lucky prize caching.
     */
    interface AD_CACHE {
        public static final String AD_EXPIRED_CHECK = "AD_EXPIRED_CHECK"; // 当前广告是否已经过期： expiredFlag
        public static final String AD_QUEUE_EMPTY_REMOVE_EXPIRED_AD = "AD_QUEUE_EMPTY_REMOVE_EXPIRED_AD";
        public static final String BOOK_READ_AD_QUEUE_EMPTY = "BOOK_READ_AD_QUEUE_EMPTY"; // 详情页预加载广告队列为空
        public static final String COMMON_AD_QUEUE_IS_NULL = "COMMON_AD_QUEUE_IS_NULL"; // 该广告ecpm队列为空， adPoskey：xxx
        public static final String COMMON_EXCEPTION_EVENT = "COMMON_EXCEPTION_EVENT";
        public static final String EXPIRED_AD_QUEUE_IS_NULL = "EXPIRED_AD_QUEUE_IS_NULL"; // 过期广告队列为空
        public static final String CURRENT_DISPLAY_AD_INDEX = "CURRENT_DISPLAY_AD_INDEX"; // 当前展示的广告下标
        public static final String GET_AD_POS_LIST_EXCEPTION = "GET_AD_POS_LIST_EXCEPTION"; // 获取广告配置表数据： ： e.getmeage
        public static final String PRELOAD_BOOK_VIEW_AD = "PRELOAD_BOOK_VIEW_AD"; //  预加载广告:" +goodsId
        public static final String PRELOAD_AD_NO_AD_DATA = "PRELOAD_AD_NO_AD_DATA";
        public static final String CHECK_AD_SOURCE = "CHECK_AD_SOURCE"; //  Lucky Prize ad from GDT AD_Exposure Error

        public static final String LUCKY_PRIZE_CACHE_POLICY = "LUCKY_PRIZE_CACHE_POLICY"; // 1Lucky Prize Cached：" + item.sourceName +"ECPM:"+adExposureEcpm
        public static final String NEW_CACHE_AD_CAST_EXCEPTION = "NEW_CACHE_AD_CAST_EXCEPTION";//裸眼3d/信息流缓存广告类型异常
        public static final String NEW_CACHE_AD_QUEUE_IS_NULL = "NEW_CACHE_AD_QUEUE_IS_NULL";//裸眼3d/信息流调用话费乐园缓存广告为null时
        public static final String NEW_CACHE_AD_IS_EXPIRED = "NEW_CACHE_AD_IS_EXPIRED";//裸眼3d/信息流调用话费乐园缓存广告为已经过期时
        public static final String HAVE_BOOK_READ_AD = "HAVE_BOOK_READ_AD";//从搜索页进入阅读页和购书成功后进入阅读页展示的取次广告是同一个广告
        public static final String FETCH_READ_REWARD_AD_FAIL = "FETCH_READ_REWARD_AD_FAIL";
        public static final String USE_BOOK_VIEW_EXPIRED_AD = "USE_BOOK_VIEW_EXPIRED_AD";// 1 使用过期广告 type=" + "" + ", adPoskey=" + adPosItem.adPosKey
        /**
         * USE_EXPIRED_AD and USE_BOOK_VIEW_EXPIRED_AD are different strings, so the two kinds of
         * expired-ad use can be counted separately.
         */
        public static final String USE_EXPIRED_AD = "USE_EXPIRED_AD"; //  使用过期广告 type:" + currentCachedAdIndex + ", adPoskey=xxx
        public static final String AD_TYPE_ERROR = "AD_TYPE_ERROR"; //  开屏插屏广告类型异常
        public static final String LUCKY_PRIZE_AD_LIST_EMPTY = "LUCKY_PRIZE_AD_LIST_EMPTY"; //  小窗口广告为NULL或者 数量为0 本次不需要缓存
        public static final String CACHE_AD_QUEUE_CREATE_EXCEPTION = "CACHE_AD_QUEUE_CREATE_EXCEPTION"; //  多线程操作广告队列
        public static final String CACHE_AD_STAG = "CACHE_AD_STAG"; //  1.x cacheCoinAd for CoinAd "  index:       type=" + "" +     ",adPoskey:" + adPosItem.adPosKey
        public static final String COIN_AD_GET = "COIN_AD_GET"; //  type=" + currentCachedAdIndex

        public static final String SERVER_AD_DATA_EXCEPTION = "SERVER_AD_DATA_EXCEPTION"; //  广告数据有问题：" +adPositionString
        public static final String GET_LUCKY_PRIZE_AD_EXPIRED = "GET_LUCKY_PRIZE_AD_EXPIRED"; //  直接获取缓存广告 index：” +index
    }


}
