package com.sybevik.jianshu.core.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.Property;

@Entity(nameInDb = "t_draft", indexes = {@Index(value = "draft_id, user_id", unique = true)})
public class Draft {
    public Draft() {
    }

    @Generated
    public Draft(Long id, long userId, long draftId, long noteBookId, String noteBookName, String editType, boolean shared, long updateAt, String title, String content, boolean forbid_reprintable, long schedule_publish_at) {
        this.id = id;
        this.userId = userId;
        this.draftId = draftId;
        this.noteBookId = noteBookId;
        this.noteBookName = noteBookName;
        this.editType = editType;
        this.shared = shared;
        this.updateAt = updateAt;
        this.title = title;
        this.content = content;
        this.forbid_reprintable = forbid_reprintable;
        this.schedule_publish_at = schedule_publish_at;
    }

    @Id
    private Long id;

    @Property(nameInDb = "user_id")
    private long userId;

    @Property(nameInDb = "draft_id")
    private long draftId;

    @Property(nameInDb = "notebook_id")
    private long noteBookId;

    @Property(nameInDb = "notebbok_name")
    private String noteBookName;

    @Property(nameInDb = "edit_type")
    private String editType;

    @Property(nameInDb = "shared")
    private boolean shared;

    @Property(nameInDb = "update_at")
    private long updateAt;

    @Property(nameInDb = "title")
    private String title;

    @Property(nameInDb = "content")
    private String content;

    @Property(nameInDb = "forbid_reprintable")
    private boolean forbid_reprintable;

    @Property(nameInDb = "schedule_publish_at")
    private long schedule_publish_at;

    public long getDraftId() {
        return this.draftId;
    }

    public void setDraftId(long draftId) {
        this.draftId = draftId;
    }

    public long getNoteBookId() {
        return this.noteBookId;
    }

    public void setNoteBookId(long noteBookId) {
        this.noteBookId = noteBookId;
    }

    public String getNoteBookName() {
        return this.noteBookName;
    }

    public void setNoteBookName(String noteBookName) {
        this.noteBookName = noteBookName;
    }

    public String getEditType() {
        return this.editType;
    }

    public void setEditType(String editType) {
        this.editType = editType;
    }

    public boolean getShared() {
        return this.shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public long getUpdateAt() {
        return this.updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getForbid_reprintable() {
        return this.forbid_reprintable;
    }

    public void setForbid_reprintable(boolean forbid_reprintable) {
        this.forbid_reprintable = forbid_reprintable;
    }

    public long getSchedule_publish_at() {
        return this.schedule_publish_at;
    }

    public void setSchedule_publish_at(long schedule_publish_at) {
        this.schedule_publish_at = schedule_publish_at;
    }
}
