/*
 * Holds one chapter of a serial as plain fields with getters and setters and no logic beyond
 * storage. Every field except chapterNum starts at its Java default until a setter runs.
 * chapterNum starts at -1.
 */
package com.sybevik.jianshu.core.http.models.novel;

import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.ResponseBean;

public class ChapterRespModel extends ResponseBean {

    private AudioModel audio;// 音频
    /**
     * Stays -1 until setChapterNum is called, so a caller can tell an unassigned position apart
     * from any real index.
     */
    private int chapterNum = -1;// 在串中的位置
    /**
     * The bean property is named currentChapter: the getter is isCurrentChapter() and the setter
     * is setCurrentChapter, not setIsCurrentChapter.
     */
    private boolean isCurrentChapter; // 是不是当前章节
    private long first_shared_at;// 首次发表时间
    private boolean free_in_paid_book;// 是否是付费串免费
    /**
     * The getter for this field is isIs_read, because the boolean "is" prefix is put in front of a
     * field name that already starts with is_.
     */
    private boolean is_read;// 是否阅读
    private boolean paid;// 是否付费
    private long retail_price;// 专属价
    private String slug;
    private String title;// 文章标题
    private int views_count;// 阅读数
    private int wordage;// 字数

    public AudioModel getAudio() {
        return audio;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    /**
     * 首次发表时间
     */
    public long getFirst_shared_at() {
        return first_shared_at;
    }

    /**
     * 专属价
     */
    public long getRetail_price() {
        return retail_price;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * 文章标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 阅读数
     */
    public int getViews_count() {
        return views_count;
    }

    /**
     * 字数
     */
    public int getWordage() {
        return wordage;
    }

    /**
     * The getter takes the field's own name, so it carries no extra prefix, unlike isIs_read.
     */
    public boolean isCurrentChapter() {
        return isCurrentChapter;
    }

    /**
     * 是否是付费串免费
     */
    public boolean isFree_in_paid_book() {
        return free_in_paid_book;
    }

    public boolean isIs_read() {
        return is_read;
    }

    /**
     * 是否付费
     */
    public boolean isPaid() {
        return paid;
    }

    public void setAudio(AudioModel audio) {
        this.audio = audio;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    /**
     * Writes the isCurrentChapter field even though the setter's name leaves out the "Is".
     */
    public void setCurrentChapter(boolean currentChapter) {
        isCurrentChapter = currentChapter;
    }

    public void setFirst_shared_at(long first_shared_at) {
        this.first_shared_at = first_shared_at;
    }

    public void setFree_in_paid_book(boolean free_in_paid_book) {
        this.free_in_paid_book = free_in_paid_book;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setRetail_price(long retail_price) {
        this.retail_price = retail_price;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViews_count(int views_count) {
        this.views_count = views_count;
    }

    public void setWordage(int wordage) {
        this.wordage = wordage;
    }
}
