/*
 * Carries the fields sent when linking a third-party sign-in account to a user, as public fields
 * on a RequestBean, with the accepted provider strings grouped in a nested interface.
 */
package com.sybevik.jianshu.api.entity;

public class BindSocialAccountRequestModel extends RequestBean {

    public String access_token;
    public String expires_at;
    public String refresh_token;
    public String provider;
    public String uid;
    public String name;
    public String avatar;
    public String email;
    public String authorize_code;
    public String username;

    public interface Provider {
        String QQ_CONNECT = "qq_connect";
        String WEIBO = "weibo";
        String DOUBAN = "douban";
        String WECHAT = "wechat";
        String GOOGLE_OAUTH2 = "google_oauth2";
        String ALIPAY = "alipay";
    }
}
