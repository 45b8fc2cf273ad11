/*
 * Screen callbacks for a novel's comment area: the inherited DataLoadCallback carries paged
 * results, and the other methods each report a comment, a deletion, an error message, a free-note
 * response, a generic response, or the end of loading.
 */
package com.sybevik.jianshu.novel.presenter.ipresenter;

import com.sybevik.jianshu.common.base.interfaces.DataLoadCallback;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.FreeNoteResp;
import com.sybevik.jianshu.core.http.models.ResponseBean;

public interface INovelCommentPresenter<T> extends DataLoadCallback<T> {
    void handleComment(ArticleComment model);

    void handleCommentDeleted(ArticleComment model);

    void handleError(String msg);

    void handleFreeNote(FreeNoteResp model);

    void handleResponse(ResponseBean model);

    void onLoadComplete();
}
