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
    }

    /**
     * This is a substring test on apiBaseUrl, so among the presets only environment 3 makes it
     * true.
     */
    public static boolean isSgEnvironment() {
        return apiBaseUrl.contains("sg-api.notes-dev.example");
    }

}
