/*
 * Singleton that starts ad support once per process, after the user has accepted the privacy
 * policy. init stores the Application and tries initAds. If consent is missing, initAds can be
 * called again later. Once consent is given, it registers ActivityTracker, loads the ad data map,
 * calls AdMainHttp for ad list and app config data, and initialises the ad SDK wrapper; it
 * initialises BaAdSdk only in the main process.
 */
package com.welvodor.overseas;

import android.annotation.SuppressLint;
import android.app.Application;

import com.ba.read.sdk.BaAdSdk;
import com.welvodor.overseas.ad.AdWrapper;
import com.welvodor.overseas.ad.BKAdDataManager;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.request.AdMainHttp;
import com.welvodor.overseas.ad.util.ProcessUtil;

import jianshu.foundation.util.SettingsPrefs;

public class AdSdkInitializer {

    @SuppressLint("StaticFieldLeak")
    private static final AdSdkInitializer instance = new AdSdkInitializer();
    private Application application;
    private boolean adInitialized = false;

    private AdSdkInitializer() {
    }

    public static AdSdkInitializer getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
        initAds();
    }

    public void initAds() {

        boolean isAgree = SettingsPrefs.getBoolean("is_agree_privacy_policy");
        Trace.d("拉取广告数据 ： isAgree：" + isAgree + " isInt： " +  adInitialized);
        // adInitialized stops a second run, which would register the lifecycle callbacks again.
        // init must have been called first, or getApplication returns null.
        if (isAgree && !adInitialized) {
            Trace.d("初始化广告，需要拉取广告数据");
            ActivityTracker.register(getApplication());
            BKAdDataManager.getInstance().loadAdDataMap();
            AdMainHttp.getInstance().getSerialAdInfoListData();
            AdMainHttp.getInstance().getAdInitListData();
            AdWrapper.getInstance().initAdSdk();
            AdMainHttp.getInstance().getAppConfigRequest();
            if (ProcessUtil.mainProcess(getApplication())) {
                BaAdSdk.init(getApplication());
                BaAdSdk.showDebugView = false;
            }
            adInitialized = true;
        } else {
            Trace.d("不需要拉取广告数据");
        }
    }

    public Application getApplication() {
        return application;
    }

}
