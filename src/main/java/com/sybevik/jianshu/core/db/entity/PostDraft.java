package com.sybevik.jianshu.core.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.Property;

@Entity(
        nameInDb = "t_post_draft",
        indexes = {
                @Index(value = "group_id, user_id", unique = true)
        })
public class PostDraft {
    @Generated
    public PostDraft(Long id, long userId, long groupId, String groupSlug, String postTitle, String postContent, String groupTitle, String groupIcon, String postImageList, Boolean isPostImageUseOriginalSize, String topic, long updateAt, Boolean createFeed, String extraProperty1, String extraProperty2, String extraProperty3) {
        this.id = id;
        this.userId = userId;
        this.groupId = groupId;
        this.groupSlug = groupSlug;
        this.postTitle = postTitle;
        this.postContent = postContent;
        this.groupTitle = groupTitle;
        this.groupIcon = groupIcon;
        this.postImageList = postImageList;
        this.isPostImageUseOriginalSize = isPostImageUseOriginalSize;
        this.topic = topic;
        this.updateAt = updateAt;
        this.createFeed = createFeed;
        this.extraProperty1 = extraProperty1;
        this.extraProperty2 = extraProperty2;
        this.extraProperty3 = extraProperty3;
    }

    public PostDraft() {
    }

    @Id
    private Long id;

    @Property(nameInDb = "user_id")
    private long userId;

    @Property(nameInDb = "group_id")
    private long groupId;

    @Property(nameInDb = "group_slug")
    private String groupSlug;

    @Property(nameInDb = "post_title")
    private String postTitle;

    @Property(nameInDb = "post_content")
    private String postContent;

    @Property(nameInDb = "group_title")
    private String groupTitle;

    @Property(nameInDb = "group_icon")
    private String groupIcon;

    @Property(nameInDb = "post_image_list")
    private String postImageList;

    @Property(nameInDb = "is_post_image_use_original_size")
    private Boolean isPostImageUseOriginalSize;

    @Property(nameInDb = "topic")
    private String topic;

    @Property(nameInDb = "update_at")
    private long updateAt;

    @Property(nameInDb = "create_feed")
    private Boolean createFeed;

    @Property(nameInDb = "extra_property1")
    private String extraProperty1;

    @Property(nameInDb = "extra_property2")
    private String extraProperty2;

    @Property(nameInDb = "extra_property3")
    private String extraProperty3;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }


    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getGroupId() {
        return this.groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupSlug() {
        return this.groupSlug;
    }

    public void setGroupSlug(String groupSlug) {
        this.groupSlug = groupSlug;
    }

    public String getPostTitle() {
        return this.postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getPostContent() {
        return this.postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public String getGroupTitle() {
        return this.groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getGroupIcon() {
        return this.groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public String getPostImageList() {
        return this.postImageList;
    }

    public void setPostImageList(String postImageList) {
        this.postImageList = postImageList;
    }

    public Boolean getIsPostImageUseOriginalSize() {
        return this.isPostImageUseOriginalSize;
    }

    public void setIsPostImageUseOriginalSize(Boolean isPostImageUseOriginalSize) {
        this.isPostImageUseOriginalSize = isPostImageUseOriginalSize;
    }

    public String getTopic() {
        return this.topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public long getUpdateAt() {
        return this.updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public Boolean getCreateFeed() {
        return this.createFeed;
    }

    public void setCreateFeed(Boolean createFeed) {
        this.createFeed = createFeed;
    }

    public String getExtraProperty1() {
        return this.extraProperty1;
    }

    public void setExtraProperty1(String extraProperty1) {
        this.extraProperty1 = extraProperty1;
    }

    public String getExtraProperty2() {
        return this.extraProperty2;
    }

    public void setExtraProperty2(String extraProperty2) {
        this.extraProperty2 = extraProperty2;
    }

    public String getExtraProperty3() {
        return this.extraProperty3;
    }

    public void setExtraProperty3(String extraProperty3) {
        this.extraProperty3 = extraProperty3;
    }
}
