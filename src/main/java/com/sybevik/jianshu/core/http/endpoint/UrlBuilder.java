/*
 * Appends count, or count then page, as query parameters, leaving out the "&" when the URL ends in
 * "?"; "a?" with count 10 and page 2 gives "a?count=10&page=2".
 */
package com.sybevik.jianshu.core.http.endpoint;

public class UrlBuilder {
    public static String appendCount(String url, int count) {
        if (url.endsWith("?")) {
            url += "count=" + count;
        } else {
            url += ("&count=" + count);
        }
        return url;
    }

    public static String appendCountAndPage(String url, int count, int page) {
        if (url.endsWith("?")) {
            url += "count=" + count + "&page=" + page;
        } else {
            url += ("&count=" + count + "&page=" + page);
        }
        return url;
    }
}
