package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * A social account of a user that may be shown on their page.
 */
public class Snses implements Serializable {
    public long id;
    public String name;
    public String nickname;
    public String homepage;
    public boolean is_public;
}
