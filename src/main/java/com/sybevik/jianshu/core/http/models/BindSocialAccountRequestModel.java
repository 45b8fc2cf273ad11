package com.sybevik.jianshu.core.http.models;

/**
 * Request body for binding an external account; CheckBindSocialAccountRequestModel extends it.
 */
public class BindSocialAccountRequestModel extends RequestBean {
    public String provider; // "weibo", "wechat", "alipay", "qq_connect"
    public String uid; // open id of provider i.e. alipay_user_id
    public String access_token;// access_token of provider
    public String authorize_code;//wechat, alipay authorize_code
    public String expires_at;//access_token expires at
    public String refresh_token; // refresh_token of provider
    public String name; // nickname on provider
    public String avatar; // avatar on provider
    public String email; // email on provider
    public String username; // username on provider
    public String token;

    public String target_user_id;

    /**
     * Accepted strings for the provider field; compare them by value, since they are plain String
     * constants.
     */
    public interface Provider {
        String WEIBO = "weibo";
        String WECHAT = "wechat";
        String ALIPAY = "alipay";
        String QQ_CONNECT = "qq_connect";
        String GOOGLE_OAUTH2 = "google_oauth2";
        String DOUBAN = "douban";
    }
}
