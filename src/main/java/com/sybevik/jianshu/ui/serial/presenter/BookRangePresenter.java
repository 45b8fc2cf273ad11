/*
 * Loads book recommendations for one category, twenty per request, and passes each page to the
 * view. A refresh replaces the view's items and any other load appends to them. start asks for
 * page one as a refresh.
 */
package com.sybevik.jianshu.ui.serial.presenter;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.BookRecommend;
import com.sybevik.jianshu.ui.serial.adapter.SerialBookRangeAdapter;
import com.sybevik.jianshu.ui.serial.contract.BookRankPresenter;
import com.sybevik.jianshu.ui.serial.contract.BookRankView;

import java.util.List;

public class BookRangePresenter implements BookRankPresenter {
    private String categoryId;
    private BookRankView view;

    public BookRangePresenter(BookRankView view, String categoryId, SerialBookRangeAdapter adapter) {
        this.view = view;
        this.categoryId = categoryId;
    }


    @Override
    public void start() {
        loadPage(1, true);
    }

    @Override
    public void loadPage(final int page, final boolean isRefreshing) {
        ApiManager.getInstance().getBookRecommends(page, 20, categoryId, new DefaultHttpCallback<List<BookRecommend>>() {
            @Override
            public void onSuccess(List<BookRecommend> userRelation) {
                // isRefreshing picks replace or append. For example, start() calls loadPage(1,
                // true), which reaches setItems, and a later loadPage(2, false) reaches addItems.
                if (isRefreshing) {
                    view.setItems(userRelation);
                } else {
                    view.addItems(userRelation);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                
            }
        });
    }

}
