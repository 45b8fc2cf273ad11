/*
 * Holds the server-side app configuration and the vendor ad setting. fetchAppConfig requests the
 * configuration, stores its JSON in the page cache database under "app_config_data", keeps it in
 * memory and posts OnAppConfigEvent; it also requests the vendor ad setting. Getters read the
 * memory copy and reload it from the database when it is empty, so values from a previous launch
 * apply until a fetch succeeds. Every switch reports off when no configuration exists. The class
 * also measures how long the app was in the background and compares that against a 20-second
 * splash ad interval.
 */
package com.sybevik.jianshu.common.config;

import android.text.TextUtils;

import com.sybevik.jianshu.common.rxjava.events.OnAppConfigEvent;
import com.sybevik.jianshu.common.rxjava.events.OnUpdateVendorAdSetting;
import com.sybevik.jianshu.core.db.helper.PageCacheDaoHelper;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.AppConfigDataModel;
import com.sybevik.jianshu.core.http.models.ad.VendorAdSetting;

import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ParseUtil;
import jianshu.foundation.util.SettingsPrefs;
import jianshu.foundation.util.TraceLog;

public class AppConfigManager {
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static volatile AppConfigManager instance;
    private AppConfigDataModel appConfigModel;
    /**
     * Null until a fetch succeeds; getVendorAdSetting then substitutes a default built with (true,
     * true).
     */
    private VendorAdSetting vendorAdSetting;
    private boolean needRefreshAd = false;//默认不刷新广告

    private AppConfigManager() {

    }

    public static AppConfigManager getInstance() {
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    /**
     * Returns true in every case.
     */
    public boolean isAvailable() {
        return true;
    }

    public String getCredentialUrl() {
        // Returns null when neither memory nor the database holds a configuration; getSerialUrl
        // and getBannerAdVendors behave the same way.
        if (getAppConfigModel() == null) {
            return null;
        }
        return getAppConfigModel().getCredentialUrl();
    }

    public String getSerialUrl() {
        if (getAppConfigModel() == null) {
            return null;
        }
        return getAppConfigModel().getSerialUrl();
    }

    public List<String> getBannerAdVendors() {
        return getAppConfigModel() != null ? getAppConfigModel().getBannerAdVendors() : null;
    }

    public VendorAdSetting getVendorAdSetting() {
        if (vendorAdSetting == null) {
            // The default is created once and kept, so later calls return the same object until
            // fetchVendorAdSetting replaces it.
            vendorAdSetting = new VendorAdSetting(true, true);
        }
        return vendorAdSetting;
    }

    public boolean isDirectDownloadEnabled() {
        if (getAppConfigModel() == null) {
            return false;
        }
        // Only the string "1" turns the switch on; "0", null or any other value means off. The
        // recommendation, white homepage and JSActivity switches follow the same rule.
        return "1".equals(getAppConfigModel().getDirectDownloadOnOff());
    }

    public boolean isExceedAdInterval() {
        // 20 * 1000 = 20000 ms. For example, if the app was last moved to the background at T and
        // it is now T + 25000, the interval is 25000, which is at least 20000, so the result is
        // true. With no positive stored time the interval is 0 and the result is false.
        long splashAdInterval = 20 * 1000;
        LogUtil.logInfo("Pudding", "【AppConfigManager】[isExceedAdInterval] splashAdInterval: " + splashAdInterval);
        LogUtil.logInfo("Pudding", "【AppConfigManager】[isExceedAdInterval] getBackToFrontIntervalTime: " + getBackToFrontInterval());

        return getBackToFrontInterval() >= splashAdInterval;
    }

    public boolean isRecommendationOn() {
        if (getAppConfigModel() == null) {
            return false;
        }
        return "1".equals(getAppConfigModel().getRecommendationOnOff());
    }

    public boolean isSharingFreeNoteAsMiniProgram() {
        // val must be a String or null, or the cast throws ClassCastException. A parsed value
        // above 0 enables sharing, e.g. "1" means on and "0" means off; the same holds for the
        // other-note switch below.
        return getAppConfigModel() != null && getAppConfigModel().share_free_individual_note_as_mini_program != null
                && ParseUtil.parseIntOrDefault((String) getAppConfigModel().share_free_individual_note_as_mini_program.val) > 0;
    }

    public boolean isSharingOtherNoteAsMiniProgram() {
        return getAppConfigModel() != null && getAppConfigModel().share_other_note_as_mini_program != null
                && ParseUtil.parseIntOrDefault((String) getAppConfigModel().share_other_note_as_mini_program.val) > 0;
    }

    public boolean isWhiteHomepageOn() {
        if (getAppConfigModel() == null) {
            return false;
        }
        return "1".equals(getAppConfigModel().getWhiteHomepageOnOff());
    }

    public boolean isJSActivityOn() {
        if (getAppConfigModel() == null) {
            return false;
        }
        return "1".equals(getAppConfigModel().getJSActivityOnOff());
    }

    public void fetchAppConfig() {
        HttpClientManager.getApiService().getAppConfig("prefer_icon_url")
                .compose(HttpClientManager.wrapResponse())
                .subscribe(new BaseResponseObserver<AppConfigDataModel>() {
                    @Override
                    public void onSuccess(AppConfigDataModel data) {
                        // Caching runs first and catches its own exceptions, so the memory copy
                        // and the event follow even when storing fails. OnAppConfigEvent listeners
                        // then read the new model.
                        cacheAppConfig(data);

                        setAppConfigModel(data);

                        EventBus.getInstance().post(new OnAppConfigEvent());
                    }

                    // Failures are ignored, so the configuration cached in the database stays in
                    // effect.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
        // Starts without waiting for the config request, so the two responses may arrive in either
        // order. Passing false means no ad update event is posted.
        fetchVendorAdSetting(false);
    }

    /**
     * 是否需要刷新广告
     */
    public boolean isNeedRefreshAd() {
        return needRefreshAd;
    }

    /**
     * 设置是否需要刷新广告
     *
     * @param isNeed
     */
    public void setNeedRefreshAd(boolean isNeed) {
        needRefreshAd = isNeed;
    }

    private void setAppConfigModel(AppConfigDataModel appConfigModel) {
        this.appConfigModel = appConfigModel;
    }

    public void fetchVendorAdSetting(final boolean isNeedRefreshAd) {
        HttpClientManager.getApiService().getVendorAdSetting()
                .compose(HttpClientManager.wrapResponse())
                .subscribe(new BaseResponseObserver<VendorAdSetting>() {
                    @Override
                    public void onSuccess(VendorAdSetting data) {
                        vendorAdSetting = data;
                        // The setting is always replaced; the update event is posted only when the
                        // caller asked for it.
                        if (isNeedRefreshAd) {
                            EventBus.getInstance().post(new OnUpdateVendorAdSetting());
                        }
                    }
                });
    }

    //距离上次退到后台的时间
    private long getBackToFrontInterval() {
        long lastMoveBackTime = getMoveBackTime();
        TraceLog.traceDefault("backToFrontIntervalTime:" + lastMoveBackTime);
        // A stored time that is not positive counts as no background time and gives 0.
        return lastMoveBackTime > 0 ? System.currentTimeMillis() - lastMoveBackTime : 0;
    }

    public long getMoveBackTime() {
        return SettingsPrefs.getLong("move_back_time");//单位ms
    }

    private void cacheAppConfig(AppConfigDataModel data) {
        try {
            String json = GsonUtil.toJson(data, AppConfigDataModel.class);
            // The preference copy is set to null; the database row under "app_config_data" is what
            // getAppConfigModel reads.
            SettingsPrefs.setString("key_app_config_data", null);
            PageCacheDaoHelper.cache2DBByPageId(json, "app_config_data");

            //ipv6开关
            if (data != null && "0".equals(data.getIpv6OnOff())) {
                // Reached only when the server's ipv6 switch is "0". The API host environment is
                // switched to 0 and the ad module is told through "commonAd/switchAdHost"; any
                // other value leaves the hosts alone.
                ApiHost.switchBrssEnvironment(0);
                BusinessBus.post(null, "commonAd/switchAdHost");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AppConfigDataModel getAppConfigModel() {
        // Loaded from the database only while memory is empty. A blank row leaves null, and the
        // next call tries again.
        if (appConfigModel == null) {
            String json = PageCacheDaoHelper.getCacheFromDBByPageId("app_config_data");
            if (!TextUtils.isEmpty(json)) {
                appConfigModel = GsonUtil.fromJson(json, AppConfigDataModel.class);
            }
        }
        return appConfigModel;
    }

}
