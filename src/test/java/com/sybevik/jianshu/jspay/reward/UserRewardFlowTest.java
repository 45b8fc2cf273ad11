package com.sybevik.jianshu.jspay.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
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

import java.time.Duration;

import apiserver.ApiServer;
import jianshu.foundation.util.SettingsUtil;

/** Rewarding a writer from the profile page: the order is made for that user, the payment app cancels, the order stays unpaid; 更换 picks another pay method. */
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
        View candy = ShadowDialog.getLatestDialog().findViewById(R.id.reward_candy);  // 赞赏糖果
        PayFixture.idleUntil(candy::isLaidOut);
        assertTrue(PayFixture.touch(candy));
        PayFixture.idleUntil(() -> ((RewardDialog) ShadowDialog.getLatestDialog()).getRewardAmount() == 200);
        PayFixture.resetClickFilters();
        assertTrue(PayFixture.touch(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_pay)));

        ShadowActivity.IntentForResult started = PayFixture.nextPayment(profile);
        JsonObject charge = JsonParser.parseString(started.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE)).getAsJsonObject();
        assertEquals(200, charge.get("amount").getAsInt());
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        shadowOf(profile).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(HttpClientManager.getApiService().getOrderStatus(charge.get("order_no").getAsString()).blockingFirst().isPaid());
    }

    @Test
    public void changeInTheRewardDialogPicksTheBalance() throws Exception {
        server = PayFixture.signedIn();
        UserCenterActivity profile = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("KEY_ID", "zhou2")).setup().get();
        TextView name = profile.findViewById(com.obrovan.haruki.R.id.toolbar_title);
        PayFixture.idleUntil(() -> "周二".equals(name.getText().toString()));
        profile.onRewardClick();
        View candy = ShadowDialog.getLatestDialog().findViewById(R.id.reward_candy);  // 赞赏糖果
        PayFixture.idleUntil(candy::isLaidOut);
        assertTrue(PayFixture.touch(candy));
        PayFixture.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RewardDialog);
        RewardDialog reward = (RewardDialog) ShadowDialog.getLatestDialog();
        PayFixture.resetClickFilters();
        assertTrue(PayFixture.touch(reward.findViewById(R.id.tv_change_pay_method)));   // 更换

        PayFixture.idleUntil(() -> PayFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("|支付宝|Haruki余额（¥"));
        ListView methods = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        PayFixture.idleUntil(() -> methods.getChildCount() > 1 && methods.getChildAt(1).isShown() && methods.getChildAt(1).getHeight() > 0);
        assertTrue(PayFixture.touch(methods.getChildAt(1)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
        assertEquals(SettingsUtil.PAY_METHOD.JIAN_SHU_BALANCE, reward.getPayMethod());
        assertEquals("Haruki余额", ((TextView) reward.findViewById(R.id.tv_pay_method)).getText().toString());
    }
}
