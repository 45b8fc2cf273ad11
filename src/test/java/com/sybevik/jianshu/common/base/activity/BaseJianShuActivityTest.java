package com.sybevik.jianshu.common.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseJianShuActivityTest {

    public static class TitledActivity extends BaseJianShuActivity {
        int retries;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentViewWithTitlebar(R.layout.layout_no_content);
            setTitlebarTitle("设置");
        }

        @Override
        protected void onRetryClicked() {
            retries++;
        }
    }

    @Before
    public void setUp() {
        // the app's start puts the application context here
    }

    @Test
    public void titleBarAndContentAreSetUp() {
        TitledActivity activity = Robolectric.buildActivity(TitledActivity.class).setup().get();
        assertNotNull(activity.titlebarFragment);
        TextView title = (TextView) activity.findViewById(R.id.titlebar_navigation_title);
        assertEquals("设置", title.getText().toString());
        assertNotNull(activity.findViewById(R.id.tv_no_content));
        assertTrue(activity.isActive());
    }

    @Test
    public void emptyViewTakesANewTheme() {
        TitledActivity activity = Robolectric.buildActivity(TitledActivity.class).setup().get();
        activity.showEmptyView();
        activity.switchTheme(ThemeManager.THEME.NIGHT);
        assertTrue(activity.isActive());
    }

    @Test
    public void retryViewRestoresContentAndCallsBack() throws Exception {
        TitledActivity activity = Robolectric.buildActivity(TitledActivity.class).setup().get();
        activity.showFailedView();
        View retry = activity.findViewById(R.id.btn_retry);
        assertNotNull(retry);
        PayFixture.idleUntil(() -> retry.isShown() && retry.getWidth() > 0);
        assertTrue(PayFixture.touch(retry));
        assertEquals(1, activity.retries);
    }
}
