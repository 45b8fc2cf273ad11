/*
 * List entry that carries either a user or a collection source plus friends, and a client-set type
 * code that drives isTypeUser and isTypeCollection. The type stays TYPE_INVALID until setType is
 * called.
 */
package com.sybevik.jianshu.core.http.models;

import java.util.List;

public class DefaultEntity extends ResponseBean {

    public static final int TYPE_INVALID = -1;
    /**
     * All type codes except TYPE_INVALID are distinct powers of two from 1 to 256; this class
     * compares them only by equality.
     */
    public static final int TYPE_USER = 1;
    public static final int TYPE_COLLECTION = 2;

    // 标题Item
    public static final int TYPE_USER_TITLE = 4;
    public static final int TYPE_COLLECTION_TITLE = 8;
    public static final int TYPE_DIVIDER = 16;
    public static final int TYPE_SEARCH = 32;
    public static final int TYPE_BANNER = 64;
    // 关注, 被关注详情页使用
    public static final int TYPE_COLLECTION_FRIEND = 128;
    public static final int TYPE_USER_FRIEND = 256;

    public String source_type;
    public UserSource user;
    public CollectionSource collection;
    public Object source;

    public int friends_count;
    public List<UserRB> friends;
    public long last_updated_at;

    private String source_identity;
    /**
     * Not derived from source_type or any other field; only setType changes it.
     */
    private int mType = TYPE_INVALID;

    public String getSource_identity() {
        return source_identity;
    }

    public int getType() {
        return mType;
    }

    public boolean isTypeCollection() {
        return mType == TYPE_COLLECTION;
    }

    public boolean isTypeUser() {
        return mType == TYPE_USER;
    }

    public void setType(int mType) {
        this.mType = mType;
    }
}
