package com.sybevik.jianshu.common.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
import android.widget.TextView;

import com.obrovan.haruki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUserPageViewTest {

    @Test
    public void aLabelGivenNoColourIsDrawnVisibly() {
        // as the 我的 tab's entries are declared: a top text and nothing else
        CommonUserPageView entry = new CommonUserPageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.topText, "我的文章").build());
        TextView label = entry.findViewById(R.id.top_tv);
        assertEquals("我的文章", label.getText().toString());
        assertNotEquals(0, Color.alpha(label.getCurrentTextColor()));
    }
}
