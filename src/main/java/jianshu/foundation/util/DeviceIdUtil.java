/*
 * Produces device identifiers, all gated on the is_agree_privacy_policy flag in SettingsPrefs.
 * getDeviceId2 resolves one id per process. A stored id wins; otherwise it tries ANDROID_ID, then
 * IMEI, then the SIM serial, then a random UUID, stores whatever it picked and keeps it in a
 * static cache. The lookups run under the class lock, and the report events are posted after the
 * lock is released.
 */
package jianshu.foundation.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

import jianshu.foundation.AppState;
import jianshu.foundation.bus.BusinessBus;

public class DeviceIdUtil {

    /**
     * Null until the first resolution. It is read without the lock as a fast path and written only
     * while holding DeviceIdUtil.class.
     */
    private static String cachedDeviceId;

    /**
     * Returns empty text until privacy consent is recorded. Any exception from the telephony
     * lookup, such as a missing permission, switches to the ANDROID_ID, and a null result becomes
     * empty text.
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        if (!SettingsPrefs.getBoolean4("is_agree_privacy_policy")) {
            return "";
        }
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            if (LogUtil.isEnabled()) {
                LogUtil.logInfo("DeviceController", "getDeviceId " + deviceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = getAndroidId(context);
        }
        return !TextUtils.isEmpty(deviceId) ? deviceId : "";
    }

    /**
     * Only a SecurityException is caught here; a null ANDROID_ID becomes empty text.
     */
    public static String getAndroidId(Context context) {
        if (!SettingsPrefs.getBoolean4("is_agree_privacy_policy")) {
            return "";
        }
        String androidId = "";
        try {
            ContentResolver contentResolver = context.getContentResolver();
            androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
            if (LogUtil.isEnabled()) {
                LogUtil.logInfo("DeviceController", "getAndroidID " + androidId);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return !TextUtils.isEmpty(androidId) ? androidId : "";
    }

    /**
     * Has no consent check of its own; its only caller, getDeviceId2, checks consent first.
     */
    @SuppressLint("MissingPermission")
    private static String getSimSerial(Context context) {
        TelephonyManager phoneManager = (TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String simSerialNumber = phoneManager.getSimSerialNumber();
        if (TextUtils.isEmpty(simSerialNumber)) {
            return "";
        }
        return simSerialNumber;
    }

    /**
     * Accepts only text that parses as a long above zero, so 0, -5, non-digit ids and numbers past
     * Long.MAX_VALUE all give false. This screens out IMEI values that are not plain positive
     * numbers.
     */
    private static boolean isPositiveLong(String s) {
        long value;
        try {
            value = Long.parseLong(s);
        } catch (Exception e) {
            return false;
        }
        return value > 0;
    }

    public static String getDeviceId2() {
        if (TextUtils.isEmpty(cachedDeviceId)) {
            boolean simPath = false, randomPath = false;
            synchronized (DeviceIdUtil.class) {
                if (!SettingsPrefs.getBoolean4("is_agree_privacy_policy")) {
                    return "";
                }
                Context context = AppState.getContext();
                // Rechecked under the lock so that threads which passed the outer check together
                // resolve the id only once.
                if (TextUtils.isEmpty(cachedDeviceId)) {
                    String androidId = SettingsPrefs.getString2("jian_shu_device_id");
                    // A stored id takes priority over fresh reads, so the same value is returned
                    // across launches once saved.
                    if (TextUtils.isEmpty(androidId)) {
                        // fall back from ANDROID_ID to IMEI, SIM serial and finally a random UUID
                        String deviceId = getAndroidId(context);
                        // This literal is rejected just like an empty ANDROID_ID.
                        if (TextUtils.isEmpty(deviceId) || "9774d56d682e549c".equals(deviceId)) {
                            deviceId = getImei(context);
                            if (TextUtils.isEmpty(deviceId) || !isPositiveLong(deviceId)) {
                                deviceId = getSimSerial(context);
                                // This event is posted whenever the SIM serial path is taken, even
                                // if the serial turns out to be empty (after the id is cached and
                                // the lock left: the log event it raises reads the device id again).
                                simPath = true;
                                if (TextUtils.isEmpty(deviceId)) {
                                    deviceId = UUID.randomUUID().toString();
                                    randomPath = true;
                                }
                            }
                        }
                        androidId = deviceId;
                        // The id is persisted whichever source won, so later launches skip the
                        // fallback chain.
                        SettingsPrefs.setString("jian_shu_device_id", androidId);
                    }
                    cachedDeviceId = androidId;
                }
            }
            if (simPath) BusinessBus.post(null, "mainApps/sendLogInfor-EVENT_ID_SIM_SERIAL_NUMBER");
            // randomPath is set only inside the SIM branch, so a UUID fallback posts both events.
            if (randomPath) BusinessBus.post(null, "mainApps/sendLogInfor-EVENT_ID_RANDOM_UUID");
        }

        if (LogUtil.isEnabled()) {
            LogUtil.logInfo("DeviceController", "returned deviceId " + cachedDeviceId);
        }
        return cachedDeviceId;
    }

    public static String getDeviceId() {
        return getDeviceId2();
    }

    public static String getGuid() {
        return getDeviceId2();
    }
}
