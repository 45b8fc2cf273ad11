/*
 * String constants that name recorded statistics events and their parameters, grouped in nested
 * interfaces by area: startup config loading, the ad cache, log upload, local log files, ad
 * parameters, red-packet dialogs and ad exceptions. No code runs here, and callers refer to a
 * value as IStatUmeng.GROUP.NAME. Each field is implicitly public, static and final and is a
 * compile-time constant, so its value is copied into every class file that uses it, and an edit
 * reaches callers only after they are recompiled. Most values are identical to their constant
 * names. The two ADVERTISEMENT values are different: they are camel-case parameter keys that do
 * not match their constant names.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyStatistics;

/**
 * Declares no methods. All values live in the nested interfaces, which are implicitly static and
 * need no instance.
 */
public interface IStatUmeng {

    /**
     * APP 启动初始化
     */
    interface APP_STATIC {
        /**
         * 获取远程配置失败
         */
        String APP_STATIC_CONFIG_REQUEST_FAIL = "APP_STATIC_CONFIG_REQUEST_FAIL";

        /**
         * app配置信息，全个性化--lucky_prize_module_config_version
         */
        String LUCKY_PRIZE_MODULE_CONFIG_VERSION = "LUCKY_PRIZE_MODULE_CONFIG_VERSION";
        /**
         * 解析远程配置文件失败，比如数据异常转json失败
         */
        String APP_STATIC_CONFIG_PARSE_FILE_ERROR = "APP_STATIC_CONFIG_PARSE_FILE_ERROR";
        /**
         * 在主进程，app配置信息的请求次数
         */
        String APP_STATIC_CONFIG_REQUEST = "APP_STATIC_CONFIG_REQUEST";
        /**
         * 配置不是Android平台的，重新请求
         */
        String APP_STATIC_CONFIG_PLATFORM_WRONGFUL = "APP_STATIC_CONFIG_PLATFORM_WRONGFUL";

    }

    /**
     * Events from the ad cache: expired ads being used, repeated requests that hit empty queues,
     * type-cast failures while building queues, failed preloads, coin-ad fetch results and
     * preloads that find no cached data.
     */
    interface AD_CACHE {

        String CACHE_AD_STAG = "CACHE_AD_STAG";
        /**
         * 超过有效期的缓存广告使用次数。
         */
        String USE_EXPIRED_AD = "USE_EXPIRED_AD";
        /**
         * 请求新广告（队列为空，广告不足3个）失败
         */
        String GET_LUCKY_PRIZE_AD_EXPIRED = "GET_LUCKY_PRIZE_AD_EXPIRED";

        /**
         * 重复请求公共广告位缓存空队列。
         */
        String COMMON_AD_QUEUE_IS_NULL = "COMMON_AD_QUEUE_IS_NULL";
        /**
         * 重复请求过期广告位对列空队列。
         */
        String EXPIRED_AD_QUEUE_IS_NULL = "EXPIRED_AD_QUEUE_IS_NULL";
        /**
         * 重复请求新规定广告位缓存空队列。
         */
        String NEW_CACHE_AD_QUEUE_IS_NULL = "NEW_CACHE_AD_QUEUE_IS_NULL";
        /**
         * cache广告生成缓存队列的类型转换失败
         */
        String CACHE_AD_QUEUE_CREATE_EXCEPTION = "CACHE_AD_QUEUE_CREATE_EXCEPTION";
        /**
         * 新规定广告位--生成缓存队列的类型转换失败
         */
        String NEW_CACHE_AD_CAST_EXCEPTION = "NEW_CACHE_AD_CAST_EXCEPTION";

        /**
         * 限时免费预加载开屏广告失败
         */
        String PRELOAD_BOOK_VIEW_AD = "PRELOAD_BOOK_VIEW_AD";

        /**
         * 广告树结构错误
         */
        String COMMON_EXCEPTION_EVENT = "COMMON_EXCEPTION_EVENT";

        /**
         * 金币广告拉取结果
         */
        String COIN_AD_GET = "COIN_AD_GET";

        /**
         * 红包广告在预加载时，缓存中到没有广告数据，通知去拉取广告
         */
        String PRELOAD_AD_NO_AD_DATA = "PRELOAD_AD_NO_AD_DATA";
    }

    /**
     * 上传日志
     */
    interface REPORT_LOG {
        /**
         * 日志文件过时，强制删除
         */
        String REPORT_FILE_EXPIRE = "REPORT_FILE_EXPIRE";
        /**
         * 上传埋点日志成功-删除文件失败
         */
        String REPORT_LOG_SUCCESS_DELETE_FILE_FAIL = "REPORT_LOG_SUCCESS_DELETE_FILE_FAIL";
        /**
         * 超过最大重试上传次数
         */
        String OVER_MAX_RETRY_REPORT_LOG_FAIL = "OVER_MAX_RETRY_REPORT_LOG_FAIL";
        /**
         * tmp/log 目录中的日志数量
         */
        String SCAN_LOG_FILE_COUNT = "SCAN_LOG_FILE_COUNT";

    }

    /**
     * Exceptions raised while handling log files on disk: reading, creating, writing, renaming and
     * scanning the log directory.
     */
    interface LOG {
        /**
         * 读取文件内容异常
         */
        String DOWNLOAD_READ_FILE_EXCEPTION = "DOWNLOAD_READ_FILE_EXCEPTION";
        /**
         * 创建文件异常
         */
        String DOWNLOAD_CREATE_FILE_EXCEPTION = "DOWNLOAD_CREATE_FILE_EXCEPTION";
        /**
         * 写入文件异常
         */
        String DOWNLOAD_FILE_WRITE_EXCEPTION = "DOWNLOAD_FILE_WRITE_EXCEPTION";
        /**
         * 扫描本地日志目录异常
         */
        String DOWNLOAD_SCAN_DIRECTORY_EXCEPTION = "DOWNLOAD_SCAN_DIRECTORY_EXCEPTION";
        /**
         * 重命名异常
         */
        String DOWNLOAD_FILE_RENAME_EXCEPTION = "DOWNLOAD_FILE_RENAME_EXCEPTION";
    }

    /**
     * 广告提现
     */
    interface ADVERTISEMENT {
        /**
         * 广告的类型
         */
        String AD_PARAM_MATERIAL_TYPE = "materialType";
        /**
         * 下载类广告，精灵下载类广告，“直接下载”或“二次确认下载 + 直接下载”； 交互广告，0->静态广告，1->卡片广告，2->全屏广告
         */
        String AD_PARAM_INTERACTION_TYPE = "InteractionType";
    }

    /**
     * Exposure of the floating red-packet dialog after a video or at the novel splash, and the
     * choice made in the lucky prize exit-retention dialog.
     */
    interface REDPACKET {
        /**
         * 每日开宝箱、看视频得金币、抽奖转盘看视频--看视频后，悬浮红包弹层展示
         */
        String COMMON_RED_PACKET_DIALOG_EXPOSURE = "COMMON_RED_PACKET_DIALOG_EXPOSURE";

        /**
         * 看小说--开屏，悬浮红包弹层展示
         */
        String COMMON_RED_PACKET_DIALOG_EXPOSURE_V2 = "COMMON_RED_PACKET_DIALOG_EXPOSURE_V2";

        /**
         * 幸运奖励--退出挽留弹窗--点击结果
         * 退出/留下继续翻卡
         */
        String UMCOMMON_EXIT_LUCKY_PRIZE_DIALOG_CLICK = "UMCOMMON_EXIT_LUCKY_PRIZE_DIALOG_CLICK";
    }

    /**
     * Failures around ad loading: a preload type error, an SDK found empty at initialisation and
     * an ad request exception.
     */
    interface EXCEPTION {
        /**
         * 广米投放滑屏敏感字段为空
         */
        String PRELOAD_AD_TYPE_ERROR = "PRELOAD_AD_TYPE_ERROR";

        /**
         * gdt sdk 为空异常
         */
        String GDT_INIT_EXCEPTION = "GDT_INIT_EXCEPTION";

        /**
         * gdt 广告请求异常
         */
        String AD_LOAD_EXCEPTION = "AD_LOAD_EXCEPTION";
    }

}
