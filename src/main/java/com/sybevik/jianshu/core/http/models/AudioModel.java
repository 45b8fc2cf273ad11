/*
 * Holds an audio item's metadata, payment flags and an optional linked ArticleDetailModel, plus a
 * client-side playing flag. Equality and hashing both go through the inherited id alone, so two
 * instances with the same id match in sets and maps whatever their other fields hold. The
 * note-derived getters return fixed fallback values when no note is attached, so callers need not
 * check for null.
 */
package com.sybevik.jianshu.core.http.models;

import com.sybevik.jianshu.core.http.models.article.ArticleDetailInfoModel;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;

public class AudioModel extends ResponseBean {
    private String title;
    private String cover;
    private String dubber;
    private int duration;
    private long filesize;
    private long note_id;
    private ArticleDetailModel note;
    private int status;
    private boolean paid;
    private boolean purchased;
    /**
     * Defaults to false explicitly, and only setAudioPrivate changes it.
     */
    private boolean isAudioPrivate = false;

    /**
     * Not part of equals or hashCode, so calling setPlaying never moves an instance to another
     * bucket of a hash set.
     */
    private boolean isPlaying;

    @Override
    public boolean equals(Object o) {
        // The instanceof check already rejects null, so the null test does not change the result;
        // subclasses of AudioModel also pass.
        if (o != null && o instanceof AudioModel) {
            AudioModel model = (AudioModel) o;
            return id == model.id;
        }
        return false;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDubber() {
        return dubber;
    }

    public void setDubber(String dubber) {
        this.dubber = dubber;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public long getNote_id() {
        return note_id;
    }

    public void setNote_id(long note_id) {
        this.note_id = note_id;
    }

    public ArticleDetailModel getNote() {
        return note;
    }

    public void setNote(ArticleDetailModel note) {
        this.note = note;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isAudioPrivate() {
        return isAudioPrivate;
    }

    public void setAudioPrivate(boolean audioPrivate) {
        isAudioPrivate = audioPrivate;
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isNeedBuy(){
        // True only for a paid item not yet purchased: paid=true with purchased=false gives true,
        // while a free item gives false whatever purchased holds.
        return paid && !purchased;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    @Override
    public int hashCode() {
        // Hashes the decimal text of id, so id 42 hashes as "42"; this stays consistent with
        // equals because both depend on id alone.
        return String.valueOf(id).hashCode();
    }

    public long getNoteId() {
        // Returns -1 when no note is attached; the separate note_id field is not consulted here.
        return note == null ? -1 : note.getId();
    }

    public long getNotePrice() {
        // Gives 0 when no note is attached, so price code sees a free item instead of failing on
        // null.
        return note == null ? 0 : note.getRetail_price();
    }

    public String getNoteTitle() {
        // Gives an empty string instead of null when there is no note.
        return note == null ? "" : note.getTitle();
    }
}
