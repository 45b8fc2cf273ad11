package com.sybevik.jianshu.core.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

@Entity(nameInDb = "t_event")
public class FlowEvent {

    @Id
    private Long id;

    @Property(nameInDb = "user_id")
    private Long userId;

    @Property(nameInDb = "event")
    private String event;

    @Property(nameInDb = "page_id")
    private String pageId;

    @Property(nameInDb = "create_at")
    private Long createAt;

    @Property(nameInDb = "remark")
    private String remark;

    public FlowEvent() {
    }

    @Generated
    public FlowEvent(Long id, Long userId, String event, String pageId, Long createAt, String remark) {
        this.id = id;
        this.userId = userId;
        this.event = event;
        this.pageId = pageId;
        this.createAt = createAt;
        this.remark = remark;
    }

    public Long getCreateAt() {
        return this.createAt;
    }

    public void setCreateAt(Long createAt) {
        this.createAt = createAt;
    }

    public String getEvent() {
        return this.event;
    }

    public void setEvent(String event) {
        this.event = event;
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

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
