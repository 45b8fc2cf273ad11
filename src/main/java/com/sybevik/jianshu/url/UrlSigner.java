package com.sybevik.jianshu.url;

import com.sybevik.jianshu.util.ApiUrls;

/**
 * Signs an API address for a request made outside Retrofit: the app's common parameters are appended, as
 * ApiUrls does for its addresses.
 */
public class UrlSigner {

    public static String sign(String url) {
        return ApiUrls.appendCommonParams(url);
    }
}
