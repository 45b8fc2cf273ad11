package com.sybevik.jianshu.jspay.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pingplusplus.android.PaymentActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Rewarding a writer from the profile page: the order is made for that user, the payment app cancels, the order stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class UserRewardFlowTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void rewardFromTheProfileStaysUnpaidWhenThePaymentIsCancelled() throws Exception {
        server = PayFixture.signedIn();
        UserCenterActivity profile = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("KEY_ID", "zhou2")).setup().get();
        TextView name = profile.findViewById(com.obrovan.haruki.R.id.toolbar_title);
        PayFixture.idleUntil(() -> "周二".equals(name.getText().toString()));

        profile.onRewardClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reward_candy).performClick();
        PayFixture.idleUntil(() -> ((RewardDialog) ShadowDialog.getLatestDialog()).getRewardAmount() == 200);
        PayFixture.resetClickFilters();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_pay).performClick();

        ShadowActivity.IntentForResult started = PayFixture.nextPayment(profile);
        JsonObject charge = JsonParser.parseString(started.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE)).getAsJsonObject();
        assertEquals(200, charge.get("amount").getAsInt());
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        shadowOf(profile).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(HttpClientManager.getApiService().getOrderStatus(charge.get("order_no").getAsString()).blockingFirst().isPaid());
    }
}
