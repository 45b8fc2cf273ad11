/*
 * Plain data holder: public string fields for an account and its tokens, plus Device and App
 * objects that are created with each instance and partly filled from the running app at that
 * moment.
 */
package com.sybevik.jianshu.entity;

import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.util.DeviceIdUtils;

public class LoginPP {
    public String name;
    public String avatar;
    public String email;
    public String username;
    public String provider;
    public String uid;
    public String access_token;
    public String refresh_token;
    public String expires_at;
    /**
     * Device and App are inner (non-static) classes, so each belongs to this LoginPP instance;
     * values read at construction are not refreshed later.
     */
    public Device device = new Device();
    public App app = new App();

    public class Device {
        public String os = "android";
        /**
         * Concatenation turns the numeric values into text; brand, model and cpu_arch start null
         * and are left for the caller to set.
         */
        public String os_version = "" + DeviceIdUtils.getOsVersion();
        public String brand;
        public String model;
        public String cpu_arch;
        public String resolution_width = "" + JSMainApplication.screenWidth;
        public String resolution_height = "" + JSMainApplication.screenHeight;
    }

    public class App {
        public String name = JSMainApplication.getAppName();
        public String version = "" + JSMainApplication.getAppVersion();
    }
}
