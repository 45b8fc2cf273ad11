/*
 * Search result for a note. title, desc and author_nickname arrive as string arrays, while
 * parsedTitle, parsedDesc and parsedAuthorNickname are single strings that default to empty.
 */
package com.sybevik.jianshu.api.entity;

import java.util.ArrayList;
import java.util.List;

public class SearchNote extends BaseResponData {
	private static final long serialVersionUID = 1L;

	public String slug;
	public String[] title;
	public String[] desc;
	public String[] author_nickname;

	public long published_at;
	public long recommended_at;
	public long first_shared_at;
	public long received_at;

	public int comments_count;
	public int likes_count;

	public boolean commentable;
	public boolean is_liked;

	public Notebook notebook;
	public CommonUser user;

	public List<Collection> collections;

	public String parsedTitle = "";
	public String parsedDesc = "";
	public String parsedAuthorNickname = "";
	/**
	 * Starts as an empty list, not null.
	 */
	public List<Long> from_subscribing_collections = new ArrayList<Long>(1);
	public boolean from_following_author;
	public boolean from_subscribing_notebook;
}
