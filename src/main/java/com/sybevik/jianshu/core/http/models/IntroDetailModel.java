package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class IntroDetailModel implements Serializable {
    private boolean avatarOval;

    public boolean isAvatarOval() {
        return avatarOval;
    }

    public void setAvatarOval(boolean avatarOval) {
        this.avatarOval = avatarOval;
    }
    private String backgroundImage;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }
    private int badgeCount;

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }
    private int cardType;

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
    private int detailType;

    public int getDetailType() {
        return detailType;
    }

    public void setDetailType(int detailType) {
        this.detailType = detailType;
    }
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
    private String intro;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
    private MemberBean member;

    public MemberBean getMember() {
        return member;
    }

    public void setMember(MemberBean member) {
        this.member = member;
    }
    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    private boolean novel;

    public boolean isNovel() {
        return novel;
    }
    private String qrCodeIntro;

    public String getQrCodeIntro() {
        return qrCodeIntro;
    }
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    private long userId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
    private String writeCountDetail;

    public String getWriteCountDetail() {
        return writeCountDetail;
    }
}
