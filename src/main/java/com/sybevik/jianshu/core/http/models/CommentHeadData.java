/*
 * Holds the state of a comment section header: the formatted comment count, whether commenting is
 * allowed, the author-only filter, the author id and the chosen sort option. The public
 * constructor reads the sort labels and keys from two string-array resources through AppState's
 * context and starts at index 0, while the private constructor checks the index and formats the
 * count. The count is always stored as the formatted article_comment_head string, so the
 * constructor and both setCommentCount overloads need AppState's context to be available.
 */
package com.sybevik.jianshu.core.http.models;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.core.R;

import jianshu.foundation.AppState;
import jianshu.foundation.debug.BuildTypeChecker;

public class CommentHeadData {
    private static final String TAG = "CommentHeadData";
    private long mArticleUserId;
    private boolean mShowAuthorOnly;
    private boolean mCommentAble;
    private String mCommentCount;
    /**
     * Both arrays are set once in the constructor and returned as the same array instances, so
     * edits made through the getters change this object's state.
     */
    private final String[] mSortedList;
    private final String[] mSortedKeyList;
    /**
     * setChooseIndex stores any value as given; the range check runs only in the constructor.
     */
    private int mChooseIndex;


    public CommentHeadData(String commentCount, boolean commentAble, boolean authorOnly) {
        // Always starts at sort index 0, which passes the constructor's range check.
        this(commentAble,
                commentCount,
                0,
                AppState.getContext().getResources().getStringArray(R.array.comment_order),
                AppState.getContext().getResources().getStringArray(R.array.comment_order_key), authorOnly);
    }

    /**
     * @return 返回作者的ID
     */
    public long getArticleUserId() {
        return mArticleUserId;
    }

    public int getChooseIndex() {
        return mChooseIndex;
    }

    /**
     * @return 返回中头部显示评论数
     */
    public String getCommentCount() {
        return mCommentCount;
    }

    /**
     * @return 返回所有可选排序方式的Key
     */
    public String[] getSortKeyList() {
        return mSortedKeyList;
    }

    /**
     * @return 返回所有可选择排序方式的Value
     */
    public String[] getSortList() {
        return mSortedList;
    }

    /**
     * @return 返回评论区是否可以评论，包括能否回复评论
     */
    public boolean iscommentAble() {
        return mCommentAble;
    }

    /**
     * 设置作者ID
     */
    public void setArticleUserId(long articleUserId) {
        this.mArticleUserId = articleUserId;
    }

    /**
     * 设置是否仅显示作者评论
     */
    public void setAuthorOnly(boolean authorOnly) {
        this.mShowAuthorOnly = authorOnly;
    }

    /**
     * 设置当前选择的排序方式
     *
     * @param index 所有选择方式中的角标
     */
    public void setChooseIndex(int index) {
        this.mChooseIndex = index;
    }

    /**
     * 设置评论区是否可操作性
     */
    public void setCommentAble(boolean commentAble) {
        this.mCommentAble = commentAble;
    }

    /**
     * 设置评论数目
     */
    public void setCommentCount(int count) {
        // Converts the number to text and goes through the String overload, so 12 is stored as the
        // article_comment_head string formatted with "12".
        setCommentCount(String.valueOf(count));
    }

    /**
     * 是否仅显示作者评论
     *
     * @return true 使用 false 不使用
     */
    public boolean showAuthorOnly() {
        return mShowAuthorOnly;
    }

    public void setCommentCount(String count) {
        // Stores the formatted header text rather than the raw count, so getCommentCount returns
        // the whole formatted string.
        this.mCommentCount = AppState.getContext().getString(R.string.article_comment_head, count);
    }

    private CommentHeadData(boolean commentAble, String count, int chooseIndex, @NonNull String[] sortedArray, String[] sortedKeyArray, boolean authorOnly) {
        // Rejects negative indices and those above sortedArray.length.
        if (chooseIndex < 0 || chooseIndex > sortedArray.length) {
            // Debug builds fail fast with an IllegalArgumentException naming the index and array
            // size, and other builds fall back to index 0.
            if (BuildTypeChecker.isDebug())
                throw new IllegalArgumentException("Error index. index = " + chooseIndex + ", Array Size = "
                        + sortedArray.length);
            else
                chooseIndex = 0;
        }
        this.mCommentAble = commentAble;
        // Formats the count the same way as setCommentCount(String), so both paths store identical
        // text.
        mCommentCount = AppState.getContext().getString(R.string.article_comment_head, count);
        this.mSortedList = sortedArray;
        this.mSortedKeyList = sortedKeyArray;
        mChooseIndex = chooseIndex;
        this.mShowAuthorOnly = authorOnly;
    }

}
