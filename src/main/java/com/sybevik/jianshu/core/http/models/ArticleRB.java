/*
 * Article payload: identity and text fields, counters for likes, comments and views, the viewer's
 * like, bookmark and follow flags, its notebook and collections, and reward settings with their
 * buyers.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.List;

public class ArticleRB extends ResponseBean implements Serializable {

    /**
     * Fixed so that serialized instances are not rejected over a mismatched class version id while
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 4663477910674947568L;
    public long wordage;
    public String slug;
    public String title;
    public int likes_count;
    public String desc;
    public String image_url;
    public boolean commentable;
    public String list_image;
    public int visit_id;
    public boolean is_bookmarked;
    public int comments_count;
    public List<Collection> collections;
    public long last_compiled_at;
    public boolean is_liked;
    public boolean is_followed_by_user;
    public boolean is_following_user;
    public int views_count;
    public List<Pay.Buyer> reward_buyers;
    public Notebook notebook;
    public int reward_default_amount;
    public String reward_description;
    public String mobile_content;
    public long first_shared_at;
    public int total_rewards_count;
    public List<String> upload_image_urls;
    public boolean isArticleUpdated;
    public boolean rewardable;
}
