package com.sybevik.jianshu.core.nativelib;

/**
 * The HTTP-DNS account id and key that the app's native library keeps. Where that library is not
 * shipped (as in this build), there is no account: both answer "".
 */
public class Safejni {

    private static final boolean LOADED = load();

    private static boolean load() {
        try {
            System.loadLibrary("safejni");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static String encryptDnsID() {
        return LOADED ? nativeDnsID() : "";
    }

    public static String encryptDnsKey() {
        return LOADED ? nativeDnsKey() : "";
    }

    private static native String nativeDnsID();

    private static native String nativeDnsKey();
}
