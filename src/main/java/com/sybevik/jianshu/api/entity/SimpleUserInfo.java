/*
 * Minimal user reference: id, nickname and avatar.
 */
package com.sybevik.jianshu.api.entity;

public class SimpleUserInfo {
	public long id;
	public String nickname;
	public String avatar;
}
