/*
 * Article preview data: mobile content, title and content update time.
 */
package com.sybevik.jianshu.api.entity;

public class ArticlePreviewRB extends BaseResponData{
	public String mobile_content;
	public String title;
	public long content_updated_at;
}
