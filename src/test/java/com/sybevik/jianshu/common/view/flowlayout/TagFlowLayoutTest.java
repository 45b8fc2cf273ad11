package com.sybevik.jianshu.common.view.flowlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TagFlowLayoutTest {

    @Test
    public void tapsToggleTagsUpToTheLimitAndReportTheSelection() {
        TagFlowLayout layout = new TagFlowLayout(RuntimeEnvironment.getApplication());
        TagAdapter<String> adapter = new TagAdapter<String>(Arrays.asList("小说", "诗歌", "散文")) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = new TextView(parent.getContext());
                tv.setText(s);
                return tv;
            }
        };
        adapter.setSelectedList(0);
        layout.setAdapter(adapter);
        layout.setMaxSelectCount(2);
        final Set<Integer>[] reported = new Set[1];
        layout.setOnSelectListener(set -> reported[0] = set);

        assertTrue(layout.getChildAt(0).isSelected());
        layout.getChildAt(1).performClick();
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), reported[0]);
        // a third tag is over the limit
        layout.getChildAt(2).performClick();
        assertFalse(layout.getChildAt(2).isSelected());
        // tapping a selected tag deselects it
        layout.getChildAt(0).performClick();
        assertEquals(Collections.singleton(1), layout.getSelectedList());
    }
}
