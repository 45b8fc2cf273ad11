/*
 * Response holding only the redirect_url to send the user to.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class BeiPayBean extends ResponseBean implements Serializable {
    public String redirect_url;
}
