/*
 * Search hit for a note. title, desc and author_nickname come as String arrays, and parsedTitle,
 * parsedDesc and parsedAuthorNickname start as empty strings, so they read as text before anything
 * fills them. It also carries timestamps, counters, flags, the notebook and the related
 * collections.
 */
package com.sybevik.jianshu.core.http.models;

import java.util.ArrayList;
import java.util.List;

public class SearchNote extends ResponseBean {

    private static final long serialVersionUID = 1L;

    public String slug;

    public CommonUser user;

    public String[] author_nickname;

    public String[] title;

    public String[] desc;

    public String parsedTitle = "";
    public String parsedDesc = "";
    public String parsedAuthorNickname = "";
    public boolean paid;
    public long first_shared_at;
    public long published_at;
    public boolean from_following_author;
    public boolean from_subscribing_notebook;
    /**
     * Starts as an empty ArrayList with capacity 1, so a new instance can be iterated without a
     * null check.
     */
    public List<Long> from_subscribing_collections = new ArrayList<>(1);

    public Notebook notebook;

    /**
     * 当前笔记所属的文集列表
     */
    public List<Collection> collections;

    public long content_updated_at;

    public boolean is_liked;

    public long received_at;

    // 推荐日期
    public long recommended_at;

    public boolean shared;

    public int likes_count;
    public int comments_count;
    public int view_count;
    public int total_rewards_count;

    public boolean commentable;
}
