/*
 * Holds one article card as a plain bean: author, timestamps, counters, images and flags, with an
 * inner UserBean for the author. FlowObject parses data into this class for types 14 and 16 and
 * for any type its getDataClass does not otherwise match. Flow reads the id through FlowObject.
 * Most accessors return fields exactly as stored. Three counter getters clamp negative values to
 * zero, and getNickName covers a missing user.
 */
package com.sybevik.jianshu.core.http.models.flow;

public class FlowNoteV2 {

    private boolean paid;
    private boolean has_audio;
    private UserBean user;
    /**
     * Has a getter but no setter. FlowObject.getSeenId reads it for type 14 items.
     */
    private int seen_id;
    private long first_shared_at;
    private long content_updated_at;
    private String slug;
    private String title;
    private String desc;
    private int views_count;
    private int total_rewards_count;
    private boolean commentable;
    private int comments_count;
    private int likes_count;
    private long total_fp_amount;
    private String list_image;
    private int id;
    private boolean is_top;
    /**
     * Public with no accessor, unlike the other fields, so code reads and writes it directly.
     */
    public boolean locked;

    public String getRecommend_reason() {
        return recommend_reason;
    }

    public void setRecommend_reason(String recommend_reason) {
        this.recommend_reason = recommend_reason;
    }

    private String recommend_reason;

    /**
     * Returns the stored array itself, so changes a caller makes to it show up in this object.
     */
    public String[] getTriple_images() {
        return triple_images;
    }

    public void setTriple_images(String[] triple_images) {
        this.triple_images = triple_images;
    }

    private String[] triple_images;

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isHas_audio() {
        return has_audio;
    }

    public void setHas_audio(boolean has_audio) {
        this.has_audio = has_audio;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public int getSeen_id() {
        return seen_id;
    }

    public long getFirst_shared_at() {
        return first_shared_at;
    }

    public void setFirst_shared_at(long first_shared_at) {
        this.first_shared_at = first_shared_at;
    }

    public long getContent_updated_at() {
        return content_updated_at;
    }

    public void setContent_updated_at(long content_updated_at) {
        this.content_updated_at = content_updated_at;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Negative counts read as 0 here and in the comments and likes getters, so a stored -1 reads
     * as 0. The setters still store the raw value, and the rewards count is not clamped.
     */
    public int getViews_count() {
        return views_count < 0 ? 0 : views_count;
    }

    public void setViews_count(int views_count) {
        this.views_count = views_count;
    }

    public int getTotal_rewards_count() {
        return total_rewards_count;
    }

    public void setTotal_rewards_count(int total_rewards_count) {
        this.total_rewards_count = total_rewards_count;
    }

    public boolean isCommentable() {
        return commentable;
    }

    public void setCommentable(boolean commentable) {
        this.commentable = commentable;
    }

    public int getComments_count() {
        return comments_count < 0 ? 0 : comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public int getLikes_count() {
        return likes_count < 0 ? 0 : likes_count;
    }


    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public long getTotal_fp_amount() {
        return total_fp_amount;
    }

    public void setTotal_fp_amount(long total_fp_amount) {
        this.total_fp_amount = total_fp_amount;
    }

    public String getList_image() {
        return list_image;
    }

    public void setList_image(String list_image) {
        this.list_image = list_image;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The is_top field is exposed through isTop and setIsTop rather than under its raw name.
     */
    public boolean isTop() {
        return is_top;
    }

    public void setIsTop(boolean is_top) {
        this.is_top = is_top;
    }

    /**
     * Gives an empty string only when user is missing. Otherwise it passes the user's nickname
     * through unchanged, so the result can still be null.
     */
    public String getNickName() {
        return user == null ? "" : user.getNickname();
    }


    /**
     * Author summary nested in the note; its accessors store and return values with no checks.
     */
    public static class UserBean {

        private String slug;
        private String nickname;
        private int id;
        private String avatar;

        public String getSlug() {
            return slug;
        }

        public void setSlug(String slug) {
            this.slug = slug;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }


}
