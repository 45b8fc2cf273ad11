package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * A serial found by search.
 */
public class SearchBook implements Serializable {
    public long notebook_id;
    public String name;
    public String image;
    public int notes_count;
    public int subscribers_count;
    public UserRB user;
    private boolean is_subscribed;

    public boolean issubscribed() {
        return is_subscribed;
    }

    public void setIs_subscribed(boolean is_subscribed) {
        this.is_subscribed = is_subscribed;
    }
}
