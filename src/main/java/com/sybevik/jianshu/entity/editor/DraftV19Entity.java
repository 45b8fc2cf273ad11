/*
 * Models an editable draft that travels between screens as a Parcelable and turns into form
 * parameters for creating or updating an article. The notebook id lives inside a nested NoteBook
 * that is created lazily: getNotebookId reports 0 when none is set, and setNotebookId creates one
 * on demand. The parcel code and both parameter builders go through these accessors. writeToParcel
 * and CREATOR must write and read the same fields in the same order, or every later field is read
 * wrongly.
 */
package com.sybevik.jianshu.entity.editor;

import android.os.Parcel;
import android.os.Parcelable;

import com.sybevik.jianshu.util.LogUtil;

import java.util.HashMap;

public class DraftV19Entity implements Parcelable {

	/**
	 * Values stored in note_type; setMarkdown chooses between them.
	 */
	public static final String TYPE_RICHTEXT_LITERAL = "plain";
	public static final String TYPE_MARKDOWN_LITERAL = "markdown";

	public NoteBook notebook;

	/**
	 * local db primary key
	 */
	public long _id;

	public long id;

	public String note_type;

	public String title;

	public String content;

	public boolean shared;

	/**
	 * update local db time
	 */
	public long update_at = 0;

	/**
	 * Returns 0 instead of throwing when no notebook is attached, so 0 also means "no notebook".
	 */
	public long getNotebookId() {
		return notebook == null ? 0 : notebook.id;
	}

	public void setNotebookId(long notebookId) {
		if (notebook == null) {
			notebook = new NoteBook();
		}
		notebook.id = notebookId;
	}

	public void setMarkdown(boolean isMarkdown) {
		this.note_type = isMarkdown ? TYPE_MARKDOWN_LITERAL : TYPE_RICHTEXT_LITERAL;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_id);
		dest.writeLong(id);
		dest.writeString(note_type);
		dest.writeString(title);
		dest.writeString(content);
		// The nested notebook is flattened to its id; its name is not written, so it does not
		// survive the parcel.
		dest.writeLong(getNotebookId());
		// The boolean travels as one byte, 1 or 0, and the reader treats any non-zero byte as
		// true.
		dest.writeByte((byte) (shared ? 1 : 0));
		dest.writeLong(update_at);
	}

	public static final Parcelable.Creator<DraftV19Entity> CREATOR = new Creator<DraftV19Entity>() {

		@Override
		public DraftV19Entity createFromParcel(Parcel source) {
			DraftV19Entity draft = new DraftV19Entity();
			draft._id = source.readLong();
			draft.id = source.readLong();
			draft.note_type = source.readString();
			draft.title = source.readString();
			draft.content = source.readString();
			// setNotebookId always creates a NoteBook on a fresh draft, so a draft parcelled with
			// no notebook comes back with a non-null notebook holding id 0.
			draft.setNotebookId(source.readLong());
			draft.shared = source.readByte() != 0;
			draft.update_at = source.readLong();
			return draft;
		}

		@Override
		public DraftV19Entity[] newArray(int size) {
			return new DraftV19Entity[size];
		}
	};

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("_id").append(_id).append("\n");
		sb.append("id").append(id).append("note_type").append(note_type).append("\n");
		sb.append("title").append(title).append("\n");
		sb.append("content").append(content).append("\n");
		sb.append("shared").append(shared).append("\n");
		sb.append("update_at").append(update_at).append("\n");
		sb.append("notebookId").append(getNotebookId());
		return sb.toString();
	}

	/**
	 * 新建文章的请求
	 */
	public HashMap<String, String> getPostParams() {
		HashMap<String, String> params = new HashMap<>();
		params.put("title", title);
		params.put("content", content);
		// The notebook id is sent only when it is positive; with id 0 the key is left out
		// entirely.
		if (getNotebookId() > 0) {
			params.put("notebook_id", String.valueOf(getNotebookId()));
		}
		params.put("note_type", note_type);
		// The sharing flag is sent as the string "true" or "false" under publicize here, but under
		// public in the update request.
		params.put("publicize", String.valueOf(shared));

		if (LogUtil.isDebug()) LogUtil.d("DraftV19Entity", "  editor post params = " + params);

		return params;
	}

	/**
	 * 更新文章的请求
	 */
	public HashMap<String, String> getUpdateParams() {
		HashMap<String, String> params = new HashMap<>();
		params.put("title", title);
		params.put("content", content);
		if (getNotebookId() > 0) {
			params.put("notebook_id", String.valueOf(getNotebookId()));
		}
		params.put("public", String.valueOf(shared));

		if (LogUtil.isDebug()) LogUtil.d("DraftV19Entity", "  editor post params = " + params);

		return params;
	}

	public static class NoteBook {
		public long id;

		public String name;
	}
}
