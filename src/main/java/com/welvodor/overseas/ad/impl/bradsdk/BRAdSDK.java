/*
 * Entry point that prepares the ad request parameters. init rejects an empty appId, sets the trace
 * level from the debug flag, then runs the AdRequestParamsManager init steps and a default user
 * setup on a LightAsyncTaskThread before it calls initSuccess. The setUserInfo overloads fill in
 * default values and hand the model to AdRequestParamsManager, which serializes it.
 */
package com.welvodor.overseas.ad.impl.bradsdk;

import android.text.TextUtils;

import com.sybevik.jianshu.core.user.UserSessionManager;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.impl.bradsdk.model.BRUserModel;
import com.welvodor.overseas.ad.thread.LightAsyncTaskThread;

public class BRAdSDK {
    /**
     * Log tag shared with AdRequestParamsManager, BRAdConfig and BRAdNative.
     */
    public static final String SDK_TAG = "BRAdSDK";
    public static final String SDK_TAG_LM = "ad_ad_lm";
    private static BRAdSDK sAdSdk;

    /**
     * Lazily creates the one shared SDK instance.
     */
    public static BRAdSDK getInstance() {
        if (sAdSdk == null) {
            synchronized (BRAdSDK.class) {
                if (sAdSdk == null) {
                    sAdSdk = new BRAdSDK();
                }
            }
        }
        return sAdSdk;
    }

    public interface SDKInitCallback {

        void initSuccess();

        void initFail(int code, String message);
    }

    /**
     * @param appId    广告对应的appid
     * @param isDebug  是否是debug模式
     * @param callback 初始化回调
     */
    public void init(final String appId, boolean isDebug, final SDKInitCallback callback) {
        // With an empty appId, init reports failure code 0 and returns before any request
        // parameters are built.
        if (TextUtils.isEmpty(appId)) {
            callback.initFail(0, "appId不能为空");
            return;
        }
        // The trace level depends only on isDebug.
        Trace.setLevel(isDebug ? 5 : -1);
        new LightAsyncTaskThread(new LightAsyncTaskThread.OnThreadListener() {
            @Override
            public Object doInThread() {
                // These steps build the device, ext, geo and network strings in this order, and
                // then the user string.
                AdRequestParamsManager.getInstance().initDeviceInfo();
                AdRequestParamsManager.getInstance().initExtInfo();
                AdRequestParamsManager.getInstance().initGeoInfo();
                AdRequestParamsManager.getInstance().initNetworkInfo();
                // The current session user id is sent with the literal gender "unknown", which is
                // not empty, so the "1" default in setUserInfo does not apply here.
                String userId = String.valueOf(UserSessionManager.getInstance().getCurrentUserId());
                String gender = "unknown";
                setUserInfo(userId, gender);
                return null;
            }

            @Override
            public void onUiThread(Object o) {
                if (callback != null) {
                    callback.initSuccess();
                }
            }
        });
    }

    /**
     * Empty input falls back to defaults: gender "1" and id "-999". For example, setUserInfo("",
     * null) stores a model with id "-999" and gender "1".
     */
    public void setUserInfo(String userId, String gender) {
        String newGender = gender;
        if (TextUtils.isEmpty(gender)) {
            newGender = "1";
        }

        String newUserId = userId;
        if (TextUtils.isEmpty(userId)) {
            newUserId = "-999";
        }

        BRUserModel userModel = new BRUserModel();
        userModel.setId(newUserId);
        userModel.setGender(newGender);
        AdRequestParamsManager.getInstance().setUserInfo(userModel);
    }

    public void setUserInfo(BRUserModel userModel) {
        AdRequestParamsManager.getInstance().setUserInfo(userModel);
    }

}
