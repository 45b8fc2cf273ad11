package com.sybevik.jianshu.common.base.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoFlipOverRecyclerViewAdapterTest {

    /** The loading footer asks once for each page, whatever rebinds it or a row changed in place meanwhile. */
    @Test
    public void eachPageIsAskedForOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoFlipOverRecyclerViewAdapter<String> adapter = new AutoFlipOverRecyclerViewAdapter<>();
        List<Integer> asked = new ArrayList<>();
        adapter.setOnFlipOverListener(asked::add);
        adapter.setItems(Arrays.asList("a", "b"));
        BaseRecyclerViewAdapter.ThemeViewHolder footer = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(2));

        adapter.onBindViewHolder(footer, 2);
        adapter.onBindViewHolder(footer, 2);
        adapter.notifyItemChanged(0);
        adapter.addItems(Arrays.asList("c"));
        adapter.onBindViewHolder(footer, 3);

        assertEquals(Arrays.asList(2, 3), asked);
    }
}
