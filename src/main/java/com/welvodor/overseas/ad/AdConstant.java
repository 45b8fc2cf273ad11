/*
 * Holds shared ad constants: image aspect ratios, numeric ad placement positions, ad category
 * codes and one-bit advertiser ids, grouped in nested interfaces whose fields are implicitly
 * public static final. Nothing here has state or behaviour; callers only read the values, and the
 * two position-list strings are fixed at compile time from the position numbers.
 */
package com.welvodor.overseas.ad;

public class AdConstant {
    /**
     * Float division gives 0.5625; the same expression with int operands would truncate to 0.
     */
    public static final float IMG_RATIO = 9f / 16f;
    /**
     * Written as a literal, but equal to IMG_RATIO, so both constants compare equal.
     */
    public static final float IMG_RATIO_VERTICAL_LUCKY_PRIZE = 0.5625f;
    public static final String DEBUG_TAG_M = "m_sdk";
    /**
     * 阿里妈妈
     */
    public static final int ALI_AD = 11;

    /**
     * Position numbers are a separate scale from Type codes, so SPLASH being 1 in both interfaces
     * does not tie the two together.
     */
    public interface Position {
        //信息流
        int NATIVE_BOTTOM = 5;
        //图文页底部
        int NATIVE_BOTTOM_ARTICLE = 19;
        int NATIVE_ARTICLE = 51;
        int ARTICLE_SERIAL_AD = 6;
        int SPLASH = 1;
        int SPLASH_POS_48 = 48;
        //图文页文章内插广告
        int ARTICLE_NATIVE_AD = 54;
        //图文关注页信息流
        int FOLLOW_NATIVE_AD = 53;
        int INTERSTITIAL_AD = 47;
        int ARTICLE_REWARD_VIDEO = 381;
        /**
         * 381 goes into ALL_POSITION_ID_1 and 382 into ALL_POSITION_ID_2; joining the ints with
         * commas gives "1,48,5,381,47" and "51,19,382,53,54".
         */
        int REWARD_VIDEO = 382;

        /**
         * mmh商业化配置=阅读页信息流、阅读页间插
         */
        String ALL_POSITION_ID_1 = SPLASH + "," + SPLASH_POS_48 + "," + NATIVE_BOTTOM + "," + ARTICLE_REWARD_VIDEO + "," + INTERSTITIAL_AD;
        /**
         * mmh商业化配置=图文阅读页文章信息流
         */
        String ALL_POSITION_ID_2 = NATIVE_ARTICLE + "," + NATIVE_BOTTOM_ARTICLE + "," + REWARD_VIDEO + "," + FOLLOW_NATIVE_AD + "," + ARTICLE_NATIVE_AD;
    }

    /**
     * 广告大类
     */
    public interface Type {
        /**
         * 开屏
         */
        int SPLASH = 1;
        /**
         * 信息流
         */
        int NATIVE = 2;
        /**
         * Banner
         */
        int BANNER = 3;
        /**
         * 插屏
         */
        int INTERSTITIAL_AD_TYPE = 4;
        /**
         * 全屏插屏
         */
        int INTERSTITIAL_FULL_AD_TYPE = 4;
        /**
         * 全屏视频
         */
        int FULL_SCREEN_VIDEO = 5;
        /**
         * 激励视频
         */
        int REWARD_VIDEO = 6;
        /**
         * 众口广告类型
         */
        int ZK_AD_TYPE = 7;
        /**
         * 积分广告类型
         */
        int JI_FEN_AD = 8;
        /** 自渲染banner*/
        int BANNER_SELF_RENDERING = 9;
        /** 心悦弹窗*/
        int DRAW = 10;
    }

    /**
     * Each id is a different single bit, from 0x1 to 0x40000, so ids can be combined or tested
     * with bitwise operators without overlapping.
     */
    public interface AdvertiserId {
        /**
         * 百度
         */
        int BAIDU = 0x1;
        /**
         * 穿山甲
         */
        int CHUAN_SHAN_JIA = 0x4;
        /**
         * 广点通
         */
        int GUANG_DIAN_TONG = 0x8;
        /**
         * vivo
         */
        int VIVO = 0x10;
        /**
         * 北染
         */
        int BR_AD_SDK = 0x40;
        /**
         * 蜂览
         */
        int FENG_LAN = 0x20;
        /**
         * 联想
         */
        int LENOVO = 0x100;
        /**
         * oppo
         */
        int OPPO = 0x80;
        /**
         * 京东
         */
        int JD = 0x400;
        /**
         * 快手
         */
        int KUAI_SHOU = 0x800;
        /**
         * M
         */
        int M = 0x1000;
        /**
         * 小米广告
         */
        int XIAO_MI = 0x2000;
        /**
         * 华为广告
         */
        int HUA_WEI = 0x4000;
        /**
         * 最右
         */
        int ZUI_YOU = 0x8000;
        /**
         * 拼多多广告
         */
        int PDD = 0x10000;
        /**
         * admobile
         */
        int AD_MOBILE = 0x20000;
        /**
         * sigmob
         */
        int AD_SIGMOB = 0x40000;
    }
}
