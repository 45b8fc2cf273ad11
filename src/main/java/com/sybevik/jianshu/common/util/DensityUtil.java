package com.sybevik.jianshu.common.util;

/**
 * dp conversion and error text (see AssetUtil)
 */
public class DensityUtil extends AssetUtil {

    /**
     * The throwable's message, or its class name when it has none
     */
    public static String getErrorMessage(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        String message = throwable.getMessage();
        return message != null ? message : throwable.getClass().getName();
    }
}
