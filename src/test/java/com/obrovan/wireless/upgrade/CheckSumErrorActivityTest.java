package com.obrovan.wireless.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sybevik.jianshu.appupdate.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckSumErrorActivityTest {

    @Test
    public void explainsTheFailedCheckAndClosesWhenNoMarketIsInstalled() throws Exception {
        CheckSumErrorActivity activity = Robolectric.buildActivity(CheckSumErrorActivity.class).setup().get();
        assertEquals(activity.getString(R.string.check_sum_error_tips),
                ((TextView) activity.findViewById(R.id.content)).getText().toString());

        PayFixture.idleUntil(() -> activity.findViewById(R.id.tv_confirm).isShown() && activity.findViewById(R.id.tv_confirm).getWidth() > 0);
        assertTrue(PayFixture.touch(activity.findViewById(R.id.tv_confirm)));
        assertEquals(activity.getString(R.string.market_not_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
