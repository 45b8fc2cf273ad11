package com.sybevik.jianshu.jspay.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.core.http.models.OrderStatusRespModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyManagerPayResultTest {

    private final List<String> events = new ArrayList<>();

    private BuyManager buyManager(FragmentActivity activity) {
        BuyManager manager = new BuyManager(activity);
        manager.setOnBuyListener(new BuyManager.OnBuyListener() {
            public void onCreateOrderSuccess(String payType, BuyRespModel model) { events.add("created"); }
            public void onPaySuccess(String payType, BuyRespModel model) { events.add("paid"); }
            public void onOrderSuccess(String payType, OrderStatusRespModel model) { events.add("order"); }
            public void onOrderFailed(String payType) { events.add("failed"); }
        });
        return manager;
    }

    @Test
    public void paymentThroughTheStandInEndsCancelledAndUnpaid() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BuyManager manager = buyManager(activity);

        PayManager.startPaymentActivity(activity, "{\"id\":\"ch_1\"}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Pingpp.REQUEST_CODE_PAYMENT, started.requestCode);
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        assertTrue(pay.isFinishing());

        manager.buyResult(started.requestCode, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
    }

    @Test
    public void failedOrDismissedPaymentsAreNotPaid() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BuyManager manager = buyManager(activity);

        manager.buyResult(Pingpp.REQUEST_CODE_PAYMENT, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        ShadowLooper.idleMainLooper();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        manager.buyResult(Pingpp.REQUEST_CODE_PAYMENT, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());

        manager.buyResult(Pingpp.REQUEST_CODE_PAYMENT, Activity.RESULT_OK, new Intent().putExtra("pay_result", "invalid"));
        ShadowLooper.idleMainLooper();
        assertEquals("支付宝版本过低，请升级后再支付", ShadowToast.getTextOfLatestToast());

        // the wallet-balance screen (request 997) gave up with a reason
        manager.buyResult(997, Activity.RESULT_CANCELED, new Intent().putExtra("pay_error", "余额不足"));
        ShadowLooper.idleMainLooper();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
    }
}
