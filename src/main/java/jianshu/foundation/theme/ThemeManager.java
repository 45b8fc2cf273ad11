package jianshu.foundation.theme;

public class ThemeManager {

    public enum ThemeMode {
        DAY, NIGHT
    }

    public enum Theme {
        DAY, NIGHT
    }
}
