/*
 * Token response fields that each default to an empty string rather than null; expires_in is also
 * kept as text.
 */
package com.sybevik.jianshu.core.http.models;

/**
 * 豆瓣获取access_token的返回数据
 */

public class DouBanOpenIdResponse extends ResponseBean {
    public String access_token = "";
    public String refresh_token = "";
    public String douban_user_id = "";
    public String expires_in = "";
}
