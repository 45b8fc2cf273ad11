package jianshu.foundation.util;

public class DisplayUtil {

    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }
}
