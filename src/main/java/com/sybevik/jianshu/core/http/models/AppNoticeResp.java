/*
 * Serializable pair of a notice key and its message text.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;


public class AppNoticeResp implements Serializable {

    public String key;
    public String message;

}
