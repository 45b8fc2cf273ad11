/*
 * Shared constants for the lucky-prize ad cache. Advertiser ids select expiry defaults in
 * ExpiredAdHelper. Type and Algorithm values decide what BaseAdCache fetches and how many ads it
 * keeps per position. The ad-position numbers and error codes are grouped in nested interfaces.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyAdCache;

public class AdConstant {

    /**
     * Kept as given; no code shown here reads it.
     */
    public static final int SUPPORT_ADVERTISERS = 7151;
    /**
     * 0.5625 equals 9/16.
     */
    public static final float IMG_RATIO = 0.5625f;
    public static final int HAS_DATA = 0x1;
    /**
     * BaseAdCache.preloadAdByAdPosition compares a position's hasData field against this value and
     * stops preloading on a match, so any other value, including HAS_DATA, lets preloading
     * continue.
     */
    public static final int NO_AD_POSITION_INFO_DATA = 0;


    public interface AdvertiserName {
        String CSJ = "csj";
        String M = "m";
        String GDT = "gdt";
        String BAIDU = "baidu";
    }

    /**
     * ExpiredAdHelper.getDefaultAdExpired switches on these values: 0b100 (4) gets 60 minutes,
     * 0b1000 (8) gets 40 minutes, and any other id, such as BAIDU (1), gets 30 minutes.
     */
    public interface AdvertiserId {
        int BAIDU = 0b1;
        int CHUAN_SHAN_JIA = 0b100;
        int GUANG_DIAN_TONG = 0b1000;
        int M = 0b1000000000000;
    }


    /**
     * 广告请求类型
     */
    public interface Type {
        /**
         * preloadAdInner fetches only items whose adType equals this value; any other type is
         * logged and dropped.
         */
        int NATIVE = 0x2;//信息流=2
    }

    /**
     * 广告请求数据算法
     */
    public interface Algorithm {
        /**
         * 原始模式
         */
        int ORIGINAL = 0x0;
        /**
         * 瀑布流模式
         */
        int WATERFALL = 0x1;
    }

    /**
     * 类名
     */
    public interface ClassName {
        String CHUAN_SHAN_JIA = "com.welvodor.ibreader.luckyprizesdk.lwbyADN.csjad.BKAdImpl";
        String BAIDU = "com.welvodor.ibreader.luckyprizesdk.lwbyADN.baiduad.BKAdImpl";
        String GUANG_DIAN_TONG = "com.welvodor.ibreader.luckyprizesdk.lwbyADN.gdtad.BKAdImpl";
        String M = "";
    }

    /**
     * Ad position numbers for the lucky-prize screens.
     */
    public interface NewLuckyPrizePosition {
        int NEW_DOUBLE_LUCKY_PRIZE_255 = 255;
        int NEW_DOUBLE_LUCKY_PRIZE_256 = 256;
        int NEW_SINGLE_LUCKY_PRIZE_257 = 257;
    }

     /**
      * Red-packet ad positions; LuckyPrizeAdCache falls back to the literal list 66,67,64,36 drawn
      * from these values.
      */
     public interface RedPacketPosition {
        int RED_PACKET_27= 27;
        int RED_PACKET_28= 28;
        int RED_PACKET_29= 29;
        int RED_PACKET_30= 30;
        int RED_PACKET_31= 31;
        int RED_PACKET_32= 32;
        int RED_PACKET_33= 33;
        int RED_PACKET_34= 34;
        int RED_PACKET_35= 35;
        int RED_PACKET_36= 36;
        int RED_PACKET_37= 37;
        int RED_PACKET_38= 38;
        int RED_PACKET_39= 39;
        int RED_PACKET_40= 40;
        int RED_PACKET_41= 41;
        int RED_PACKET_62= 62;
        int RED_PACKET_63= 63;
        int RED_PACKET_64= 64;
        int RED_PACKET_65= 65;
        int RED_PACKET_66= 66;
        int RED_PACKET_67= 67;
        int RED_PACKET_68= 68;
     }
    
     /**
      * Error codes for ad-position configuration and ad results, numbered 20001 to 20006.
      */
     public static interface AdConfigCode {
        // 配置广告位
        int DISPLAY_CONFIG_ERROR = 20001;
        // 广告位标题
        int DISPLAY_CONFIG_TITLE_ERROR = 20002;
        // 广告位总额度
        int DISPLAY_CONFIG_TOTAL_REWARD_ERROR =20003;
        // 广告失败文案描述
        int DISPLAY_CONFIG_BACK_DESC_ERROR = 20004;
        // 广告数据返回错误
        int AD_DATA_INFO_ERROR = 20005;
        // 广告错误返回
        int AD_ERROR = 20006;
    }

    /**
     * Error codes for static-file and config loading, numbered 10001 to 10006, kept apart from the
     * 2000x ad codes.
     */
    public static interface StaticConfigCode {
        // 静态文件name不存在
        int STATIC_FILE_NAME_NO_EXIST = 10001;
        // 静态文件不存在
        int STATIC_FILE_NO_EXIST = 10002;
        // 读取静态文件异常
        int READ_FILE_EXCEPTION = 10003;
        // 解析静态文件异常
        int PARSE_FILE_EXCEPTION = 10004;
        // 请求配置失败
        int CONFIG_REQUEST_FAIL = 10005;
        // 下载文件失败
        int DOWNLOAD_FILE_FAIL  = 10006;
    }
}
