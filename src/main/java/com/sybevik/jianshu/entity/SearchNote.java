/*
 * One note in search results, with title, summary and author name as string arrays, plus counts,
 * timestamps and follow-source flags.
 */
package com.sybevik.jianshu.entity;

import java.util.ArrayList;
import java.util.List;

public class SearchNote extends BaseResponData {
	private static final long serialVersionUID = 1L;
	/**
	 * These arrays are kept as received; the parsed fields below hold the processed text.
	 */
	public String[] title;
	public String[] desc;
	
	public CommonUser user;
	public List<Collection> collections;
	public Notebook notebook;
	public boolean is_liked;
	public boolean from_following_author;// 是否来自关注的作者
	public boolean from_subscribing_notebook;// 是否来自关注的文集
	/**
	 * Starts as an empty list, so a newly built instance never holds null here.
	 */
	public List<Long> from_subscribing_collections = new ArrayList<Long>(1);// 来自关注专题的专题 id
	public String[] author_nickname;
	public int likes_count;// 喜欢数
	public int comments_count;// 评论数
	public long first_shared_at;
	public long published_at;
	public boolean commentable;
	public String slug;
	public long recommended_at;
	public long received_at;
	
	//手动处理, 防止多次转换
	public String parsedTitle = "";// 规格化后的标题，使用 em 包裹关键字
	public String parsedDesc = "";// 规格化后的摘要，使用 em 包裹关键字
	public String parsedAuthorNickname = "";

}
