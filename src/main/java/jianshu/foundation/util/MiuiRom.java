package jianshu.foundation.util;

/**
 * Xiaomi MIUI checks (see DeviceRomUtil.MiuiRom).
 */
public class MiuiRom {

    public static boolean isMiui() {
        return DeviceRomUtil.MiuiRom.isMiui();
    }

    public static boolean hasMiuiNotch() {
        return DeviceRomUtil.MiuiRom.hasMiuiNotch();
    }
}
