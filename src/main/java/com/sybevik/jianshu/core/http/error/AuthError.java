/*
 * Serializable error payload with an error list, a token and an expires string.
 */
package com.sybevik.jianshu.core.http.error;

import java.io.Serializable;
import java.util.List;

public class AuthError implements Serializable{
    public List<Error> error;
    public String token;
    public String expires;
}
