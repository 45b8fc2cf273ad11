package com.sybevik.jianshu.core.http.endpoint;

/**
 * Base URLs are mutable statics shared by the whole process; switchEnvironment and
 * switchBrssEnvironment overwrite them in place.
 */
public class ApiHost {

    public static String apiBaseUrl = "https://s0.notes-api.example";
    public static String webBaseUrl = "https://www.notes-app.example";
    public static String trackBaseUrl = "https://tr.notes-app.example";
    public static String brssBaseUrl = "https://brssp-js.ibreader.com/";
    public static String adBaseUrl = "https://ads-js.ad-host.example";
    /** The ad layer's log host (AdMainHttp), which no environment switches. */
    private static final String AD_LOG_HOST = "https://log.appvendor.example/";
    public static String adLogBaseUrl = AD_LOG_HOST;
    /** The names older callers read the API and web hosts by; applyCustomHost keeps them equal. */
    public static String BASE_URL = apiBaseUrl, API_BASE_URL = apiBaseUrl, WEB_BASE_URL = webBaseUrl;

    /**
     * Set from the IP-config setting (e.g. "http://127.0.0.1:8080"): every service then goes to this
     * one host, whatever environment is switched to later. Null keeps the presets.
     */
    private static String customHost;

    /**
     * Points every base URL at host, or with null goes back to environment 0. The HTTP clients pick
     * the new URLs up when HttpClientManager.reset() rebuilds them.
     */
    public static void setCustomHost(String host) {
        customHost = host;
        if (host == null) {
            switchEnvironment(0);
            switchBrssEnvironment(1);
            switchAdEnvironment(1);
            adLogBaseUrl = AD_LOG_HOST;
        }
        applyCustomHost();
    }

    private static void applyCustomHost() {
        if (customHost != null) {
            apiBaseUrl = customHost;
            webBaseUrl = customHost;
            trackBaseUrl = customHost;
            adBaseUrl = customHost;
            brssBaseUrl = customHost + "/";
            adLogBaseUrl = customHost + "/";
        }
        BASE_URL = API_BASE_URL = apiBaseUrl;
        WEB_BASE_URL = webBaseUrl;
    }

    /**
     * Only 0 to 4 change anything; any other value leaves all three URLs as they were.
     */
    public static void switchEnvironment(int environment) {
        switch (environment) {
            case 0:
                apiBaseUrl = "https://s0.notes-api.example";
                webBaseUrl = "https://www.notes-app.example";
                trackBaseUrl = "https://tr.notes-app.example";

                break;
            case 1:
                apiBaseUrl = "https://s6.notes-api.example";
                webBaseUrl = "https://www.notes-app.example";
                trackBaseUrl = "https://tr.notes-app.example";

                break;
            case 2:
                apiBaseUrl = "https://api.notes-dev.example";
                webBaseUrl = "https://www.notes-app.example";
                trackBaseUrl = "https://tr.notes-app.example";

                break;
            case 3:
                apiBaseUrl = "https://sg-api.notes-dev.example";
                webBaseUrl = "https://sg-api.notes-dev.example";
                trackBaseUrl = "https://tr.notes-dev.example";

                break;
            // This case leaves webBaseUrl untouched, so it keeps whatever the previous selection
            // set.
            case 4:
                apiBaseUrl = "https://api.notes-dev.example";
                trackBaseUrl = "https://tr.notes-app.example";

                break;
            default:
                break;
        }
        applyCustomHost();
    }

    /**
     * Only 1 selects the js host; every other value, including 0, selects the other host.
     */
    public static void switchBrssEnvironment(int environment) {
        switch (environment) {
            case 1:
                brssBaseUrl = "https://brssp-js.ibreader.com/";
                break;

            default:
                brssBaseUrl = "https://brssp.ibreader.com/";
                break;
        }
        applyCustomHost();
    }

    /**
     * Like switchBrssEnvironment: only 1 selects the js ad host.
     */
    public static void switchAdEnvironment(int environment) {
        switch (environment) {
            case 1:
                adBaseUrl = "https://ads-js.ad-host.example";
                break;

            default:
                adBaseUrl = "https://ads.ad-host.example";
                break;
        }
        applyCustomHost();
    }

    /**
     * This is a substring test on apiBaseUrl, so among the presets only environment 3 makes it
     * true.
     */
    public static boolean isSgEnvironment() {
        return apiBaseUrl.contains("sg-api.notes-dev.example");
    }

}
