// Stand-in for the old Weibo SDK (com.sina.weibo.sdk 3.x; Maven Central serves only the 11.x SDK, whose classes differ): app key, redirect url and scope of an authorization.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
