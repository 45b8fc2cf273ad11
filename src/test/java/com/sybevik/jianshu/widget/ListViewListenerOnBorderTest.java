package com.sybevik.jianshu.widget;

import static org.junit.Assert.assertEquals;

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

/** Scrolling to the list's bottom asks for its next page. */
@RunWith(RobolectricTestRunner.class)
public class ListViewListenerOnBorderTest {

    @Test
    public void aBottomPageLoadedAsksForTheNextPageNextTime() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ListViewListenerOnBorder list = new ListViewListenerOnBorder(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 60; i++) rows.add("row " + i);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        final List<Integer> asked = new ArrayList<>();
        list.setListenerOnBottom(activity, false, true, new ListViewListenerOnBorder.OnScrollToBorderListener() {
            @Override
            public void toBottom(AbsListView view, int offset) {
                asked.add(offset);
                list.post(() -> list.setFinishLoad(true, ListViewListenerOnBorder.ORIENTATION.BOTTOM));
            }

            @Override
            public void toTop(AbsListView view, int offset) {
            }
        });
        activity.setContentView(list);
        PayFixture.laidOut(list);

        for (int i = 0; i < 30 && asked.size() < 2; i++) {
            PayFixture.dragUp(list, list.getWidth() / 2f, list.getHeight() * 0.75f, list.getHeight() / 2f);
        }

        assertEquals("[0, 1]", asked.toString());
    }
}
