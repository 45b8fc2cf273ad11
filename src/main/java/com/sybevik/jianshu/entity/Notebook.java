/*
 * Notebook response entity with a slug, a name, the owning UserRB, note and subscriber counts, and
 * subscription and push flags.
 */
package com.sybevik.jianshu.entity;

@Deprecated
public class Notebook extends BaseResponData {
	private static final long serialVersionUID = 1L;
	public String slug;
    public String name;
    public boolean is_subscribing; // 是否已经订阅
    public boolean enable_subscription_push; // 是否启动关注推送

    public UserRB user;
    public int notes_count;
    public int subscribers_count;
}
