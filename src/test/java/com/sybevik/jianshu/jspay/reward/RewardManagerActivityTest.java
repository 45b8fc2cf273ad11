package com.sybevik.jianshu.jspay.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pingplusplus.android.PaymentActivity;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.jspay.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** A web page's "reward this user" call: the amount is shown, the order is made on the server, the payment app cancels and nothing is paid. */
@RunWith(RobolectricTestRunner.class)
public class RewardManagerActivityTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void rewardingAUserShowsTheAmountAndEndsUnpaidWhenThePaymentIsCancelled() throws Exception {
        server = PayFixture.signedIn();
        final boolean[] paid = {false};
        RewardManager.INSTANCE.setPaySuccessListener(() -> paid[0] = true);
        long author = HttpClientManager.getApiService().getCollectionNotes("8", 1, 10, "").blockingFirst().get(0).note.user.id;
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        RewardManagerActivity.launch(page, 200L, "reward_user", (int) author);
        RewardManagerActivity activity = Robolectric.buildActivity(RewardManagerActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RewardDialog2);
        assertEquals("¥2.00", ((TextView) dialog.findViewById(R.id.tv_pay_count)).getText().toString());
        PayFixture.idleUntil(() -> dialog.findViewById(R.id.tv_confirm_charge).isShown());
        assertTrue(PayFixture.touch(dialog.findViewById(R.id.tv_confirm_charge)));

        ShadowActivity.IntentForResult started = PayFixture.nextPayment(activity);
        JsonObject charge = JsonParser.parseString(started.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE)).getAsJsonObject();
        assertEquals(200, charge.get("amount").getAsInt());
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        ShadowLooper.idleMainLooper();

        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown instanceof CancelableProgressDialog && shown.isShowing());
        assertFalse(paid[0]);
        assertFalse(activity.isFinishing());
        assertFalse(HttpClientManager.getApiService().getOrderStatus(charge.get("order_no").getAsString()).blockingFirst().isPaid());
    }
}
