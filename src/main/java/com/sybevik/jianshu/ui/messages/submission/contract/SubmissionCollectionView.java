/*
 * View side of the collection list: it replaces or appends the shown items, toggles progress,
 * empty and error states, reports whether it is still active and gives the current page number.
 */
package com.sybevik.jianshu.ui.messages.submission.contract;

import com.sybevik.jianshu.common.mvp2.BaseView;
import com.sybevik.jianshu.core.http.models.SubmissionCollection;

import java.util.List;

public interface SubmissionCollectionView extends BaseView<SubmissionCollectionPresenter> {
    public void showSubmissionCollections(List<SubmissionCollection> list);

    public void appendSubmissionCollections(List<SubmissionCollection> list);

    public void hideProgress();

    public boolean isActive();

    public void showProgress();

    public void showEmpty();

    public void showError();

    public int getCurrentPage();
}
