package com.sybevik.jianshu.common.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The list passes its scrolling on to the scroll listener given to it. */
@RunWith(RobolectricTestRunner.class)
public class ListViewListenerOnBorderTest {

    @Test
    public void aFingerDragReachesThePassedScrollListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ListViewListenerOnBorder list = new ListViewListenerOnBorder(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 60; i++) rows.add("row " + i);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        final List<Integer> states = new ArrayList<>();
        list.setOnScrollPassListener(new ListViewListenerOnBorder.OnScrollPassListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                states.add(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        activity.setContentView(list);
        PayFixture.laidOut(list);

        PayFixture.dragUp(list, list.getWidth() / 2f, list.getHeight() * 0.75f, list.getHeight() / 2f);

        assertTrue(states.toString(), states.contains(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL));
    }
}
