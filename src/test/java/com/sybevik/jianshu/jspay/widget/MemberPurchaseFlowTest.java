package com.sybevik.jianshu.jspay.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pingplusplus.android.PaymentActivity;
import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.core.http.models.h5.ShowDialogH5Obj;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.ui.h5.H5Activity2;
import com.sybevik.jianshu.ui.h5.H5Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Buying a membership: the club page asks the app for its purchase dialog, the app pays the page's order, the payment app cancels. */
@RunWith(RobolectricTestRunner.class)
public class MemberPurchaseFlowTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void theClubPagesOrderStaysUnpaidWhenThePaymentIsCancelled() throws Exception {
        server = PayFixture.signedIn();
        // the order the club page made on the server for a month's membership
        PayFixture.insert(server, "orders", "guid", "club1", "kind", "member", "amount", 1200,
                "user_id", UserSessionManager.getInstance().getCurrentUser().id, "payee_id", 0, "paid", false);

        // the club page (ApiUrls.club) in the app's web screen; MemberManager opens it there once its host is whitelisted
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), H5Activity2.class)
                .putExtra("KEY_URL", ApiUrls.club).putExtra("KEY_DATA", new TraceEventMessage());
        H5Activity2 club = Robolectric.buildActivity(H5Activity2.class, opened).setup().get();
        // what the page's bridge call Core.Instance.ShowPurchaseDialog hands to the screen (the bridge is attached only to whitelisted hosts)
        H5Fragment page = (H5Fragment) club.getSupportFragmentManager().findFragmentById(com.sybevik.jianshu.R.id.container);
        page.showPurchaseDialog(JsonUtils.fromJsonOrNull("{\"func\":\"Core.Instance.ShowPurchaseDialog\",\"callbackId\":\"7\","
                + "\"args\":{\"amount\":1200,\"title\":\"会员\",\"guid\":\"club1\"}}", ShowDialogH5Obj.class));

        assertTrue(PayFixture.touch(PayFixture.shownDialog(club, CommonPurchseDialog.class).getView().findViewById(R.id.tv_buy)));
        ShadowActivity.IntentForResult started = PayFixture.nextPayment(club);
        JsonObject charge = JsonParser.parseString(started.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE)).getAsJsonObject();
        assertEquals(1200, charge.get("amount").getAsInt());
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        shadowOf(club).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(HttpClientManager.getApiService().getOrderStatus("club1").blockingFirst().isPaid());
    }
}
