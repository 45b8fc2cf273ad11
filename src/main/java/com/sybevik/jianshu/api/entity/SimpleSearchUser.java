/*
 * User search result with identity fields and int totals for wordage and likes.
 */
package com.sybevik.jianshu.api.entity;

public class SimpleSearchUser {

	public long id;
	public String nickname;
	public String slug;
	public String avatar;

	public int total_wordage;
	public int total_likes_received;
}
