package com.sybevik.jianshu.core.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

@Entity(nameInDb = "t_cache")
public class PageCache {

    @Property(nameInDb = "cache_time")
    private long cacheTime;

    @Id(autoincrement = true)
    private Long id;

    @Property(nameInDb = "cache_segment")
    private String cacheSegment;

    @Property(nameInDb = "extension_cache_segment")
    private String extensionCacheSegment;

    @Property(nameInDb = "page_id")
    private String pageId;

    @Generated
    public PageCache(Long id, String cacheSegment, String extensionCacheSegment, long cacheTime, String pageId) {
        this.id = id;
        this.cacheSegment = cacheSegment;
        this.extensionCacheSegment = extensionCacheSegment;
        this.cacheTime = cacheTime;
        this.pageId = pageId;
    }

    @Generated
    public PageCache() {
    }

    public long getCacheTime() {
        return this.cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public String getCacheSegment() {
        return this.cacheSegment;
    }

    public void setCacheSegment(String cacheSegment) {
        this.cacheSegment = cacheSegment;
    }

    public String getExtensionCacheSegment() {
        return extensionCacheSegment;
    }

    public void setExtensionCacheSegment(String extensionCacheSegment) {
        this.extensionCacheSegment = extensionCacheSegment;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPageId() {
        return this.pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
}
