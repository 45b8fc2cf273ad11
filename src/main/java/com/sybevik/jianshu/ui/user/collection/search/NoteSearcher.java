/*
 * Presenter contract: start, inherited from BasePresenter, plus loading a given result page.
 */
package com.sybevik.jianshu.ui.user.collection.search;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

interface NoteSearcher extends BasePresenter{

    void search(int page);
}
