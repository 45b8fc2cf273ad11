package jianshu.foundation.util;

public class ThemeConstants {

    public enum ThemeEnum {
        DAY, NIGHT
    }
}
