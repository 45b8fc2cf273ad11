/*
 * Editor draft that passes between components as a Parcelable and turns into one of two form
 * parameter maps, one for post and one for update. The notebook is held as a nested object but is
 * parcelled only by id, so its name is lost across a parcel round trip. getNotebookId and
 * setNotebookId wrap the nested notebook so that a null notebook reads as id 0. The parameter
 * builders send a notebook id only when that id is positive.
 */
package com.sybevik.jianshu.api.entity.editor;

import android.os.Parcel;
import android.os.Parcelable;

import com.sybevik.jianshu.util.Logger;

import java.util.HashMap;

public class DraftV19Entity implements Parcelable {

    public static final String TYPE_MARKDOWN_LITERAL = "markdown";
    public static final String TYPE_RICHTEXT_LITERAL = "plain";


    /**
     * 自增id
     */
    public long _id;

    /**
     * 笔记对象id
     */
    public long id;
    /**
     * 笔记类型
     */
    public String note_type;

    /**
     * 文章标题
     */
    public String title;

    /**
     * 文章内容
     */
    public String content;

    /**
     * 所属笔记本
     */
    public NoteBook notebook;

    /**
     * 是否公开
     */
    public boolean shared;

    /**
     * 上次更新时间
     */
    public long update_at = 0;

    /**
     * 获取notebook id的辅助函数
     */
    public long getNotebookId() {
        // A missing notebook reads as id 0, which both parameter builders treat as no notebook.
        if (notebook == null) {
            return 0;
        }
        return notebook.id;
    }

    public void setNotebookId(long notebookId) {
        // Creates the notebook on demand, so even setting id 0 leaves a non-null notebook with a
        // null name.
        if (notebook == null) {
            notebook = new NoteBook();
        }
        notebook.id = notebookId;
    }

    public void setMarkdown(boolean isMarkdown) {
        // Any value other than true stores the plain literal; for example, setMarkdown(false)
        // gives "plain".
        note_type = isMarkdown ? TYPE_MARKDOWN_LITERAL : TYPE_RICHTEXT_LITERAL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the reads in CREATOR exactly. Parcel keeps no field names,
        // so reordering or inserting a field on one side shifts every later value.
        dest.writeLong(this._id);
        dest.writeLong(this.id);
        dest.writeString(this.note_type);
        dest.writeString(this.title);
        dest.writeString(this.content);

        // Only the id is written. A null notebook writes 0, and CREATOR turns that back into a
        // non-null notebook with id 0.
        dest.writeLong(getNotebookId());

        // The boolean is written as one byte, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte((byte) (this.shared ? 1 : 0));
        dest.writeLong(this.update_at);
    }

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
            entity.update_at = source.readLong();
            return entity;
        }

        @Override
        public DraftV19Entity[] newArray(int size) {
            return new DraftV19Entity[size];
        }
    };


    @Override
    public String toString() {
        return new StringBuilder().append("_id").append(_id)
                .append("\nid").append(id)
                .append("note_type").append(note_type)
                .append("\ntitle").append(title)
                .append("\ncontent").append(content)
                .append("\nshared").append(shared)
                .append("\nupdate_at").append(update_at)
                .append("\nnotebookId").append(getNotebookId()).toString();
    }

    /**
     * Builds the post form with title, content, note_type and publicize as "true" or "false".
     * notebook_id is added only when the id is above 0, so id 0 or a null notebook omits the key.
     */
    public HashMap<String, String> getPostParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("title", title);
        params.put("content", content);
        if (getNotebookId() > 0) {
            params.put("notebook_id", String.valueOf(getNotebookId()));
        }
        params.put("note_type", note_type);
        params.put("publicize", String.valueOf(shared));
        // The whole map, including the full content, is logged only when Logger reports that it is
        // enabled.
        if (Logger.isEnabled()) {
            Logger.log("DraftV19Entity", "  editor post params = " + params);
        }
        return params;
    }

    /**
     * Differs from the post form in two ways: it has no note_type, and the shared flag goes under
     * the key public instead of publicize.
     */
    public HashMap<String, String> getUpdateParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("title", title);
        params.put("content", content);
        if (getNotebookId() > 0) {
            params.put("notebook_id", String.valueOf(getNotebookId()));
        }
        params.put("public", String.valueOf(shared));
        if (Logger.isEnabled()) {
            Logger.log("DraftV19Entity", "  editor post params = " + params);
        }
        return params;
    }

    public static class NoteBook {
        public long id;
        public String name;
    }
}
