/*
 * Adapts one reply comment, plus the article's title, slug, author id and comment flags, into the
 * data a child comment view holder reads. Most getters return the constructor's values or fields
 * of the wrapped ArticleComment. getCommentContent builds an HTML fragment once and caches it.
 * That fragment links the replier's nickname in front of the reply text. Tips, like count and
 * notebook are not supplied and always come back null.
 */
package com.sybevik.jianshu.ui.articleV2.comment.viewholder;

import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.Notebook;

public class ArticleChildCommentsDataImpl implements ArticleChildCommentViewHolder.Data {

    private ArticleComment mBase;
    private String mArticleTitle;
    private String mArticleSlug;
    private long mAuthorId;
    private boolean mAuthor;
    private boolean mIsCommentAvailable;
    private String mCommentContent;
    private boolean isCannotCommentPaidContent;
    private boolean isSerial;

    public ArticleChildCommentsDataImpl(ArticleComment comment, long authorId, String articleTitle, String articleSlug,
                                        boolean isCommentAvailable, boolean isCannotCommentPaidContent,boolean isSerial) {
        mBase = comment;
        mAuthorId = authorId;
        mAuthor = comment.id == authorId;
        mArticleTitle = articleTitle;
        mArticleSlug = articleSlug;
        mIsCommentAvailable = isCommentAvailable;
        this.isCannotCommentPaidContent = isCannotCommentPaidContent;
        this.isSerial = isSerial;
    }

    @Override
    public String getAuthorName() {
        // An empty string stands in when the comment carries no user.
        return mBase.user == null ? "" : mBase.user.nickname;
    }

    @Override
    public String getTips() {

        return null;
    }

    @Override
    public String getLikeCount() {
        return null;
    }

    @Override
    public String getCommentContent() {
        // Built on the first call only, so later changes to the wrapped comment's user or content
        // are not reflected in the cached string.
        if (mCommentContent == null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("<a href=\"jianshu://users/").append(mBase.user.id).append("\">");
            stringBuilder.append(mBase.user.getNickname()).append("</a>").append(": ");
            stringBuilder.append(mBase.compiled_content);
            mCommentContent = stringBuilder.toString();
        }
        return mCommentContent;
    }

    @Override
    public String getArticleTitle() {
        return mArticleTitle;
    }

    @Override
    public String getArticleSlug() {
        return mArticleSlug;
    }

    @Override
    public long getAuthorId() {
        return mAuthorId;
    }

    @Override
    public long getArticleId() {
        // The article id comes from the comment's own note_id rather than from a constructor
        // argument.
        return mBase.note_id;
    }

    @Override
    public boolean isCommentAvailable() {
        return mIsCommentAvailable;
    }

    @Override
    public boolean isSerial() {
        return isSerial;
    }

    @Override
    public boolean isCannotCommentPaidContent() {
        return isCannotCommentPaidContent;
    }

    @Override
    public Notebook getNoteBook() {
        return null;
    }

    @Override
    public ArticleComment getComment() {
        return mBase;
    }
}
