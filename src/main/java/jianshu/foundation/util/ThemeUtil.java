package jianshu.foundation.util;

public class ThemeUtil {

    /**
     * The current theme as stored in the settings (DAY when none is).
     */
    public static ThemeConstants.ThemeEnum getTheme() {
        return ThemeConstants.ThemeEnum.valueOf(Theme.current());
    }
}
