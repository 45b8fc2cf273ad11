/*
 * Serializable bundle of what is needed to share an item, possibly rendered as a picture: title,
 * book and author names, ids, links, cover and content text, commenter, publish time, picture type
 * and theme. It can also carry comment images, cover image strings and nested group details. Plain
 * getters and setters are the only behaviour; every nested type also implements Serializable so
 * the whole object graph can be Java-serialized, provided the list implementations stored in it
 * are serializable too.
 */
package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;
import java.util.List;

public class ShareArticleModel implements Serializable{
    /**
     * Type literals for share-as-picture; nothing in this class reads them, so pic_type holds
     * whatever string a caller sets.
     */
    public static final String SHARE_AS_PIC_TYPE_NOTE = "note";
    public static final String SHARE_AS_PIC_TYPE_TOPIC = "topic";
    public static final String SHARE_AS_PIC_TYPE_COMMENT = "comment";
    public static final String SHARE_AS_PIC_TYPE_SECTION = "section";
    public static final String SHARE_AS_PIC_TYPE_POST = "post";

    private String note_title;
    private String book_name;
    private String note_author;
    private long noteId;
    /**
     * A Boolean wrapper rather than boolean, so it can be null when never set; unboxing the result
     * of getLocked into a boolean then throws NullPointerException.
     */
    private Boolean locked;
    private boolean canUseCover;
    private String link;
    private String slug;
    private String cover_image;
    private String content;
    private String type;
    private String comment_user;
    private long publish_at;
    private String pic_type;
    private String theme;
    private boolean invalid;

    private GroupInfo group_info;
    /**
     * Null until setComment_images is called; the setter stores the caller's list as given.
     */
    private List<ShareAsImgPicModel> comment_images;
    /**
     * Plain strings, unlike comment_images, whose elements wrap each url in an object.
     */
    private List<String> coverimageModels;

    /**
     * The accessor pair for book_name is named getBookName and setBookName, not after the field as
     * the other accessors are.
     */
    public String getBookName() {
        return book_name;
    }

    public List<ShareAsImgPicModel> getComment_images() {
        return comment_images;
    }

    public String getComment_user() {
        return comment_user;
    }

    public String getContent() {
        return content;
    }

    public String getCover_image() {
        return cover_image;
    }

    public List<String> getCoverimageModels() {
        return coverimageModels;
    }

    public GroupInfo getGroup_info() {
        return group_info;
    }

    public String getLink() {
        return link;
    }

    public Boolean getLocked() {
        return locked;
    }

    public long getNoteId() {
        return noteId;
    }

    public String getNote_author() {
        return note_author;
    }

    public String getNote_title() {
        return note_title;
    }

    public String getPic_type() {
        return pic_type;
    }

    public long getPublish_at() {
        return publish_at;
    }

    public String getSlug() {
        return slug;
    }

    public String getTheme() {
        return theme;
    }

    public String getType() {
        return type;
    }

    public boolean isCanUseCover() {
        return canUseCover;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setBookName(String book_name) {
        this.book_name = book_name;
    }

    public void setCanUseCover(boolean canUseCover) {
        this.canUseCover = canUseCover;
    }

    public void setComment_images(List<ShareAsImgPicModel> comment_images) {
        this.comment_images = comment_images;
    }

    public void setComment_user(String comment_user) {
        this.comment_user = comment_user;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setCoverimageModels(List<String> coverimageModels) {
        this.coverimageModels = coverimageModels;
    }

    public void setGroup_info(GroupInfo group_info) {
        this.group_info = group_info;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public void setNote_author(String note_author) {
        this.note_author = note_author;
    }

    public void setNote_title(String note_title) {
        this.note_title = note_title;
    }

    public void setPic_type(String pic_type) {
        this.pic_type = pic_type;
    }

    public void setPublish_at(long publish_at) {
        this.publish_at = publish_at;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Holds one image url; it is the element type of comment_images and of GroupInfo.post_images.
     */
    public static class ShareAsImgPicModel implements Serializable{
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Nested details of a group item: group name, author, its own publish_at kept apart from the
     * outer one, and a list of post images that is null until set.
     */
    public static class GroupInfo implements Serializable{
        private String group_name;
        private String author;
        private long publish_at;
        private List<ShareAsImgPicModel> post_images;

        public String getAuthor() {
            return author;
        }

        public String getGroup_name() {
            return group_name;
        }

        public List<ShareAsImgPicModel> getPost_images() {
            return post_images;
        }

        public long getPublish_at() {
            return publish_at;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public void setPost_images(List<ShareAsImgPicModel> post_images) {
            this.post_images = post_images;
        }

        public void setPublish_at(long publish_at) {
            this.publish_at = publish_at;
        }
    }

}
