package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.List;

/**
 * What a user or collection intro card shows: picture, name, intro, QR code and badges.
 */
public class IntroDetailModel implements Serializable {
    private long id;
    private long userId;
    private int cardType;
    private int detailType;
    private boolean novel;
    private boolean avatarOval;
    private String image;
    private String backgroundImage;
    private String nickname;
    private String intro;
    private String writeCountDetail;
    private String qrCodeIntro;
    private String url;
    private int badgeCount;
    private MemberBean member;
    private List<BadgesBean> badges;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getDetailType() {
        return detailType;
    }

    public void setDetailType(int detailType) {
        this.detailType = detailType;
    }

    public boolean isNovel() {
        return novel;
    }

    public boolean isAvatarOval() {
        return avatarOval;
    }

    public void setAvatarOval(boolean avatarOval) {
        this.avatarOval = avatarOval;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getWriteCountDetail() {
        return writeCountDetail;
    }

    public String getQrCodeIntro() {
        return qrCodeIntro;
    }

    public void setWriteCountDetail(String writeCountDetail) {
        this.writeCountDetail = writeCountDetail;
    }

    public void setQrCodeIntro(String qrCodeIntro) {
        this.qrCodeIntro = qrCodeIntro;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public MemberBean getMember() {
        return member;
    }

    public void setMember(MemberBean member) {
        this.member = member;
    }

    public List<BadgesBean> getBadges() {
        return badges;
    }
}
