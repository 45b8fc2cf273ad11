/*
 * Builds and caches the JSON strings that describe the device, extension flags, location, network
 * and user for ad requests. A single lazily created instance holds one string per section, and the
 * getters only hand out what the matching init or set method last stored. BRAdSDK.init calls the
 * four init methods and then setUserInfo on a worker thread, so each getter returns null until
 * that run has reached it. Every init method catches its own Throwable, so a failed step leaves
 * its previous string in place and does not stop later steps.
 */
package com.welvodor.overseas.ad.impl.bradsdk;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvodor.overseas.AppInfo;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.impl.bradsdk.model.BRAdDeviceInfo;
import com.welvodor.overseas.ad.impl.bradsdk.model.BRAdExtInfo;
import com.welvodor.overseas.ad.impl.bradsdk.model.BRUserModel;
import com.welvodor.overseas.ad.model.BRAdNetworkInfo;
import com.welvodor.overseas.ad.util.AppUtils;
import com.welvodor.overseas.ad.util.Tools;

import jianshu.foundation.util.SettingsPrefs;

public class AdRequestParamsManager {
    /**
     * Each of these five fields holds one serialized section, or null if its init or set method
     * has not yet stored a value.
     */
    private String mDeviceInfo;
    private String mExtInfo;
    private String mGeoInfo;
    private String mNetworkInfo;
    private String mUserInfo;

    private Gson mGson;

    /**
     * Creates the Gson instance on first use and reuses it for every later serialization.
     */
    private Gson getGson() {
        if (mGson != null) return mGson;
        mGson = new Gson();
        return mGson;
    }

    private static AdRequestParamsManager sAd;

    /**
     * Lazily creates the one shared instance, so every caller reads and writes the same cached
     * strings.
     */
    public static AdRequestParamsManager getInstance() {
        if (sAd == null) {
            synchronized (AdRequestParamsManager.class) {
                if (sAd == null) {
                    sAd = new AdRequestParamsManager();
                }
            }
        }
        return sAd;
    }

    /**
     * Each getter returns the cached string as it is and does no building, so it returns null if
     * the matching init method has not run or failed on its first run.
     */
    public String getDeviceInfo() {
        return mDeviceInfo;
    }

    public String getExtInfo() {
        return mExtInfo;
    }

    public String getGeoInfo() {
        return mGeoInfo;
    }

    public String getNetworkInfo() {
        return mNetworkInfo;
    }

    public String getUserInfo() {
        return mUserInfo;
    }

    /**
     * 设备信息
     */
    public void initDeviceInfo() {
        // Any Throwable thrown while collecting values is caught below, and mDeviceInfo then keeps
        // its previous value.
        try {
            BRAdDeviceInfo brAdDeviceInfo = new BRAdDeviceInfo();
            brAdDeviceInfo.setW(Tools.getScreenWidth());
            brAdDeviceInfo.setH(Tools.getScreenHeight());
            brAdDeviceInfo.setMake(Tools.getManufacturer());
            brAdDeviceInfo.setModel(Tools.getPhoneModel());
            brAdDeviceInfo.setOs("android");
            brAdDeviceInfo.setOsv(Tools.getSystemVersion());
            // The numeric SDK version is concatenated with an empty string because the model
            // stores it as text.
            brAdDeviceInfo.setAv(Tools.getSDKVersion() + "");
            brAdDeviceInfo.setDeviceType("1");
            brAdDeviceInfo.setJs("1");
            brAdDeviceInfo.setLanguage("zh-CN");
            String cid = AppUtils.getCId();
            // Each identifier follows the same rule: when it is empty, the raw field and any hash
            // fields are written as empty strings; when it is present, only the raw value is set
            // here.
            if (TextUtils.isEmpty(cid)) {
                brAdDeviceInfo.setDidsha1("");
                brAdDeviceInfo.setDidmd5("");
                brAdDeviceInfo.setDid("");
            } else {
                brAdDeviceInfo.setDid(cid);
            }
            String macId = AppUtils.getMacAddress();
            if (TextUtils.isEmpty(macId)) {
                brAdDeviceInfo.setMacid("");
                brAdDeviceInfo.setMacidmd5("");
                brAdDeviceInfo.setMacidsha1("");
            } else {
                brAdDeviceInfo.setMacid(macId);
            }
            String dpId = AppUtils.getDId();
            if (TextUtils.isEmpty(dpId)) {
                brAdDeviceInfo.setDpid("");
                brAdDeviceInfo.setDpidmd5("");
                brAdDeviceInfo.setDpidsha1("");
            } else {
                brAdDeviceInfo.setDpid(dpId);
            }
            String oaid = AppInfo.getOaid();
            // A null or empty oaid becomes "", which default Gson writes out, whereas a null field
            // would be left out of the JSON.
            if (TextUtils.isEmpty(oaid)) {
                brAdDeviceInfo.setOaid("");
            } else {
                brAdDeviceInfo.setOaid(oaid);
            }
            // Serializes the model with its Gson field names; this string is what getDeviceInfo
            // returns.
            mDeviceInfo = getGson().toJson(brAdDeviceInfo);
            Trace.d("ad_ad", "BRADSDK初始化完成，开始请求广告数据==================================================数据成功:" + mDeviceInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 扩展信息
     */
    public void initExtInfo() {
        try {
            BRAdExtInfo brAdExtInfo = new BRAdExtInfo();
            String miui = Tools.getMIUICode();
            if (TextUtils.isEmpty(miui)) {
                brAdExtInfo.setMiuiVersion("");
            } else {
                brAdExtInfo.setMiuiVersion(miui);
            }
            int yybVersion = Tools.getAppstoreVersion();
            // A version of 0 or below counts as absent and is sent as ""; for example, 0 gives ""
            // and 512 gives "512".
            if (yybVersion <= 0) {
                brAdExtInfo.setAppstoreVersion("");
            } else {
                brAdExtInfo.setAppstoreVersion(yybVersion + "");
            }
            String hms = Tools.getHMSCode();
            if (TextUtils.isEmpty(hms)) {
                brAdExtInfo.setHmsVersion("");
            } else {
                brAdExtInfo.setHmsVersion(hms);
            }
            // This nested try lets a failure reading the boot or update mark skip only those two
            // fields, and the rest of the ext info is still serialized.
            try {
                brAdExtInfo.setBootMark(Tools.getBootMark());
                brAdExtInfo.setUpdateMark(Tools.getUpdateMark());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            String oaid = AppInfo.getOaid();
            if (TextUtils.isEmpty(oaid)) {
                brAdExtInfo.setOaid("");
            } else {
                brAdExtInfo.setOaid(oaid);
            }
            mExtInfo = getGson().toJson(brAdExtInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 地址
     */
    public void initGeoInfo() {
        try {
            // Location is not read from the device; the section is always this fixed JSON with
            // null lat and lon.
            mGeoInfo = "{\"lat\":null,\"lon\":null}";
        } catch (Throwable e) {
            mGeoInfo = "{\"lat\":null,\"lon\":null}";
            e.printStackTrace();
        }
    }

    /**
     * 网络
     */
    public void initNetworkInfo() {
        try {
            BRAdNetworkInfo brAdNetworkInfo = new BRAdNetworkInfo();
            // Carrier and connection type are stored as the integer codes that Tools returns.
            brAdNetworkInfo.setCarrier(Tools.getOperatorNameInt());
            brAdNetworkInfo.setConnectionType(Tools.getNetWorkTypeInt());
            mNetworkInfo = getGson().toJson(brAdNetworkInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户信息
     */
    public void setUserInfo(BRUserModel userModel) {
        // A null model is logged and ignored, so mUserInfo keeps whatever an earlier call stored.
        if (userModel == null) {
            Trace.d(BRAdSDK.SDK_TAG, "【AdRequestParamsManager】[setUserInfo] userModel is null");
            return;
        }
        BRUserModel newModel = new BRUserModel();
        newModel.setGender(userModel.getGender());
        newModel.setId(userModel.getId());
        newModel.setRegistrationTs(userModel.getRegistrationTs());
        newModel.setRegistrationTs(SettingsPrefs.getLong3("first_install_time"));
        // Each call replaces the cached user JSON completely.
        mUserInfo = getGson().toJson(newModel);
        Trace.d("ad_ad", "BRADSDK初始化完成，开始请求广告数据==================================================数据成功userInfo:" + mUserInfo);
    }

}
