/*
 * Response model for a published note: title, content, slug, content update time and shared flag.
 */
package com.sybevik.jianshu.api.entity;

public class PublishNoteRB extends BaseResponData {
	private static final long serialVersionUID = 1L;

	public String title;
	public String content;
	public String slug;
	public long content_updated_at = 0l;
	public boolean shared = false;
}
