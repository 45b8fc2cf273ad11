/*
 * Recommended user entry: a Source profile with totals, follow state and a few recent notes as
 * TinyNote.
 */
package com.sybevik.jianshu.entity;

import java.util.List;

public class RecommendUser {
	public Source source;
	public long id;
	public String source_type;
	public long last_updated_at;
	
	/**
	 * Minimal note summary listed under a recommended user.
	 */
	public static class TinyNote {

		public String title;
		public long id;
		public long first_shared_at;
		
	}
	
	public static class Source {
		public long id;
		public String  avatar;
		public String nickname;
		public String slug;
		public String intro_compiled;
		public long total_wordage;
		public long total_likes_received;
		
		public boolean is_following_user;
		
		public List<TinyNote> recent_notes;
	}
	
	
	
}
