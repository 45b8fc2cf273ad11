/*
 * Reads the cached splash ad configuration and picks what to show at launch. The configuration
 * JSON is looked up in settings preferences first and in the page cache database second. Its
 * screens array is parsed into SplashSetting objects and its fallback object into a single
 * SplashSetting. getActiveSplashSetting filters the screens by time window, while pickBestImageUrl
 * chooses the image whose aspect ratio is closest to the screen's and resizes it.
 */
package com.obrovan.jshulib.utils;

import android.text.TextUtils;

import com.sybevik.jianshu.core.db.helper.PageCacheDaoHelper;
import com.sybevik.jianshu.core.http.models.splash.HarukiSplashAdModel;
import com.sybevik.jianshu.core.http.models.splash.SplashSetting;
import com.sybevik.jianshu.core.http.models.splash.SplashVendorAdModel;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.List;

import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ScreenUtils;
import jianshu.foundation.util.SettingsPrefs;

import org.json.JSONObject;

public class SplashAdUtils {

    /**
     * Returns null for empty content, malformed JSON, or a missing screens key, because
     * JSONObject.get throws in that case. The screens value is serialized again with toString and
     * handed to Gson.
     */
    public static List<SplashSetting> parseScreenSettings(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                try {
                    Object screens = jsonObject.get("screens");
                    return GsonUtil.fromJson4(screens.toString(), new TypeToken<List<SplashSetting>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public static List<SplashSetting> getSplashSettings() {
        String cacheContent = SettingsPrefs.getString2("key_save_splash_setting");
        if (TextUtils.isEmpty(cacheContent)) {
            cacheContent = PageCacheDaoHelper.getCacheFromDBByPageId("splash_ad_config_data");
        }
        return parseScreenSettings(cacheContent);
    }

    /**
     * GIF URLs, checked after trimming and lowercasing, are returned unchanged; every other URL,
     * including a null or empty one, goes through fittedImageUrl with the full screen size.
     */
    public static String resizeImageUrl(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.trim().toLowerCase().endsWith(".gif")) {
            return imageUrl;
        }
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        return ImageUrlUtil.fittedImageUrl(imageUrl, screenWidth, screenHeight);
    }

    public static String pickBestImageUrl(final int screenType, List<HarukiSplashAdModel.ImagesBean> imageBeans) {
        if (imageBeans == null || imageBeans.isEmpty()) {
            return null;
        }
        int windowWidth = ScreenUtils.getScreenWidth();
        int windowHeight = ScreenUtils.getScreenHeight();
        // For screenType 1, only 85 percent of the screen height is matched, e.g. 2340 becomes
        // 1989.
        if (screenType == 1) {
            windowHeight = (int) (windowHeight * 0.85);
        }
        LogUtil.logError("splash_debug", "window Width = " + windowWidth);
        LogUtil.logError("splash_debug", "window Height = " + windowHeight);
        // Height over width rounded half-up to two decimals: 1989 / 1080 = 1.8417 gives 1.84.
        double windowScale = new BigDecimal(1f * windowHeight / windowWidth).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        LogUtil.logError("splash_debug", "screenScale = " + windowScale);
        HarukiSplashAdModel.ImagesBean bean = null;
        double minAspect = 0;
        for (HarukiSplashAdModel.ImagesBean imageBean : imageBeans) {
            // Images with non-positive dimensions are skipped, since a zero width would give an
            // infinite ratio.
            if (imageBean == null || imageBean.width <= 0 || imageBean.height <= 0) {
                continue;
            }
            double aspect = new BigDecimal((float) imageBean.height / imageBean.width).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            LogUtil.logError("splash_debug", "ad imageUrl = " + imageBean.image);
            LogUtil.logError("splash_debug", "ad image-width = " + imageBean.width);
            LogUtil.logError("splash_debug", "ad image-height = " + imageBean.height);
            LogUtil.logError("splash_debug", "imageScale = " + aspect);
            double diffAspect = Math.abs(windowScale - aspect);
            LogUtil.logError("splash_debug", "diff = " + diffAspect);
            // The smallest difference wins, and because of <= a later image with an equal
            // difference replaces an earlier one. With a 1.84 window, a 1080x1920 image (1.78,
            // diff 0.06) beats a 1080x2160 one (2.00, diff 0.16).
            if (bean == null || diffAspect <= minAspect) {
                minAspect = diffAspect;
                bean = imageBean;
            }

        }
        if (bean == null) {
            return null;
        }
        LogUtil.logError("splash_debug", "final use Ad imageUrl = " + bean.image);
        return resizeImageUrl(bean.image);
    }

    /**
     * Returns a vendor setting whose window contains the current time, compared in seconds with
     * inclusive bounds; returns null when there is none.
     */
    public static SplashSetting getActiveSplashSetting() {
        List<SplashSetting> splashSettings = getSplashSettings();
        if (splashSettings == null || splashSettings.isEmpty()) {
            return null;
        }
        long currentTimeInSeconds = (System.currentTimeMillis() / 1000L);
        long startTimeInSeconds = 0;
        long endTimeInSeconds = 0;
        for (SplashSetting setting : splashSettings) {
            if (setting == null) {
                continue;
            }
            HarukiSplashAdModel harukiSplashAdModel = setting.getHarukiAdModel();
            SplashVendorAdModel vendorSplashAdModel = setting.getVendorSplashAdModel();
            // Start and end come from the Haruki model when present, otherwise from the vendor
            // model; when a setting has neither, neither check below can match.
            if (harukiSplashAdModel != null) {
                startTimeInSeconds = harukiSplashAdModel.start_time;
                endTimeInSeconds = harukiSplashAdModel.end_time;
            } else if (vendorSplashAdModel != null) {
                startTimeInSeconds = vendorSplashAdModel.start_time;
                endTimeInSeconds = vendorSplashAdModel.end_time;
            }
            // An active Haruki ad ends the scan with null at once, so no later vendor setting is
            // returned in that case.
            if (harukiSplashAdModel != null && currentTimeInSeconds >= startTimeInSeconds && currentTimeInSeconds <= endTimeInSeconds) {
                return null;
            }

            if (vendorSplashAdModel != null && currentTimeInSeconds >= startTimeInSeconds && currentTimeInSeconds <= endTimeInSeconds) {
                return setting;
            }
        }
        return null;
    }

    public static SplashSetting getCachedSplashSetting() {
        String cacheContent = SettingsPrefs.getString2("key_save_splash_setting");
        if (TextUtils.isEmpty(cacheContent)) {
            cacheContent = PageCacheDaoHelper.getCacheFromDBByPageId("splash_ad_config_data");
        }
        return parseFallbackSetting(cacheContent);
    }

    /**
     * A missing fallback key is caught by the inner try, so fallback stays null, and malformed
     * JSON is caught by the outer one; both cases return null.
     */
    public static SplashSetting parseFallbackSetting(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                Object fallback = null;
                try {
                    fallback = jsonObject.get("fallback");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fallback != null) {
                    return GsonUtil.fromJson5(fallback.toString(), SplashSetting.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
