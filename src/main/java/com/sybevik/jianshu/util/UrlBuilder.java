package com.sybevik.jianshu.util;

/**
 * API addresses of the older screens, on {@link ApiUrls}.
 */
public class UrlBuilder {

    /** A page of the notes of a collection. */
    public static String url(long collectionId, int page, int count) {
        return ApiUrls.paged("/collections/" + collectionId + "/notes", page, count);
    }

    /** The address with the app's common parameters. */
    public static String build(String url) {
        return ApiUrls.appendCommonParams(url);
    }
}
