/*
 * Adapts a top-level comment, plus article context, into the data a parent comment view holder
 * reads, and collects its replies as child data objects. The constructor records the current year
 * once and whether the commenter is the article's author. getTips formats the floor number and
 * creation time, and adds the year only for comments from an earlier year. setLike writes straight
 * into the wrapped ArticleComment, so the like state lives in the shared model object. Replies are
 * appended through addChildComment, and the list stays null until the first one arrives.
 */
package com.sybevik.jianshu.ui.articleV2.comment.viewholder;

import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.ui.articleV2.util.HtmlTextFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ArticleParentCommentsDataImpl implements ArticleParentCommentViewHolder.Data {

    private ArticleComment mBase;
    private String mArticleTitle;
    private String mArticleSlug;
    private long mAuthorId;
    private boolean mIsAuthor;
    /**
     * Reused by every getTips call, which overwrites its time, so the current year has to be taken
     * from it before any such call.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private int mCurrentYear;
    private List<ArticleChildCommentsDataImpl> mChildComment;
    private boolean mIsCommentAvailable;
    private boolean isCannotCommentPaidContent;
    private boolean isSerial;

    public ArticleParentCommentsDataImpl(ArticleComment comment, long authorId, String articleTitle, String articleSlug,
                                         boolean isCommentAvailable,boolean isCannotCommentPaidContent,boolean isSerial) {
        // Read while mCalendar still holds the construction time, so it is the year when this
        // object was made, not when tips are shown.
        mCurrentYear = mCalendar.get(Calendar.YEAR);

        mBase = comment;
        mAuthorId = authorId;
        mArticleTitle = articleTitle;
        mArticleSlug = articleSlug;
        mIsCommentAvailable = isCommentAvailable;
        this.isCannotCommentPaidContent = isCannotCommentPaidContent;
        this.isSerial = isSerial;
        // With no user on the comment, mIsAuthor keeps its default of false.
        if (comment.user != null) {
            mIsAuthor = comment.user.id == authorId;
        }
    }

    @Override
    public boolean isAuthor() {
        return mIsAuthor;
    }

    @Override
    public boolean isLiked() {
        return mBase.is_liked;
    }

    @Override
    public void setLike(boolean isLiked) {
        mBase.is_liked = isLiked;
    }

    @Override
    public String getAvatarUrl() {
        return mBase.user == null ? "" : mBase.user.avatar;
    }

    @Override
    public String getAuthorName() {
        return mBase.user == null ? "" : mBase.user.nickname;
    }

    @Override
    public String getTips() {
        // created_at is in seconds, so it is scaled to milliseconds. The cast comes first so the
        // multiply runs in long arithmetic: 1700000000 seconds becomes 1700000000000 ms.
        mCalendar.setTimeInMillis(((long) mBase.created_at) * 1000L);
        int year = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is why month + 1 is printed below.
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DATE);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);

        StringBuilder stringBuilder = new StringBuilder();
        // &bull; is an HTML entity. fromHtml below turns it into a bullet character, and toString
        // drops any markup.
        stringBuilder.append(mBase.floor).append("楼 &bull; ");

        // True for a comment from the current year (or a later one), giving MM.dd HH:mm. Otherwise
        // the year is prefixed as yyyy.MM.dd HH:mm. For floor 3 the result reads "3楼 • " followed
        // by that time.
        if (mCurrentYear - year < 1) {
            stringBuilder.append(String.format(Locale.getDefault(), "%02d.%02d %02d:%02d",
                        month + 1, day, hour, minute));
        } else {
            stringBuilder.append(String.format(Locale.getDefault(), "%04d.%02d.%02d %02d:%02d",
                        year, month + 1, day, hour, minute));
        }
        return HtmlTextFormatter.fromHtml(stringBuilder.toString()).toString();
    }

    @Override
    public String getLikeCount() {
        // The like count is shown as a plain decimal string with no abbreviation.
        return String.valueOf(mBase.likes_count);
    }

    @Override
    public String getCommentContent() {
        // Unlike a child comment, the parent's content is returned as is, with no author link
        // prefixed.
        return mBase.compiled_content;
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

    /**
     * The list is created lazily, so getChildComment returns null for a comment with no replies,
     * and callers must handle that.
     */
    public void addChildComment(ArticleChildCommentsDataImpl comment) {
        if (mChildComment == null) {
            mChildComment = new ArrayList<>();
        }
        mChildComment.add(comment);
    }

    /**
     * Returns the internal list itself, so changes made by a caller show up here too.
     */
    public List<ArticleChildCommentsDataImpl> getChildComment() {
        return mChildComment;
    }

    @Override
    public ArticleComment getComment() {
        return mBase;
    }


}
