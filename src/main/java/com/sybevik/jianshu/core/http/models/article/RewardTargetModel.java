package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;

/**
 * Whom a reward goes to: an article's author or a user, with what the reward page shows.
 */
public class RewardTargetModel implements Serializable {
    private String rewardTarget;
    private long id;
    private String nickname;
    private String avatar;
    private String mobile_number;
    private boolean sms_verified;
    private boolean wechat_verified;
    private String articleId;
    private String articleTitle;
    private String reward_product_slug;

    public void setRewardTarget(String rewardTarget) {
        this.rewardTarget = rewardTarget;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public void setSms_verified(boolean sms_verified) {
        this.sms_verified = sms_verified;
    }

    public void setWechat_verified(boolean wechat_verified) {
        this.wechat_verified = wechat_verified;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public void setReward_product_slug(String reward_product_slug) {
        this.reward_product_slug = reward_product_slug;
    }

    public String getRewardTarget() {
        return rewardTarget;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getReward_product_slug() {
        return reward_product_slug;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * WeChat is bound and a phone number is bound or verified by SMS (as UserRB tells it).
     */
    public boolean isBindWechatAndPhone() {
        return wechat_verified && ((mobile_number != null && !mobile_number.isEmpty()) || sms_verified);
    }
}
