/*
 * Contract for loading one numbered page of the book rank list.
 */
package com.sybevik.jianshu.ui.serial.contract;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

public interface BookRankPresenter extends BasePresenter {
    void loadPage(int page, boolean autoFlipOver);
}
