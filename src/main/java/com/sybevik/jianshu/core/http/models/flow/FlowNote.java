package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

public class FlowNote implements Serializable {
    public static class UserBean implements Serializable {
    }
    public static class VipCollectionBean implements Serializable {
    }
    public static class FlowNoteBookModel implements Serializable {
    }
    private FlowNote.FlowNoteBookModel book;

    public FlowNote.FlowNoteBookModel getBook() {
        return book;
    }
    private boolean commentable;

    public boolean isCommentable() {
        return commentable;
    }
    private int commentsCount;

    public int getCommentsCount() {
        return commentsCount;
    }
    private String desc;

    public String getDesc() {
        return desc;
    }
    private String firstSharedAt;

    public String getFirstSharedAt() {
        return firstSharedAt;
    }
    private long id;

    public long getId() {
        return id;
    }
    private int likesCount;

    public int getLikesCount() {
        return likesCount;
    }
    private String listImage;

    public String getListImage() {
        return listImage;
    }
    private boolean paid;

    public boolean isPaid() {
        return paid;
    }
    private String subtitle;

    public String getSubtitle() {
        return subtitle;
    }
    private String title;

    public String getTitle() {
        return title;
    }
    private int totalRewardsCount;

    public int getTotalRewardsCount() {
        return totalRewardsCount;
    }
    private FlowNote.UserBean user;

    public FlowNote.UserBean getUser() {
        return user;
    }
    private int viewsCount;

    public int getViewsCount() {
        return viewsCount;
    }
    private FlowNote.VipCollectionBean vipCollection;

    public FlowNote.VipCollectionBean getVipCollection() {
        return vipCollection;
    }
}
