package com.sybevik.jianshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.widget.TextView;

import com.obrovan.haruki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivity2Test {

    public static class Screen extends BaseActivity2 {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTitle("关于");
            super.onCreate(savedInstanceState);
            setContentLayout(R.layout.item_submenu);
        }
    }

    @Test
    public void layoutSitsUnderATitleBarShowingTheTitle() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertNotNull(screen.findViewById(R.id.submenu_text));
        TextView title = (TextView) screen.findViewById(R.id.titlebar_navigation_title);
        assertEquals("关于", title.getText().toString());
        screen.setTitle("设置");
        assertEquals("设置", title.getText().toString());
    }
}
