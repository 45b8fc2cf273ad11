/*
 * Lazily created singleton that connects the SDK's config-loaded event to at most one waiting
 * callback. registerSettingConfig stores the callback and registers one shared SDK listener;
 * configLoad then runs whatever callback is stored. unregisterSettingConfig clears both.
 * isRegisterSuccess queries the SDK directly rather than local state.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyADN.mad;

import androidx.annotation.Nullable;

import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;

public class NativeSettingConfig {

    private static NativeSettingConfig sInstance;
    /**
     * Single slot: each registerSettingConfig overwrites it, and initRegisterSettingConfig writes
     * null.
     */
    private OnRegisterSettingConfigCallback mCallback;

    private NativeSettingConfig() {
    }

    //调用sdk的config，等config回来再请求广告
    //Invoke the config of the sdk, and then request ads
    private TTSettingConfigCallback mSettingConfigCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            // The callback is not cleared after it runs, so another configLoad event would run it
            // again.
            if (null != mCallback) {
                mCallback.onRegisterSuccess();
            }
        }
    };

    public static NativeSettingConfig getInstance() {
        if (null == sInstance) {
            synchronized (NativeSettingConfig.class) {
                if (null == sInstance) {
                    sInstance = new NativeSettingConfig();
                }
            }
        }
        return sInstance;
    }

    public void initRegisterSettingConfig() {
        // Registers nothing when the SDK reports the config already loaded.
        if (!isRegisterSuccess()) {
            registerSettingConfig(null);
        }
    }

    public boolean isRegisterSuccess() {
        return TTMediationAdSdk.configLoadSuccess();
    }

    public void registerSettingConfig(@Nullable OnRegisterSettingConfigCallback callback) {
        this.mCallback = callback;
        TTMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
    }

    public void unregisterSettingConfig() {
        // Unregisters and drops the listener, whether or not the config has loaded.
        this.mCallback = null;
        TTMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
    }

    public static interface OnRegisterSettingConfigCallback {
        void onRegisterSuccess();
    }



}
