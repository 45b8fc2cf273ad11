package com.sybevik.jianshu.entity;

/**
 * Minimal user reference: avatar, id and nickname only.
 */
public class SimpleUserInfo{
	public String avatar;
	public long id;
	public String nickname;
}
