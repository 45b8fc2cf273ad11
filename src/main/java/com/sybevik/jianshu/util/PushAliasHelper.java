package com.sybevik.jianshu.util;

import jianshu.foundation.util.APIUtil;

/**
 * Lists on the API host ({@link ApiUrls}) and the push alias of a user.
 */
public class PushAliasHelper extends ApiUrls {

    public static final String HOST = BASE_URL;

    public static String buildUrl(String url, int count) {
        return withCount(url, count);
    }

    public static String buildUrl(String url, int count, int page) {
        return withCountAndPage(url, count, page);
    }

    public static String signUrl(String url) {
        return appendCommonParams(url);
    }

    public static String toAlias(String userId) {
        return APIUtil.buildUserKey(userId);
    }
}
