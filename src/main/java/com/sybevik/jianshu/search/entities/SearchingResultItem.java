/*
 * Describes one row of the search results list as a type code plus data. Section rows carry a
 * shared SearchingResult, and a note row carries a single SearchNote set through setNote. Each
 * getter hands its data back only when the row's type is the matching constant, and returns null
 * otherwise. Divider, note head and view-all rows use the type-only constructor and carry no data.
 */
package com.sybevik.jianshu.search.entities;

import com.sybevik.jianshu.entity.Collection;
import com.sybevik.jianshu.entity.CommonUser;
import com.sybevik.jianshu.entity.Notebook;
import com.sybevik.jianshu.entity.SearchNote;

import java.util.List;

public class SearchingResultItem {
    /**
     * 文章类型
     */
    public final static int TYPE_NOTE = 0b100000100;

    /**
     * 用户类型
     */
    public final static int TYPE_USER = 0b100000001;

    /**
     * 专题
     */
    public final static int TYPE_COLLECTION = 0b100000010;

    /**
     * notebook
     */
    public final static int TYPE_NOTE_BOOK = 0b100000011;
    /**
     * note头
     */
    public final static int TYPE_NOTE_HEAD = 0b100000101;
    /**
     * divider
     */
    public static final int TYPE_DIVIDER = 0b100000110;
    /**
     * 查看更多
     */
    public static final int TYPE_VIEW_ALL = 0b100000111;
    /**
     * 文章最大展示行数
     */
    public final static int MAX_NOTE_ROW = 3;
    /**
     * Stays null for rows built with the type-only constructor, so getUsers, getCollections and
     * getNotebooks return null for them even when the type matches.
     */
    private final SearchingResult mResult;
    private SearchNote mNote;

    /**
     * Checked by exact equality in equalType, not as a set of bit flags, so each getter answers
     * only for its own constant.
     */
    public int mType = -1;

    public SearchingResultItem(int type) {
        mResult = null;
        mType = type;
    }

    public SearchingResultItem(SearchingResult searchingResult, int type) {
        mResult = searchingResult;
        mType = type;
    }

    private String mSearchKey = null;

    public void setSearchKey(String mSearchKey) {
        this.mSearchKey = mSearchKey;
    }

    public String getSearchKey() {
        return mSearchKey;
    }

    public void setNote(SearchNote note) {
        mNote = note;
    }

    public List<CommonUser> getUsers() {
        if (mResult == null || !equalType(TYPE_USER)) {
            return null;
        }
        return mResult.users;
    }

    public List<Collection> getCollections() {
        if (mResult == null || !equalType(TYPE_COLLECTION)) {
            return null;
        }
        return mResult.collections;
    }

    public List<Notebook> getNotebooks() {
        if (mResult == null || !equalType(TYPE_NOTE_BOOK)) {
            return null;
        }
        return mResult.notebooks;
    }

    /**
     * Unlike the list getters this does not look at mResult. It returns whatever setNote stored,
     * or null if no note was set or the type is not TYPE_NOTE.
     */
    public SearchNote getNote() {
        if (!equalType(TYPE_NOTE)) {
            return null;
        }
        return mNote;
    }

    private boolean equalType(int type) {
        return mType == type;
    }

    public int getType() {
        return mType;
    }
}
