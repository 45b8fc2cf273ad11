package jianshu.foundation.util;

/**
 * The app's day and night looks; the current one is stored under "theme" in the settings.
 */
public class Theme {

    public enum ThemeMode {
        DAY, NIGHT
    }

    public enum Mode {
        DAY, NIGHT
    }

    static String current() {
        return "NIGHT".equals(SettingsPrefs.getString("theme", "DAY")) ? "NIGHT" : "DAY";
    }
}
