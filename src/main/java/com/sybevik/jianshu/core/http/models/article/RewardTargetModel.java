package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;

public class RewardTargetModel implements Serializable {
    private String articleId;

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }
    private String articleTitle;

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }
    private String avatar;

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    private long id;

    public void setId(long id) {
        this.id = id;
    }
    private String mobile_number;

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }
    private String nickname;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    private String rewardTarget;

    public void setRewardTarget(String rewardTarget) {
        this.rewardTarget = rewardTarget;
    }
    private String reward_product_slug;

    public void setReward_product_slug(String reward_product_slug) {
        this.reward_product_slug = reward_product_slug;
    }
    private boolean sms_verified;

    public void setSms_verified(boolean sms_verified) {
        this.sms_verified = sms_verified;
    }
    private boolean wechat_verified;

    public void setWechat_verified(boolean wechat_verified) {
        this.wechat_verified = wechat_verified;
    }
}
