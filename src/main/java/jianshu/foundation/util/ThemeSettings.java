package jianshu.foundation.util;

public class ThemeSettings {

    public enum ThemeMode {
        DAY, NIGHT
    }
}
