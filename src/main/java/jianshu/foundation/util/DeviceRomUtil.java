/*
 * Identifies which vendor system build the device runs and reads its version strings. Each nested
 * class tests Build fields (manufacturer, brand, model or display) for one family, and some also
 * read a system property. getRomName runs several of those tests in a fixed order and returns the
 * version text of the first match. Properties come from three sources: getSystemProperty runs the
 * getprop command, BuildProperties parses build.prop under the system root directory, and a few
 * methods call the hidden SystemProperties class by reflection. Most checks catch failures and
 * return null, false, 0 or a placeholder string; only the static flags in HuaweiRom and MiuiRom
 * persist between calls.
 */
package jianshu.foundation.util;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jianshu.foundation.AppState;

public class DeviceRomUtil {

    /**
     * Removes every non-digit character and joins what remains, so "V9" gives "9" and "V12.5"
     * gives "125". Null or empty input gives null, and input with no digits gives "".
     */
    public static String extractDigits(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * vivo
     */
    public static final class VivoRom {
        public static boolean isVivo() {
            // contains is case-sensitive, so only the two spellings shown match.
            return Build.MANUFACTURER.contains("Vivo") || Build.MANUFACTURER.contains("vivo");
        }

        /**
         * 返回vivo rom的版本名字
         */
        public static String getOsDisplayId() {
            if (isVivo()) {
                // Gives null if the getprop call fails, and the "unKnown" placeholder below for
                // other vendors.
                return getSystemProperty("ro.vivo.os.build.display.id");
            }
            return "unKnown";
        }
    }

    /**
     * oppo
     */
    public static final class OppoRom {
        public static boolean isOppo() {
            return Build.MANUFACTURER.contains("OPPO") || Build.MANUFACTURER.contains("alps");
        }

        public static String getColorOsVersion() {
            // Reads the property on any device, with no vendor check first.
            return getSystemProperty("ro.build.version.opporom");
        }
    }

    /**
     * 360
     */
    public static final class Qihoo360Rom {
        public static boolean is360Rom() {
            return Build.MANUFACTURER.contains("360");
        }
    }

    /**
     * zuk
     */
    public static final class ZukRom {
        public static boolean isZuk() {
            return Build.MODEL.contains("ZUK") || Build.BRAND.contains("ZUK");
        }
    }

    /**
     * 金立
     */
    public static final class GioneeRom {
        public static boolean isGionee() {
            return Build.MANUFACTURER.contains("GiONEE");
        }
    }

    /**
     * htc
     */
    public static final class HtcRom {
        public static boolean isHtc() {
            return Build.MODEL.contains("HTC");
        }
    }

    public static final class LeEcoRom {
        public static boolean isLeEco() {
            // Plain substring tests: any model or brand containing "Le" anywhere matches.
            return Build.MODEL.contains("Le") || Build.MODEL.contains("leeco") || Build.BRAND.contains("Le") || Build.BRAND.contains("乐");
        }
    }

    public static final class MeizuRom {
        public static boolean isMeizu() {
            // Manufacturer must match exactly with case, while both brand tests ignore case.
            return "Meizu".equals(Build.MANUFACTURER)
                    || "Meizu".equalsIgnoreCase(Build.BRAND)
                    || "22c4185e".equalsIgnoreCase(Build.BRAND);
        }

        public static String getFlymeVersion() {
            if (isMeizu()) {
                return getSystemProperty("ro.build.display.id");
            }
            // The placeholder's capitals differ from the "unKnown" used elsewhere, so callers
            // comparing against it must match this exact text.
            return "UnKnown";
        }
    }

    public static final class OnePlusRom {
        public static boolean isOnePlus() {
            return Build.MANUFACTURER.contains("OnePlus");
        }

        public static boolean isHydrogenOs() {
            // Reads the OTA key from build.prop rather than getprop; a missing or empty key gives
            // false, and a failure to open the file is printed and also gives false.
            if (!isOnePlus()) {
                return false;
            }

            try {
                BuildProperties properties = BuildProperties.create();
                String ota = properties.getProperty("ro.build.version.ota");
                if (TextUtils.isEmpty(ota)) {
                    return false;
                }

                return ota.contains("Hydrogen");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        public static String getOtaVersion() {
            if (isOnePlus()) {
                return getSystemProperty("ro.build.version.ota");
            }
            return "unKnown";
        }
    }

    public static final class HuaweiRom {
        /**
         * Only a true result is stored. Once true, it stays true for the process, while a false
         * result is worked out again on every isEmui call, which can start a new getprop process
         * each time.
         */
        private static boolean emuiDetected = false;

        private static int getEmuiApiLevel() {
            // Calls SystemProperties.get(String) by reflection. An unset key gives an empty string
            // and so 0, and non-numeric text throws NumberFormatException, which is caught and
            // also gives 0.
            try {
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                Method get = systemProperties.getDeclaredMethod("get", String.class);
                String tmp = (String) get.invoke(systemProperties, "ro.build.hw_emui_api_level");
                if (!TextUtils.isEmpty(tmp)) {
                    return Integer.parseInt(tmp);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return 0;
        }

        public static boolean isEmui() {
            if (!emuiDetected) {
                try {
                    String emuiVersion = getSystemProperty("ro.build.version.emui");
                    // The reflective API-level read runs only when the version text is missing or
                    // lacks "EmotionUI", because || short-circuits.
                    emuiDetected = (!TextUtils.isEmpty(emuiVersion) && emuiVersion.contains("EmotionUI")) || getEmuiApiLevel() > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return emuiDetected;
        }

        public static boolean isEmui4() {
            try {
                String emuiVersion = getSystemProperty("ro.build.version.emui");
                // Not cached. Any version text containing the substring counts, so
                // "EmotionUI_4.0.1" also gives true.
                return !TextUtils.isEmpty(emuiVersion) && emuiVersion.contains("EmotionUI_4.0");
            } catch (Exception e) {

            }
            return false;
        }


        public static boolean hasNotch() {
            boolean ret = false;
            try {
                // Loads the class through the app Context's class loader and invokes its static
                // no-argument method. A missing class or method is logged and leaves the result
                // false.
                ClassLoader classLoader = AppState.getContext().getClassLoader();
                Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                ret = (boolean) get.invoke(HwNotchSizeUtil);
            } catch (ClassNotFoundException e) {
                Log.e("HuaweiROM", e.getLocalizedMessage());
            } catch (NoSuchMethodException e) {
                Log.e("HuaweiROM", e.getLocalizedMessage());
            } catch (Exception e) {
                Log.e("HuaweiROM", e.getLocalizedMessage());
            }
            return ret;
        }

    }

    public static final class MiuiRom {
        /**
         * Caches only a true result, the same way emuiDetected does.
         */
        private static boolean miuiDetected = false;

        public static boolean isMiui() {
            if (!miuiDetected) {
                miuiDetected = "Xiaomi".equals(Build.MANUFACTURER) || "Xiaomi".equals(Build.BRAND) || Build.DISPLAY.contains("MIUI");
            }
            return miuiDetected;
        }

        public static boolean hasMiuiProperties() {
            try {
                BuildProperties properties = BuildProperties.create();
                String versionCode = properties.getPropertyOrDefault("ro.miui.ui.version.code", null);
                String versionName = properties.getPropertyOrDefault("ro.miui.ui.version.name", null);
                String internalStorage = properties.getPropertyOrDefault("ro.miui.internal.storage", null);
                // Only null is tested, so a key that is present with an empty value still counts
                // as present.
                return versionCode != null || versionName != null || internalStorage != null;
            } catch (Exception e) {

            }

            return false;
        }

        public static String getMiuiVersionName() {
            String miuiVersion = null;
            // Reads only when the manufacturer equals the exact string. Other devices, a missing
            // key or a failure to read build.prop all give null.
            if (Build.MANUFACTURER.equals("Xiaomi")) {

                try {
                    BuildProperties properties = BuildProperties.create();
                    miuiVersion = properties.getProperty("ro.miui.ui.version.name");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return miuiVersion;
        }

        public static boolean isMiuiV9OrLater() {
            try {
                String miuiVersion = getMiuiVersionName();
                if (!TextUtils.isEmpty(miuiVersion)) {
                    // For example "V10" gives 10 and true, "V8" gives false, and "V12.5" gives 125
                    // and true. A digit string too long for int throws and is caught, giving
                    // false.
                    String digits = extractDigits(miuiVersion);
                    if (!TextUtils.isEmpty(digits)) {
                        int miuiVersionInt = Integer.parseInt(digits);
                        if (miuiVersionInt >= 9) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        public static boolean hasMiuiNotch() {
            int hasNotch = 0;
            try {
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                Method m = systemProperties.getMethod("getInt", String.class, int.class);
                // SystemProperties.getInt falls back to 0 when the key is unset, and only the
                // value 1 counts as a notch.
                hasNotch = (int) m.invoke(systemProperties, "ro.miui.notch", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return hasNotch == 1;
        }
    }

    public static String getSystemProperty(String key) {
        String line;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            // Starts a separate getprop process for each call and appends the key to the command
            // text as given.
            p = Runtime.getRuntime().exec("getprop " + key);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // Only the first line of output is returned; readLine gives null when the process
            // printed nothing.
            line = input.readLine();
            // The finally block closes the reader again, which is harmless for a BufferedReader,
            // and destroys the process on every path.
            input.close();
            return line;
        } catch (Exception ex) {
            Log.e("DeviceRom", "Unable to read sysprop " + key, ex);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e("DeviceRom", "Exception while closing InputStream", e);
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return null;
    }


    /**
     * The first matching branch wins. "Unknown" is returned only when no branch matches, and a
     * matching branch can still give null or a vendor placeholder such as "unKnown".
     */
    public static String getRomName() {
        String name = Build.MANUFACTURER;
        String romName = "Unknown";

        // Checked first, so a device whose brand or display string passes isMiui never reaches the
        // manufacturer tests below.
        if (DeviceRomUtil.MiuiRom.isMiui()) {
            romName = "MIUI " + DeviceRomUtil.MiuiRom.getMiuiVersionName();
        } else if (name.contains("Meizu")) {
            romName = DeviceRomUtil.MeizuRom.getFlymeVersion();
        } else if (name.contains("huawei") || name.contains("Huawei") || name.contains("honor")) {
            romName = DeviceRomUtil.getSystemProperty("ro.build.version.emui");
        } else if (DeviceRomUtil.OppoRom.isOppo()) {
            romName = "Color OS " + DeviceRomUtil.OppoRom.getColorOsVersion();
        } else if (DeviceRomUtil.VivoRom.isVivo()) {
            romName = DeviceRomUtil.VivoRom.getOsDisplayId();
        } else if (name.contains("smartisan") || name.contains("Smartisan")) {
            romName = DeviceRomUtil.getSystemProperty("ro.smartisan.version");
        } else if (DeviceRomUtil.OnePlusRom.isOnePlus()) {
            romName = DeviceRomUtil.OnePlusRom.getOtaVersion();
        }

        return romName;
    }

    /**
     * Each create call opens and parses the file again; nothing is cached between instances.
     */
    public static class BuildProperties {
        private final Properties properties;

        private BuildProperties() throws IOException {
            properties = new Properties();
            FileInputStream inputStream = null;
            try {
                // If the file is missing or unreadable, the error is printed and properties stay
                // empty, so lookups return null or the default. Only a failure while closing
                // escapes as IOException.
                inputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                properties.load(inputStream);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }

        public String getProperty(String name) {
            return properties.getProperty(name);
        }

        public String getPropertyOrDefault(String name, String def) {
            return properties.getProperty(name, def);
        }

        public static BuildProperties create() throws IOException {
            return new BuildProperties();
        }
    }
}
