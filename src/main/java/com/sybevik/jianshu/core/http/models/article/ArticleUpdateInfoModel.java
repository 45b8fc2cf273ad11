/*
 * Serializable model with a subset of article detail fields: like, bookmark and follow flags,
 * counts, reward settings, commentable, last compile time, purchases, user and book. Only notebook
 * starts as an empty NotebookModel. Accessor names follow the snake_case fields
 * (getComments_count, is_liked) rather than ArticleDetailInfoModel's camelCase, so copying between
 * the two models means mapping each accessor by hand.
 */
package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;
import java.util.List;

public class ArticleUpdateInfoModel implements Serializable {
    private boolean is_liked;
    private boolean is_bookmarked;
    private boolean is_followed_by_user;
    private boolean is_following_user;
    private long id;
    private int comments_count;// 文章总评论数量
    private int likes_count;
    private CurrentUserModel current_user;
    /**
     * The only field given a default instance, so getNotebook is non-null until setNotebook stores
     * null.
     */
    private NotebookModel notebook = new NotebookModel();
    private boolean rewardable;
    /**
     * Protected, like the book field in ArticleDetailInfoModel; null unless setBook is called.
     */
    protected BookRespModel book;

    private int reward_default_amount;
    private int total_rewards_count;
    private int views_count;//阅读数量
    private long last_compiled_at;
    private String reward_description;
    private boolean commentable;
    private long collections_updated_at;//专题更新时间
    /**
     * No initializer, unlike the user in ArticleDetailInfoModel, so getUser returns null until
     * setUser runs; purchased_users behaves the same way.
     */
    private UserModel user;
    private List<UserModel> purchased_users;
    private int purchased_count;
    private TemplateModel template;

    public BookRespModel getBook() {
        return book;
    }

    public long getCollectionsUpdatedAt() {
        return collections_updated_at;
    }

    public int getComments_count() {
        return comments_count;
    }

    public long getId() {
        return id;
    }

    public long getLast_compiled_at() {
        return last_compiled_at;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public NotebookModel getNotebook() {
        return notebook;
    }

    public int getPurchased_count() {
        return purchased_count;
    }

    public List<UserModel> getPurchased_users() {
        return purchased_users;
    }

    public int getReward_default_amount() {
        return reward_default_amount;
    }

    public String getReward_description() {
        return reward_description;
    }

    public int getTotal_rewards_count() {
        return total_rewards_count;
    }

    public UserModel getUser() {
        return user;
    }

    public int getViews_count() {
        return views_count;
    }

    public boolean isCommentable() {
        return commentable;
    }

    public boolean isRewardable() {
        return rewardable;
    }

    /**
     * The boolean getters carry the field name itself rather than an is-prefixed camelCase form.
     */
    public boolean is_bookmarked() {
        return is_bookmarked;
    }

    public boolean is_followed_by_user() {
        return is_followed_by_user;
    }

    public boolean is_following_user() {
        return is_following_user;
    }

    public boolean is_liked() {
        return is_liked;
    }

    public void setBook(BookRespModel book) {
        this.book = book;
    }

    /**
     * Writes collections_updated_at, the value getCollectionsUpdatedAt returns, even though the
     * setter and getter names do not match.
     */
    public void setCollectionsUpdatedTime(long collections_updated_at) {
        this.collections_updated_at = collections_updated_at;
    }

    public void setCommentable(boolean commentable) {
        this.commentable = commentable;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIs_bookmarked(boolean is_bookmarked) {
        this.is_bookmarked = is_bookmarked;
    }

    public void setIs_followed_by_user(boolean is_followed_by_user) {
        this.is_followed_by_user = is_followed_by_user;
    }

    public void setIs_following_user(boolean is_following_user) {
        this.is_following_user = is_following_user;
    }

    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    public void setLast_compiled_at(long last_compiled_at) {
        this.last_compiled_at = last_compiled_at;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public void setNotebook(NotebookModel notebook) {
        this.notebook = notebook;
    }

    public void setPurchased_count(int purchased_count) {
        this.purchased_count = purchased_count;
    }

    public void setPurchased_users(List<UserModel> purchased_users) {
        this.purchased_users = purchased_users;
    }

    public void setReward_default_amount(int reward_default_amount) {
        this.reward_default_amount = reward_default_amount;
    }

    public void setReward_description(String reward_description) {
        this.reward_description = reward_description;
    }

    public void setRewardable(boolean rewardable) {
        this.rewardable = rewardable;
    }

    public void setTotal_rewards_count(int total_rewards_count) {
        this.total_rewards_count = total_rewards_count;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public void setViews_count(int views_count) {
        this.views_count = views_count;
    }
}
