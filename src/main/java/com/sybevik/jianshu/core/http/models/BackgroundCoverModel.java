/*
 * Carries a token and key pair on top of the inherited response base.
 */
package com.sybevik.jianshu.core.http.models;

public class BackgroundCoverModel extends ResponseBean {

    public String token;
    public String key;

}
