package com.sybevik.jianshu.ui.serial.adapter.holder;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.common.mvp2.BasePresenter;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.BookRecommend;
import com.sybevik.jianshu.core.http.models.BookRecommendCategory;
import com.sybevik.jianshu.core.http.models.SerialList;
import com.sybevik.jianshu.ui.serial.contract.SerialView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The serial tab's rank header: a tapped tab asks for its order and is the only one marked. */
@RunWith(RobolectricTestRunner.class)
public class SerialRankTabViewHolderTest {

    @Test
    public void tappedTabRequestsItsOrderAndIsTheOnlyOneMarked() {
        final List<String> orders = new ArrayList<>();
        SerialView view = new SerialView() {
            public void selectOrderBy(String orderBy) { orders.add(orderBy); }
            public void showBanners(List<BannerRB> banners) { }
            public void addItems(List<BookRecommend> items) { }
            public void setItems(List<BookRecommend> items) { }
            public void appendRecommendations(List<BookRecommend> list) { }
            public void showCategories(List<BookRecommendCategory> data) { }
            public void stopRefreshing() { }
            public void showSerialHeader(SerialList serialList) { }
            public void showSerialFooter(SerialList serialList) { }
            public void showSerialList(SerialList serialList) { }
            public void setPresenter(BasePresenter presenter) { }
        };
        SerialRankTabViewHolder holder = SerialRankTabViewHolder.create(new FrameLayout(RuntimeEnvironment.getApplication()), view);
        View item = holder.itemView;

        item.findViewById(R.id.tab_hot).performClick();
        item.findViewById(R.id.tab_pay).performClick();
        item.findViewById(R.id.tab_optimization).performClick();

        assertEquals("[hot, paid, selection]", orders.toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.v_select_optimization).getVisibility());
        assertEquals(View.INVISIBLE, item.findViewById(R.id.v_select_hot).getVisibility());
        assertEquals(View.INVISIBLE, item.findViewById(R.id.v_select_pay).getVisibility());
    }
}
