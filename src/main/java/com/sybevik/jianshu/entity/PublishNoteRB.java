/*
 * Response for a published note: slug, title, content, share flag and content update time.
 */
package com.sybevik.jianshu.entity;

public class PublishNoteRB extends BaseResponData {

	private static final long serialVersionUID = 1L;

	public String slug;	//文章id	
	
	public String title; 	//标题
	public String content; 	//内容
	public boolean shared; 	//是否分享
	
	public long content_updated_at;//内容更新时间

	
}
