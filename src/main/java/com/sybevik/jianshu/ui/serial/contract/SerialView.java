/*
 * Contract through which the serial feed's presenter pushes results to the screen: paged book
 * items, banners, categories, recommendations and three serial lists, plus the order choice and
 * refresh state.
 */
package com.sybevik.jianshu.ui.serial.contract;

import com.sybevik.jianshu.common.mvp2.BasePresenter;
import com.sybevik.jianshu.common.mvp2.BaseView;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.BookRecommend;
import com.sybevik.jianshu.core.http.models.BookRecommendCategory;
import com.sybevik.jianshu.core.http.models.SerialList;

import java.util.List;

public interface SerialView extends BaseView<BasePresenter> {
    void showBanners(List<BannerRB> banners);

    void addItems(List<BookRecommend> items);

    void setItems(List<BookRecommend> items);

    /**
     * The implementation stores the order and reloads page 1 with it.
     */
    void selectOrderBy(String orderBy);

    void appendRecommendations(List<BookRecommend> list);

    void showCategories(List<BookRecommendCategory> data);

    void stopRefreshing();

    void showSerialHeader(SerialList serialList);

    void showSerialFooter(SerialList serialList);

    void showSerialList(SerialList serialList);
}
