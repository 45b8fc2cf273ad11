/*
 * Editor draft that turns its fields into string maps of request parameters for updating, posting
 * or publishing a paid note, and moves through Android Parcels by way of writeToParcel and
 * CREATOR. All three parameter builders share one rule: a schedule_publish_at of -1 is sent as
 * "-1", and any other value is first converted by DateFormatUtil.convertTime. The notebook is
 * reduced to its id everywhere, with a null notebook read as id 0, which the post builders then
 * leave out of the map.
 */
package com.sybevik.jianshu.core.http.models.editor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.LogUtil;

public class DraftV19Entity implements Parcelable {
    public static final String TYPE_MARKDOWN_LITERAL = "markdown";
    public static final String TYPE_RICHTEXT_LITERAL = "plain";

    /**
     * Both _id and id are parceled, but neither goes into any parameter map built here.
     */
    public long _id;
    public long id;
    public String note_type;
    public String title;
    public String content;
    public boolean shared;
    public boolean forbid_reprintable;
    public boolean paid;
    public long update_at = 0;
    /**
     * -1 is the "no schedule" marker that the parameter builders pass through unconverted.
     */
    public long schedule_publish_at = -1;
    public long userId;
    public NoteBook notebook;

    /**
     * Sends only title, content and the schedule time; a null title or content becomes a null map
     * value, which HashMap accepts.
     */
    public HashMap<String, String> getUpdateParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("content", content);
        long realPublishTime = this.schedule_publish_at == -1 ? -1 : DateFormatUtil.convertTime(schedule_publish_at);
        params.put("schedule_publish_at", String.valueOf(realPublishTime));
        if (LogUtil.isEnabled()) {
            LogUtil.logInfo("DraftV19Entity", "  editor post params = " + params);
        }
        return params;
    }

    /**
     * reprintable is the inverse of forbid_reprintable (forbid true gives "false"), and
     * notebook_id is added only when the id is above 0. publicize is forced to "false" when
     * forcePrivate is set and otherwise follows shared; for example shared true with forcePrivate
     * false gives "true".
     */
    public HashMap<String, String> getPostParams(boolean forcePrivate) {
        HashMap<String, String> params = new HashMap<>();

        params.put("title", title);
        params.put("content", content);
        params.put("reprintable", String.valueOf(!forbid_reprintable));
        long realPublishTime = this.schedule_publish_at == -1 ? -1 : DateFormatUtil.convertTime(schedule_publish_at);
        params.put("schedule_publish_at", String.valueOf(realPublishTime));
        if (getNotebookId() > 0) {
            params.put("notebook_id", String.valueOf(getNotebookId()));
        }
        params.put("note_type", note_type);
        if (forcePrivate) {
            params.put("publicize", "false");
        } else {
            params.put("publicize", String.valueOf(shared));
        }
        if (LogUtil.isEnabled()) {
            LogUtil.logInfo("DraftV19Entity", "  editor post params = " + params);
        }
        return params;
    }

    /**
     * Builds the same map as getPostParams(true): identical keys and values, with publicize always
     * "false".
     */
    public HashMap<String, String> getPublishPaidNoteParams() {
        HashMap<String, String> params = new HashMap<>();

        params.put("title", title);
        params.put("content", content);
        params.put("reprintable", String.valueOf(!forbid_reprintable));
        long realPublishTime = this.schedule_publish_at == -1 ? -1 : DateFormatUtil.convertTime(schedule_publish_at);
        params.put("schedule_publish_at", String.valueOf(realPublishTime));
        if (getNotebookId() > 0) {
            params.put("notebook_id", String.valueOf(getNotebookId()));
        }
        params.put("note_type", note_type);
        params.put("publicize", "false");
        if (LogUtil.isEnabled()) {
            LogUtil.logInfo("DraftV19Entity", "  editor post params = " + params);
        }
        return params;
    }

    public long getNotebookId() {
        // Zero stands in for "no notebook", which is why the builders test for an id above 0.
        return notebook == null ? 0 : notebook.id;
    }

    /**
     * Creates the NoteBook on first use; its is_paid_book and name stay at their defaults.
     */
    public void setNotebookId(long notebookId) {
        if (notebook == null) {
            notebook = new NoteBook();
        }
        notebook.id = notebookId;
    }

    public void setMarkdown(boolean isMarkdown) {
        note_type = isMarkdown ? TYPE_MARKDOWN_LITERAL : TYPE_RICHTEXT_LITERAL;
    }

    @Override
    public String toString() {
        // Labels are joined directly to their values with no separator, for example "_id5"; only
        // the notebook id is shown, not the name.
        return "_id" + _id +
                "\nid" + id +
                "note_type" + note_type +
                "\ntitle" + title +
                "\ncontent" + content +
                "\nshared" + shared +
                "\nforbid_reprintable" + forbid_reprintable +
                "\nupdate_at" + update_at +
                "\nschedule_publish_at" + schedule_publish_at +
                "\nnotebookId" + getNotebookId() +
                "\nuserId" + userId;
    }

    public DraftV19Entity() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel field for field, or values shift into the
        // wrong fields; paid and the notebook's name and is_paid_book are not written, so they
        // come back as defaults.
        dest.writeLong(this._id);
        dest.writeLong(this.id);
        dest.writeString(this.note_type);
        dest.writeString(this.title);
        dest.writeString(this.content);
        // On read this goes through setNotebookId, which always creates a NoteBook, so even a
        // written 0 yields a non-null notebook with id 0.
        dest.writeLong(this.getNotebookId());
        // Booleans are written as bytes 1 or 0 and read back as true when nonzero.
        dest.writeByte(this.shared ? (byte) 1 : (byte) 0);
        dest.writeByte(this.forbid_reprintable ? (byte) 1 : (byte) 0);
        dest.writeLong(this.update_at);
        dest.writeLong(this.schedule_publish_at);
        dest.writeLong(this.userId);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<DraftV19Entity> CREATOR = new Parcelable.Creator<DraftV19Entity>() {
        @Override
        public DraftV19Entity createFromParcel(Parcel source) {
            DraftV19Entity entity = new DraftV19Entity();
            entity._id = source.readLong();
            entity.id = source.readLong();
            entity.note_type = source.readString();
            entity.title = source.readString();
            entity.content = source.readString();
            entity.setNotebookId(source.readLong());
            entity.shared = source.readByte() != 0;
            entity.forbid_reprintable = source.readByte() != 0;
            entity.update_at = source.readLong();
            entity.schedule_publish_at = source.readLong();
            entity.userId = source.readLong();
            return entity;
        }

        @Override
        public DraftV19Entity[] newArray(int size) {
            return new DraftV19Entity[size];
        }
    };

    /**
     * The draft's notebook; only id takes part in parameters and parceling.
     */
    public static class NoteBook {
        public long id;
        public boolean is_paid_book;
        public String name;
    }
}
