package jianshu.foundation.theme;

public class Theme {

    public enum ThemeMode {
        DAY, NIGHT
    }
}
