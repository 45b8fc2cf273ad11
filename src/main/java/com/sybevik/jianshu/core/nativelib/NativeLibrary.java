package com.sybevik.jianshu.core.nativelib;

/**
 * The signing keys that the app's native library keeps. Where that library is not shipped (as in
 * this build), there is no key: every getter answers "".
 */
public class NativeLibrary {

    private static final boolean LOADED = load();

    private static boolean load() {
        try {
            System.loadLibrary("jianshu-native");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getKey() {
        return LOADED ? nativeGetKey() : "";
    }

    public static String getKeySeed() {
        return LOADED ? nativeGetKeySeed() : "";
    }

    public static String getAuthSalt() {
        return LOADED ? nativeGetAuthSalt() : "";
    }

    private static native String nativeGetKey();

    private static native String nativeGetKeySeed();

    private static native String nativeGetAuthSalt();
}
