/*
 * Note summary holding server fields plus a local row id, with helpers built on note_type and that
 * id.
 */
package com.sybevik.jianshu.entity.mine;

public class CommonNote {
	// 基本信息
	public long _id;
	public long id;
	public String slug;
	public String title;
	public String list_image;
	public long first_shared_at;
	public int views_count;
	public int likes_count;
	public int comments_count;
	public boolean commentable;
	public String note_type;

	public long content_updated_at;
	public long last_compiled_at;

	public boolean shared;
	public long notebook_id;
	public long seq_in_nb;

	/**
	 * Only the exact string "markdown" counts; null or any other type reads as not markdown.
	 */
	public boolean isMarkdown() {
		return "markdown".equals(this.note_type);
	}

	public void setMarkdown(boolean isMarkdown) {
		this.note_type = isMarkdown ? "markdown" : "plain";
	}

	/**
	 * A positive _id marks a locally stored draft; the default 0 means it is not local.
	 */
	public boolean isLocalDraft() {
		return _id > 0;
	}
}
