package jianshu.foundation.theme;

public class ThemeConstants {

    public enum ThemeEnum {
        DAY, NIGHT
    }
}
