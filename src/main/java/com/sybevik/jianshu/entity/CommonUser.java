/*
 * Shared user fields for owners, co-editors and full users: profile text, word and like totals,
 * follow and block flags, and SNS nicknames.
 */
package com.sybevik.jianshu.entity;

import java.io.Serializable;

@Deprecated
public class CommonUser extends BaseResponData {

	private static final long serialVersionUID = 1L;
	public String slug;
    public String nickname;
    public String avatar;
    public String intro;
    public String intro_compiled;
    public int total_wordage;
    public int total_likes_received;

    public String name;
    public boolean is_following;
    public boolean is_followed;
    public boolean is_following_user;
    public boolean is_blocking_user;

    public boolean is_signed_author;

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing CommonUser.
     */
    public class SNS_Nicknames implements Serializable {
		private static final long serialVersionUID = 1L;
		public String weibo; //weibo accounts
    }

    public SNS_Nicknames sns_nicknames;
}
