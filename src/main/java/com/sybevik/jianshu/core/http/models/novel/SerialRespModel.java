/*
 * Describes a serial in the same shape as SerialNewsModel, except that categories holds
 * Notebook.CategoryModel objects instead of strings. Apart from storage, the helpers
 * getLatestNoteTitle, getUserAvatar and getUserName turn a null latest chapter or author into "",
 * so callers can bind text directly. DiscoveryVIPCacheModel keeps its featured serials as a list
 * of this type.
 */
package com.sybevik.jianshu.core.http.models.novel;

import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.ResponseBean;

import java.util.List;

public class SerialRespModel extends ResponseBean {
    /**
     * Holds category objects, not the strings used by SerialNewsModel, so the two lists cannot be
     * swapped for each other.
     */
    protected List<Notebook.CategoryModel> categories;//类型，classify
    protected boolean has_new; //是不是有新章节
    protected String image;//封面
    protected String intro;//简介
    protected boolean is_finished; //是不是已完结
    /**
     * May be null; only getLatestNoteTitle shields callers from that.
     */
    protected ChapterRespModel latest_note; //最新章节
    protected boolean member_free; //是不是会员免费
    protected String name;//名字
    protected long notebook_id;
    protected int notes_count;//章节数
    protected long original_price;//原价
    protected boolean paid; //是不是已付费
    protected long retail_price; //折扣价
    /**
     * May be null; getUser returns it unchecked, while the two helpers below check it.
     */
    protected CommonUser user;//作者
    protected int views_count;//总阅读数

    public List<Notebook.CategoryModel> getCategories() {
        return categories;
    }

    public String getImage() {
        return image;
    }

    public String getIntro() {
        return intro;
    }

    /**
     * 最新章节名字
     */
    public String getLatestNoteTitle(){
        // For example, with latest_note null this returns "". With a chapter whose title was never
        // set, it returns null.
        if(latest_note == null){
            return "";
        }

        return latest_note.getTitle();
    }

    public ChapterRespModel getLatest_note() {
        return latest_note;
    }

    public String getName() {
        return name;
    }

    public long getNotebook_id() {
        return notebook_id;
    }

    public int getNotes_count() {
        return notes_count;
    }

    public long getOriginal_price() {
        return original_price;
    }

    public long getRetail_price() {
        return retail_price;
    }

    public CommonUser getUser() {
        return user;
    }

    public String getUserAvatar(){
        // Reads avatar as a field of CommonUser rather than through a getter; a missing author
        // gives "".
        if(user == null){
            return "";
        }

        return user.avatar;
    }

    public String getUserName(){
        // Returns "" for a missing author; otherwise whatever getNickname returns, which may be
        // null.
        if(user == null){
            return "";
        }

        return user.getNickname();
    }

    public int getViews_count() {
        return views_count;
    }

    public boolean isHas_new() {
        return has_new;
    }

    public boolean isIs_finished() {
        return is_finished;
    }

    public boolean isMember_free() {
        return member_free;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setCategories(List<Notebook.CategoryModel> categories) {
        this.categories = categories;
    }

    public void setHas_new(boolean has_new) {
        this.has_new = has_new;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIs_finished(boolean is_finished) {
        this.is_finished = is_finished;
    }

    public void setLatest_note(ChapterRespModel latest_note) {
        this.latest_note = latest_note;
    }

    public void setMember_free(boolean member_free) {
        this.member_free = member_free;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotebook_id(long notebook_id) {
        this.notebook_id = notebook_id;
    }

    public void setNotes_count(int notes_count) {
        this.notes_count = notes_count;
    }

    public void setOriginal_price(long original_price) {
        this.original_price = original_price;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setRetail_price(long retail_price) {
        this.retail_price = retail_price;
    }

    public void setUser(CommonUser user) {
        this.user = user;
    }

    public void setViews_count(int views_count) {
        this.views_count = views_count;
    }
}
