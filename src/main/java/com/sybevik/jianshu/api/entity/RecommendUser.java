/*
 * Recommended-user entry: its Source holds the profile and totals, together with a list of
 * TinyNote items for recent notes.
 */
package com.sybevik.jianshu.api.entity;

import java.util.List;

public class RecommendUser {
	public long id;
	public String source_type;
	public long last_updated_at;

	public Source source;

	public static class Source {
		public long id;
		public boolean is_following_user;
		public String slug;
		public String nickname;
		public String avatar;
		public String intro_compiled;
		public long total_wordage;
		public long total_likes_received;

		public List<TinyNote> recent_notes;
	}

	/**
	 * Keeps only a note's id, title and first-share time.
	 */
	public static class TinyNote {
		public long id;
		public String title;
		public long first_shared_at;
	}
}
