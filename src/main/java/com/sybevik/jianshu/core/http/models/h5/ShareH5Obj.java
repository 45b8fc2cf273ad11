/*
 * Data holder for a shareContent message with link, title, description, image URL and data URI.
 * Three getters read through args and fall back to an empty string when args is absent.
 */
package com.sybevik.jianshu.core.http.models.h5;

/**
 {
 "callbackId": 1,
 "func": "shareContent",
 "args": {
 "title": "在栈要弹出并",
 "link": "",
 "dataURI": "dataURI",
 "description": "在栈要弹出并回调 °",
 "imageUrl": ""
 }
 }
 */
public class ShareH5Obj {
    public String func;
    public String callbackId;
    public Args args;

    public static class Args {
        public String link;
        public String title;
        public String description;
        public String imageUrl;
        public String dataURI;
    }

    /**
     * Returns "" only when args is null; when args exists but dataURI was not set, the result is
     * null, so callers still need a null check.
     */
    public String getDataUri() {
        if (args != null) {
            return args.dataURI;
        }
        return "";
    }

    public String getDesc() {
        if (args != null) {
            return args.description;
        }
        return "";
    }

    public String getTitle() {
        if (args != null) {
            return args.title;
        }
        return "";
    }
}
