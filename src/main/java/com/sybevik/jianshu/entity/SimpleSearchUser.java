package com.sybevik.jianshu.entity;

/**
 * Minimal user fields for search, with like and word totals.
 */
public class SimpleSearchUser{
	public String avatar;
	public long id;
	public String nickname;
	public String slug;
	public int total_likes_received;
	public int total_wordage;
	
	
}
