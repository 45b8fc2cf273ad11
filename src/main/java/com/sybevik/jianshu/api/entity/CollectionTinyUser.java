/*
 * Minimal user record with a creator flag, an int type and a nickname/id toString.
 */
package com.sybevik.jianshu.api.entity;

public class CollectionTinyUser {
    public long id;
    public String nickname;
    public String avatar;
    public String slug;
    public boolean isCreator = false;
    public int type;

    @Override
    public String toString() {
        return "nickname " + nickname + " , id " + id;
    }
}
