/*
 * Response model for one row of the subscribe list. It holds a user or collection source plus
 * friend data, and a local row type that is set after parsing and used to tell rows apart.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.entities;

import com.sybevik.jianshu.core.http.models.BaseResponData;
import com.sybevik.jianshu.core.http.models.UserRB;

import java.util.List;

public class DefaultEntity extends BaseResponData {
    public String  source_type;
    public long last_updated_at;

    public UserSource user;
    public CollectionSource collection;
    public int friends_count;
    public List<UserRB> friends;
    public Object source;

    /**
     * Read by DefaultFragment, which sends each non-empty identity with the next page request.
     */
    private String source_identity;
    public String getSource_identity() {
        return source_identity;
    }

    // 不需要反序列化
    private int mType = TYPE_INVALID;

    /**
     * Each type is a distinct bit, but rows are compared by equality; TYPE_INVALID marks a row
     * whose type was never set.
     */
    public static final int TYPE_INVALID          = -1;
    public static final int TYPE_USER             = 1;
    public static final int TYPE_COLLECTION       = 1 << 1;
    public static final int TYPE_USER_TITLE       = 1 << 2;
    public static final int TYPE_COLLECTION_TITLE = 1 << 3;
    public static final int TYPE_DIVIDER          = 1 << 4;
    public static final int TYPE_SEARCH           = 1 << 5;
    public static final int TYPE_BANNER           = 1 << 6;
    public static final int TYPE_COLLECTION_FRIEND = 1 << 7;
    public static final int TYPE_USER_FRIEND      = 1 << 8;

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Only an exact match counts, so DefaultFragment's follow refresh updates TYPE_USER rows but
     * not TYPE_USER_FRIEND ones.
     */
    public boolean isTypeUser() {
        return mType == TYPE_USER;
    }

    public boolean isTypeCollection() {
        return mType == TYPE_COLLECTION;
    }
}
