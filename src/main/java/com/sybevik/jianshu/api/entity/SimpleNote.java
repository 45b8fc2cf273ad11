/*
 * Compact note summary with counters, timestamps, flags and a note_type.
 */
package com.sybevik.jianshu.api.entity;

public class SimpleNote extends BaseResponData {

	private static final long serialVersionUID = 1L;

	public String title;
	public String desc;
	public String slug;
	
	public long published_at;
	public long recommended_at;
	public long first_shared_at;
	public long received_at;
	
	public int likes_count;
	public int views_count;
	public int comments_count;
	public int total_rewards_count;
	public long content_updated_at;
	public String list_image;
	
	public boolean is_liked;
	public long last_compiled_at;
	
	public NOTE_TYPE note_type;
	
	public boolean commentable = true;
	public boolean shared = true;
	/**
	 * NOTE_TYPE has two values. note_type defaults to null, while commentable and shared default
	 * to true.
	 */
	public static enum NOTE_TYPE{plain, markdown};
	
}
