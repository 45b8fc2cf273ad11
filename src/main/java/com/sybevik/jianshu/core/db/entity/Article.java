package com.sybevik.jianshu.core.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.Property;

@Entity(
        nameInDb = "t_article",
        indexes = {
                @Index(value = "article_id,user_id", unique = true)
        })
public class Article {

    @Id
    private Long id;

    @Property(
            nameInDb = "article_id"
    )
    private String articleId;

    @Property(
            nameInDb = "user_id"
    )
    private long userId;

    @Property(
            nameInDb = "expired_time"
    )
    private long expiredTime;

    @Property(
            nameInDb = "mobile_content"
    )
    private String mobileContent;

    @Property(
            nameInDb = "last_compiled_time"
    )
    private long lastCompiledTime;

    @Property(
            nameInDb = "article_info"
    )
    private String articleInfo;

    @Property(
            nameInDb = "is_read"
    )
    private boolean isRead;

    @Property(
            nameInDb = "read_position"
    )
    private int readPosition;

    public Article() {
    }

    @Generated
    public Article(Long id, String articleId, long userId, long expiredTime, String mobileContent, long lastCompiledTime, String articleInfo, boolean isRead, int readPosition) {
        this.id = id;
        this.articleId = articleId;
        this.userId = userId;
        this.expiredTime = expiredTime;
        this.mobileContent = mobileContent;
        this.lastCompiledTime = lastCompiledTime;
        this.articleInfo = articleInfo;
        this.isRead = isRead;
        this.readPosition = readPosition;
    }

    public String getArticleId() {
        return this.articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getExpiredTime() {
        return this.expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public String getMobileContent() {
        return this.mobileContent;
    }

    public void setMobileContent(String mobileContent) {
        this.mobileContent = mobileContent;
    }

    public long getLastCompiledTime() {
        return this.lastCompiledTime;
    }

    public void setLastCompiledTime(long lastCompiledTime) {
        this.lastCompiledTime = lastCompiledTime;
    }

    public String getArticleInfo() {
        return this.articleInfo;
    }

    public void setArticleInfo(String articleInfo) {
        this.articleInfo = articleInfo;
    }


    public int getReadPosition() {
        return this.readPosition;
    }

    public void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getIsRead() {
        return this.isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
