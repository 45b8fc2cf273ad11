/*
 * Loads the nativeViewMeasure library through System.loadLibrary and, if linking fails, retries
 * through NativeLibLoader with the application instance, reporting that retry's outcome to
 * ErrorReporter. getViewNativeName is native, so it needs the library loaded first.
 */
package com.sybevik.jianshu.common.utils;

import com.nativelib.loader.NativeLibLoader;
import com.sybevik.jianshu.JSMainApplication;

public class NativeViewUtils {

    // 加载 native 库
    public static void loadNativeLibrary() {
        try {
            System.loadLibrary("nativeViewMeasure");
        } catch (UnsatisfiedLinkError linkError) {
            // 系统加载失败时通过 ReLink 重新加载
            NativeLibLoader.loadLibrary(JSMainApplication.getInstance(), "nativeViewMeasure", new NativeLibLoader.LoadListener() {
                @Override
                public void onSuccess() {
                    ErrorReporter.report(null,"NativeViewUtils.loadLibrary 通过ReLink加载成功");
                }

                @Override
                public void onError(Throwable throwable) {
                    ErrorReporter.report(throwable,"NativeViewUtils.loadLibrary 通过ReLink加载失败");
                }
            });
        }
    }

    public static native String getViewNativeName();
}
