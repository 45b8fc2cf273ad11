/*
 * Response data for one entry in the add-subscription list. It also carries a local type code,
 * changed only through setType, that marks which kind of row the entry is.
 */
package com.sybevik.jianshu.subscribe.add_subscribe.entities;

import com.sybevik.jianshu.entity.BaseResponData;
import com.sybevik.jianshu.entity.UserRB;

import java.util.List;

public class DefaultEntity extends BaseResponData {

    public int friends_count;
    public UserSource user;
    public Object source;
    public String source_type;
    public CollectionSource collection;

    // 最近更新时间
    public long last_updated_at;
    //用户可能认识的人
    public List<UserRB> friends;


    //本地type 判断isType user 还是collection
    private int mType = -1;
    /**
     * The type codes are distinct powers of two from 1 to 256, one bit each. TYPE_INVALID is -1,
     * which matches the initial mType.
     */
    public static final int TYPE_USER = 1;
    public static final int TYPE_COLLECTION = 2;
    public static final int TYPE_USER_TITLE = 4;
    public static final int TYPE_COLLECTION_TITLE = 8;
    public static final int TYPE_DIVIDER = 16;
    public static final int TYPE_SEARCH = 32;
    public static final int TYPE_BANNER = 64;
    public static final int TYPE_COLLECTION_FRIEND = 128;
    public static final int TYPE_USER_FRIEND = 256;
    public static final int TYPE_INVALID = -1;

    public void setType(int mType) {
        this.mType = mType;
    }

    public int getType() {
        return mType;
    }

    /**
     * Only an exact match counts. TYPE_USER_TITLE or TYPE_USER_FRIEND returns false here, and so
     * does the same check for collections.
     */
    public boolean isTypeUser() {
        return mType == TYPE_USER;
    }

    public boolean isTypeCollection() {
        return mType == TYPE_COLLECTION;
    }
}
