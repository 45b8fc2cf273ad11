/*
 * Response bean for a collection page: the collection itself, a list of friends, their count and a
 * recommendation flag, all behind getters and setters. The extra getters read through the nested
 * collection and give 0 or an empty string when it is absent, so views can call them without null
 * checks.
 */
package com.sybevik.jianshu.core.http.models;

import java.util.List;

public class SubjectRespModel extends ResponseBean {
    private Collection collection;
    private List<CommonUser> friends;
    private int friends_count;
    private boolean jianshu_recommend;

    public Collection getCollection() {
        return collection;
    }

    public void setCollection(Collection collection) {
        this.collection = collection;
    }

    public List<CommonUser> getFriends() {
        return friends;
    }

    public void setFriends(List<CommonUser> friends) {
        this.friends = friends;
    }

    public int getFriends_count() {
        return friends_count;
    }

    public void setFriends_count(int friends_count) {
        this.friends_count = friends_count;
    }

    public boolean isJianshu_recommend() {
        return jianshu_recommend;
    }

    public void setJianshu_recommend(boolean jianshu_recommend) {
        this.jianshu_recommend = jianshu_recommend;
    }

    /**
     * Returns 0 rather than throwing when the response had no collection.
     */
    public long getId() {
        if (collection == null) {
            return 0;
        } else {
            return collection.id;
        }
    }

    public String getTitle() {
        if (collection == null) {
            return "";
        } else {
            return collection.title;
        }
    }

    public int getSubscribersCount() {
        if (collection == null) {
            return 0;
        } else {
            return collection.subscribers_count;
        }
    }

    /**
     * Delegates to the collection's own getImage, but only when a collection is present.
     */
    public String getCoverUrl() {
        if (collection == null) {
            return "";
        } else {
            return collection.getImage();
        }
    }
}
