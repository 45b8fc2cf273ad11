package com.sybevik.jianshu.novel.presenter.ipresenter;

import com.sybevik.jianshu.common.base.interfaces.DataLoadCallback;

/**
 * Chapter-list screen the presenter reports to: load results and a save's end come back through the
 * inherited DataLoadCallback, a saved order through onSaveSuccess.
 */
public interface INovelChapterPresenter<T> extends DataLoadCallback<T> {

    void onDataStart();

    void onDataEmpty();

    void onSaveSuccess();
}
