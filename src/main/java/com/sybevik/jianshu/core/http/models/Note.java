/*
 * Article model extending SimpleNote with its notebook, author, collections, audio and video
 * flags, follow-feed source flags, a VIP collection and a search render type.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Note extends SimpleNote {
    public static final int TYPE_SEARCH = 10;
    public static final int TYPE_TITLE = 20;
    public static final int TYPE_NOTE = 40;
    private boolean has_audio;
    /**
     * Starts as an empty list sized for one entry, so it is non-null unless replaced.
     */
    public List<Long> from_subscribing_collections = new ArrayList<>(1);
    public boolean from_subscribing_notebook;
    public boolean from_following_author;
    public Notebook notebook;
    public UserRB user;
    public List<Collection> collections;
    public boolean has_video;
    // 关注流字段
    public boolean is_accessible;
    public ViewCollection vip_collection;
    // 搜索
    public int mRendingType;//搜索出来的高亮字段 type是title或者是content
    public List<RecommendAuthorResponseModel> recommendAuthorResponse;
    /**
     * has_audio and paid are private and reached through accessors, unlike the other fields, which
     * are public.
     */
    private boolean paid;

    public boolean isHas_audio() {
        return has_audio;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setHas_audio(boolean has_audio) {
        this.has_audio = has_audio;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public static class ViewCollection implements Serializable {
        public String id;
        public String title;
        public String slug;

    }
}
