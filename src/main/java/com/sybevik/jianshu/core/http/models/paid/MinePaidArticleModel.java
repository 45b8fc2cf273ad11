package com.sybevik.jianshu.core.http.models.paid;

import com.sybevik.jianshu.core.http.models.Notebook;

import java.io.Serializable;

/**
 * An article the user paid for, with its counts and notebook.
 */
public class MinePaidArticleModel implements Serializable {
    private long id;
    private String title;
    private String list_image;
    private long first_shared_at;
    private long last_compiled_at;
    private int views_count;
    private int comments_count;
    private int likes_count;
    private int total_rewards_count;
    private boolean paid;
    private boolean has_audio;
    private Notebook notebook;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getList_image() {
        return list_image;
    }

    public long getFirst_shared_at() {
        return first_shared_at;
    }

    public long getLast_compiled_at() {
        return last_compiled_at;
    }

    public int getViews_count() {
        return views_count;
    }

    public int getComments_count() {
        return comments_count;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public int getTotal_rewards_count() {
        return total_rewards_count;
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean isHas_audio() {
        return has_audio;
    }

    public Notebook getNotebook() {
        return notebook;
    }
}
