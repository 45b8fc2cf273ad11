package com.sybevik.jianshu.jspay.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.jspay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CouponPurchaseSuccessWindowTest {

    @Test
    public void namesTheBoughtRightAndClosesOnKnowIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CouponPurchaseSuccessWindow window = new CouponPurchaseSuccessWindow(activity);
        TextView content = window.getContentView().findViewById(R.id.tv_content);

        window.setCouponCardType("timing_publish");
        assertEquals("你已经获得1次定时发文功能\n发布成功后会消耗1次权益", content.getText().toString());
        window.setCouponCardType("other");
        assertEquals("你已经获得1次该功能\n发布成功后会消耗1次权益", content.getText().toString());

        window.showWindow(activity.getWindow().getDecorView());
        ShadowLooper.idleMainLooper();
        assertTrue(window.isShowing());
        PayFixture.idleUntil(() -> window.getContentView().findViewById(R.id.tv_know_it).getWidth() > 0);
        assertTrue(PayFixture.touch(window.getContentView().findViewById(R.id.tv_know_it)));
        assertFalse(window.isShowing());
    }
}
