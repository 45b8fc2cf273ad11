/*
 * Holds the app's A/B test switches. The ABSetting comes from the network through fetchAbSetting
 * and is kept in memory and as JSON under "key_main_ab_test" in SettingsPrefs. On the first read
 * after launch it is restored from that JSON. A separate boolean preference, read and written
 * directly, holds the exit-on-subscribe-location flag.
 */
package com.sybevik.jianshu.common.config;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.models.ABSetting;

import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.SettingsPrefs;

/**
 * ab测试 配置项
 */

public class AbConfigManager {
    /**
     * Created on the first getInstance call; the same instance serves every later caller.
     */
    private static volatile AbConfigManager instance;

    private ABSetting abSetting;
    private AbConfigManager() {

    }

    public static AbConfigManager getInstance() {
        if (instance == null) {
            instance = new AbConfigManager();
        }
        return instance;
    }

    public boolean isExitAppOnLocationSubscribe() {
        boolean exit = SettingsPrefs.getBoolean("exit_app_when_location_at_subscribe_tab");
        return  exit;
    }

    public void setExitAppOnLocationSubscribe(boolean abnormal) {
        SettingsPrefs.setBoolean("exit_app_when_location_at_subscribe_tab", abnormal);
    }

    @Nullable
    private ABSetting getAbSetting() {
        // While nothing is cached this stays null and every call re-reads the preference. Once
        // parsed, the memory copy is used until a fetch replaces it.
        if (abSetting == null) {
            String themeJson = SettingsPrefs.getString("key_main_ab_test");
            if (!TextUtils.isEmpty(themeJson)) {
                abSetting = GsonUtil.fromJson(themeJson, ABSetting.class);
            }
        }
        return abSetting;
    }

    public boolean isMultiFunctionOn() {
        // Only a value of exactly 1 turns the feature on; no setting, 0 or any other number means
        // off.
        return getAbSetting() != null && getAbSetting().creation_muti_function_on == 1;
    }



    /**
     * 拉取 Ab 测试配置
     */
    public void fetchAbSetting() {
        HttpClientManager.getApiService().getHydraABSetting()
                .compose(HttpClientManager.wrapResponse())
                .subscribe(new BaseResponseObserver<ABSetting>() {
                    @Override
                    public void onSuccess(ABSetting data) {
                        // Memory is updated before the cache, so readers see the new setting even
                        // if saving fails.
                        setAbSetting(data);
                        saveAbSettingToCache(data);
                    }

                    // Errors are dropped, and the previous setting, from memory or cache, stays in
                    // use.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void saveAbSettingToCache(ABSetting data) {
        // Serialization or write failures are only printed; the memory copy is already set.
        try {
            SettingsPrefs.setString("key_main_ab_test", GsonUtil.toJson(data, ABSetting.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAbSetting(ABSetting abSetting) {
        this.abSetting = abSetting;
    }
}
