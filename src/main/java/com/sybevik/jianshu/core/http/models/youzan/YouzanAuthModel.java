package com.sybevik.jianshu.core.http.models.youzan;

import java.io.Serializable;

/**
 * The mall's sign-in for the current user: its token and the cookie to set.
 */
public class YouzanAuthModel implements Serializable {
    public String access_token;
    public String cookie_key;
    public String cookie_value;
}
