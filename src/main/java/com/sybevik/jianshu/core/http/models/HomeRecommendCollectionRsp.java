package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A collection recommended on the follow page, with its latest notes.
 */
public class HomeRecommendCollectionRsp implements Serializable {
    public long id;
    public String title;
    public String image;
    public int notes_count;
    public int subscribers_count;
    private boolean is_subscribed;
    public List<RecentNotesBean> recent_notes = new ArrayList<>();

    public boolean isSubscribe() {
        return is_subscribed;
    }

    public void setIsSubscribe(boolean isSubscribe) {
        this.is_subscribed = isSubscribe;
    }

    public static class RecentNotesBean implements Serializable {
        public long id;
        public String title;
    }
}
