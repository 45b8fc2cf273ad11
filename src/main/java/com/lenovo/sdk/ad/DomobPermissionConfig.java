/*
 * Answers the Domob SDK's device-data permission questions by asking DeviceManager on every call,
 * and supplies some of the values itself. When device IDs are not allowed, the Android ID and
 * phone-state checks return false. In that case getAndroidId takes its value from DeviceIdUtils
 * and getImei returns DeviceManager's stored IMEI instead of the base class result. When device
 * IDs are allowed, both defer to PermissionConfig. One shared instance is reached through a lazy
 * holder class.
 */
package com.lenovo.sdk.ad;

import com.domob.sdk.common.config.PermissionConfig;
import com.lenovo.sdk.c.LXAdUtils;

public class DomobPermissionConfig extends PermissionConfig {

    public DomobPermissionConfig() {
    }

    public static DomobPermissionConfig getInstance() {
        return SingletonHolder.getInstance();
    }

    @Override
    public String getAndroidId() {
        if (!DeviceManager.getInstance().isDeviceIdAllowed()) {
            return DeviceIdUtils.getAndroidId(LXAdUtils.getAppContext());
        }
        return super.getAndroidId();
    }

    @Override
    public String getImei() {
        if (!DeviceManager.getInstance().isDeviceIdAllowed()) {
            return DeviceManager.getInstance().getStoredImei();
        }
        return super.getImei();
    }

    public String getOAID() {
        String oaid = DeviceManager.getInstance().getOaid();
        AdLog.debug("dm oaid: " + oaid);
        return oaid;
    }

    @Override
    public boolean isCanGetAndroidId() {
        if (!DeviceManager.getInstance().isDeviceIdAllowed()) {
            return false;
        }
        return super.isCanGetAndroidId();
    }

    public boolean isCanGetAppList() {
        return DeviceManager.getInstance().isAppListAllowed();
    }

    @Override
    public boolean isCanGetLocation() {
        if (!DeviceManager.getInstance().isLocationAllowed()) {
            return false;
        }
        return super.isCanGetLocation();
    }

    /**
     * Always false, while getOAID separately returns DeviceManager's OAID and logs it.
     */
    public boolean isCanGetOAID() {
        return false;
    }

    @Override
    public boolean isCanGetPhoneState() {
        if (!DeviceManager.getInstance().isDeviceIdAllowed()) {
            return false;
        }
        return super.isCanGetPhoneState();
    }

    /**
     * Holder idiom: INSTANCE is created when SingletonHolder is first touched, on the first
     * getInstance call, and JVM class initialization runs that only once.
     */
    private static class SingletonHolder {
        public static final DomobPermissionConfig INSTANCE = new DomobPermissionConfig();

        public static DomobPermissionConfig getInstance() {
            return INSTANCE;
        }
    }
}
