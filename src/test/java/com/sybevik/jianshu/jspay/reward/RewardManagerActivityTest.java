package com.sybevik.jianshu.jspay.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.jspay.manager.PayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RewardManagerActivityTest {

    @Test
    public void rewardingAUserShowsTheAmountAndEndsUnpaidWhenThePaymentIsCancelled() {
        jianshu.foundation.AppState.setContext(RuntimeEnvironment.getApplication());
        final boolean[] paid = {false};
        RewardManager.INSTANCE.setPaySuccessListener(() -> paid[0] = true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardManagerActivity.class)
                .putExtra("default_money", 200L).putExtra("manager_rewared_type", "reward_user")
                .putExtra("manager_rewared_userid", 7);
        RewardManagerActivity activity = Robolectric.buildActivity(RewardManagerActivity.class, intent).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RewardDialog2);
        assertEquals("¥2.00", ((TextView) dialog.findViewById(R.id.tv_pay_count)).getText().toString());

        PayManager.startPaymentActivity(activity, "{\"id\":\"ch_1\"}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        ShadowLooper.idleMainLooper();

        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(paid[0]);
        assertFalse(activity.isFinishing());
    }
}
