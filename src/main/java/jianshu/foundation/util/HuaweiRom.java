package jianshu.foundation.util;

/**
 * Huawei EMUI checks (see DeviceRomUtil.HuaweiRom).
 */
public class HuaweiRom {

    public static boolean isEmui() {
        return DeviceRomUtil.HuaweiRom.isEmui();
    }

    public static boolean hasNotch() {
        return DeviceRomUtil.HuaweiRom.hasNotch();
    }
}
