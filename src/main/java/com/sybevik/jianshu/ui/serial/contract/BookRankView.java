package com.sybevik.jianshu.ui.serial.contract;

import com.sybevik.jianshu.common.mvp2.BasePresenter;
import com.sybevik.jianshu.common.mvp2.BaseView;
import com.sybevik.jianshu.core.http.models.BookRecommend;

import java.util.List;

/**
 * addItems appends to the adapter's list and setItems replaces it; both redraw the whole list.
 */
public interface BookRankView extends BaseView<BasePresenter> {
    void addItems(List<BookRecommend> items);

    void setItems(List<BookRecommend> items);
}
