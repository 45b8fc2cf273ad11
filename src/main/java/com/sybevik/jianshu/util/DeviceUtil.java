package com.sybevik.jianshu.util;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Screen-size checks of the older article screens.
 */
public class DeviceUtil {

    public static class ScreenUtil {

        /** Smallest width 600dp and more. */
        public static boolean isTablet() {
            return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
        }

        /** Narrower than 360dp. */
        public static boolean isNarrow() {
            Configuration configuration = Resources.getSystem().getConfiguration();
            return configuration.screenWidthDp < 360;
        }
    }

    /** Comments are typed in the in-screen dialog. */
    public static boolean useCommentInputDialog() {
        return true;
    }
}
