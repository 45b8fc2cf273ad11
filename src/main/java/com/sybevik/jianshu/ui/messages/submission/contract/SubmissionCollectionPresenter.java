/*
 * Presenter side of the collection list, which loads a given page or refreshes the list.
 */
package com.sybevik.jianshu.ui.messages.submission.contract;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

public interface SubmissionCollectionPresenter extends BasePresenter {
    public void loadPage(int page);

    public void refresh();
}
