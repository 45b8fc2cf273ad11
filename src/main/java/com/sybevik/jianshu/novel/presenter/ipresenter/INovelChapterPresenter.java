package com.sybevik.jianshu.novel.presenter.ipresenter;

import com.sybevik.jianshu.common.base.interfaces.DataLoadCallback;

/**
 * Chapter-list presenter; load results come back through the inherited DataLoadCallback.
 */
public interface INovelChapterPresenter<T> extends DataLoadCallback<T> {

    void loadChapters();

    void loadMoreChapters();

    void refreshChapters();
}
