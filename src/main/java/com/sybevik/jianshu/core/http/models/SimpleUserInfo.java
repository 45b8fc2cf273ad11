/*
 * Serializable minimal user record: avatar, id, nickname and slug.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class SimpleUserInfo implements Serializable {
    public String avatar;
    public long id;
    public String nickname;
    public String slug;
}
