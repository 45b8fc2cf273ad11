/*
 * One bookmark entry: the bookmarked note and the time it was added.
 */
package com.sybevik.jianshu.entity;

public class Bookmark extends BaseResponData {

	/**
	 * 加入收藏夹的时间
	 */
	public long created_at;

	/**
	 * 收藏的文章信息
	 */
	public Note note;
}
