package com.sybevik.jianshu.jspay.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.jspay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectPayMethodActivityTest {

    @Test
    public void theCurrentMethodIsMarkedAndAPickIsReturned() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPayMethodActivity.class)
                .putExtra("currPayMethodName", "ALI_PAY").putExtra("showJianshuBalance", false);
        SelectPayMethodActivity activity = Robolectric.buildActivity(SelectPayMethodActivity.class, intent).setup().get();

        assertTrue(activity.findViewById(R.id.tv_selector_alipay).isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_jianshu).getVisibility());

        View wx = activity.findViewById(R.id.linear_wx);
        PayFixture.idleUntil(() -> wx.isShown() && wx.getWidth() > 0);
        assertTrue(PayFixture.touch(wx));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("WX_WALLET", shadowOf(activity).getResultIntent().getStringExtra("payMethod"));
    }
}
