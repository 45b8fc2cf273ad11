/*
 * One entry of a search result list. Its mType decides which part of a shared SearchingResult the
 * getters expose, or which single note it carries. Each list getter returns null unless a result
 * is attached and mType matches. For example, an item built with TYPE_USER returns result.users
 * from getUsers but null from getCollections. flowNote and mSearchKey are separate slots, set and
 * read without any type check.
 */
package com.sybevik.jianshu.core.http.models;

import com.sybevik.jianshu.core.http.models.flow.Flow;

import java.util.List;

public class SearchingResultItem {

    /**
     * Not read anywhere in this class.
     */
    public static final int MAX_NOTE_ROW = 3;

    /**
     * Item kinds numbered 0x0101 to 0x0108, which is 257 to 264 in decimal.
     */
    public static final int TYPE_USER = 0x0101;
    public static final int TYPE_COLLECTION = 0x0102;
    public static final int TYPE_NOTE_BOOK = 0x0103;
    public static final int TYPE_NOTE = 0x0104;
    public static final int TYPE_NOTE_HEAD = 0x0105;
    public static final int TYPE_DIVIDER = 0x0106;
    public static final int TYPE_VIEW_ALL = 0x0107;
    public static final int TYPE_NOVEL = 0x0108; //连载 搜索到的结果

    private final SearchingResult mResult;
    private SearchNote mNote;
    /**
     * Public, so it can be changed after construction, and the getters then follow the new value.
     */
    public int mType = -1;
    private String mSearchKey = null;

    private Flow flowNote;

    public String getSearchKey () {
        return this.mSearchKey;
    }

    public void setSearchKey (String tag) {
        this.mSearchKey = tag;
    }

    public SearchingResultItem (SearchingResult result, int type) {
        this.mResult = result;
        this.mType = type;
    }

    /**
     * Leaves mResult null, so every list getter returns null. Only getNote, flowNote and the
     * search key still work.
     */
    public SearchingResultItem (int type) {
        this.mResult = null;
        this.mType = type;
    }

    public int getType () {
        return mType;
    }

    private boolean equalType(int type) {
        return this.mType == type;
    }

    public List<CommonUser> getUsers() {
        if (null != mResult && equalType(TYPE_USER))
            return mResult.users;
        return null;
    }

    public List<Collection> getCollections() {
        if (null != mResult && equalType(TYPE_COLLECTION))
            return mResult.collections;
        return null;
    }

    public List<Notebook> getNotebooks() {
        if (null != mResult && equalType(TYPE_NOTE_BOOK))
            return mResult.notebooks;

        return null;
    }

    public List<SearchBook> getBooks() {
        if (null != mResult && equalType(TYPE_NOVEL)) {
            return mResult.getBooks();
        }

        return null;
    }

    /**
     * Does not need mResult. It returns the stored note only when mType is TYPE_NOTE, so setNote
     * on an item of any other type has no visible effect here.
     */
    public SearchNote getNote() {
        return equalType(TYPE_NOTE) ? mNote : null;
    }

    public void setNote (SearchNote note) {
        this.mNote = note;
    }

    public Flow getFlowNote () {
        return this.flowNote;
    }

    public void setFlowNote (Flow flow) {
        this.flowNote = flow;
    }
}
