/*
 * Compact user record: id, nickname, slug, avatar and a type; isCreator defaults to false, and
 * toString shows nickname and id.
 */
package com.sybevik.jianshu.entity;

public class CollectionTinyUser {

	public long id;
	public String nickname;
    public String slug;
	public String avatar;

	public boolean isCreator = false;
	public int type;
	


	@Override
	public String toString() {
		return "nickname " + nickname + " , id " + id;
	}

}
