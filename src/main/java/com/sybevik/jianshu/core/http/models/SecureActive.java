/*
 * Response with a single in_secure_session flag, false until set.
 */
package com.sybevik.jianshu.core.http.models;

public class SecureActive extends ResponseBean {

    /**
     * in_secure_session	bool	是否在安全有效期内
     */
    public boolean in_secure_session;
}
