package jianshu.foundation.util;

/**
 * The device id the app sends as device[guid] (see DeviceIdUtil).
 */
public class DeviceUuidFactory {

    public static String getDeviceUID() {
        return DeviceIdUtil.getDeviceId2();
    }
}
