/*
 * Contract a comment list implements to receive comment batches with an on-top flag, deletion
 * outcomes, the empty state and the header count.
 */
package com.obrovan.wireless.articleV2.detail;

import com.sybevik.jianshu.core.http.models.ArticleComment;

import java.util.List;

public interface CommentListView {
    void addWonderfulComment(List<ArticleComment> wonderfulComments);

    void addComment(List<ArticleComment> comments,boolean onTop);

    void onDeleteCommentCompleted(boolean deleteComment, ArticleComment comment);

    void showEmptyComment(boolean isEmpty);

    void setHeadCommentCount(int count);

}
