package com.sybevik.jianshu.core.http.models.paid;

import java.io.Serializable;
import java.util.List;

public class MinePaidArticleModel implements Serializable {
    private int comments_count;

    public int getComments_count() {
        return comments_count;
    }
    private List<Object> first_shared_at;

    public List<Object> getFirst_shared_at() {
        return first_shared_at;
    }
    private boolean has_audio;

    public boolean isHas_audio() {
        return has_audio;
    }
    private long id;

    public long getId() {
        return id;
    }
    private long last_compiled_at;

    public long getLast_compiled_at() {
        return last_compiled_at;
    }
    private int likes_count;

    public int getLikes_count() {
        return likes_count;
    }
    private String list_image;

    public String getList_image() {
        return list_image;
    }
    private String notebook;

    public String getNotebook() {
        return notebook;
    }
    private boolean paid;

    public boolean isPaid() {
        return paid;
    }
    private String title;

    public String getTitle() {
        return title;
    }
    private int total_rewards_count;

    public int getTotal_rewards_count() {
        return total_rewards_count;
    }
    private int views_count;

    public int getViews_count() {
        return views_count;
    }
}
