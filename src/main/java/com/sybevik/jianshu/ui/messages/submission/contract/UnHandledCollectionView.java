/*
 * View side of the unhandled collection list: it replaces or appends the shown items, toggles
 * progress, empty and error states, reports whether it is still active and gives the current page
 * number.
 */
package com.sybevik.jianshu.ui.messages.submission.contract;

import com.sybevik.jianshu.common.mvp2.BaseView;
import com.sybevik.jianshu.core.http.models.UnHandledCollection;

import java.util.List;

public interface UnHandledCollectionView extends BaseView<UnHandledCollectionPresenter> {
    public void showUnHandledCollections(List<UnHandledCollection> list);

    public void appendUnHandledCollections(List<UnHandledCollection> list);

    public void hideProgress();

    public boolean isActive();

    public void showProgress();

    public void showEmpty();

    public void showError();

    public int getCurrentPage();
}
