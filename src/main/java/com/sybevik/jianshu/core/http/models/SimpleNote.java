/*
 * Response bean for a note summary: text fields, timestamps held as longs, counters, a plain or
 * markdown type, and flags.
 */
package com.sybevik.jianshu.core.http.models;

public class SimpleNote extends ResponseBean{

	private static final long serialVersionUID = 1L;
	
	public String title;
	
	public String desc;
	
	public String slug;
	
	public String list_image;
	
	public long published_at;
	
	public long content_updated_at;
	
	public long last_compiled_at;
	
	public long first_shared_at;
	
	public long received_at;
	
	public long recommended_at;
	
	public int likes_count;
	
	public int views_count;
	
	public int comments_count;
	
	public int total_rewards_count;
	
	public NOTE_TYPE note_type;
	
	public boolean is_liked;
	/**
	 * Both flags start true on a new instance, whereas is_liked starts false.
	 */
	public boolean commentable = true;
	public boolean shared = true;
	
	public static enum NOTE_TYPE {
		plain,
		markdown
	}
	
}
