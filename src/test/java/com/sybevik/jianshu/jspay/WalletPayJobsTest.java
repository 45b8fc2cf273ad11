package com.sybevik.jianshu.jspay;

import static com.sybevik.jianshu.jspay.PayFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obrovan.wireless.articleV2.EmptyActivity;
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;
import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.core.http.models.h5.BeiPayH5Obj;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.jspay.password.SetPasswordDialog;
import com.sybevik.jianshu.jspay.password.SetWalletPasswordActivity;
import com.sybevik.jianshu.jspay.pay.BeiPayActivity;
import com.sybevik.jianshu.jspay.reward.RewardBalanceActivity;
import com.sybevik.jianshu.jspay.reward.RewardDialog;
import com.sybevik.jianshu.ui.h5.H5Activity2;
import com.sybevik.jianshu.ui.h5.H5Fragment;
import com.sybevik.jianshu.ui.user.settings.rewardsetting.activity.RewardSettingActivityNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import jianshu.foundation.util.SettingsUtil;

/** 林一's wallet: a note reward paid from the balance, setting the wallet password, and a web page's order in shells, with and without the password. */
@RunWith(RobolectricTestRunner.class)
public class WalletPayJobsTest {

    private ApiServer server;
    private JsonObject me;

    @Before
    public void signIn() throws Exception {
        server = PayFixture.signedIn();
        me = PayFixture.row(server, "users", UserSessionManager.getInstance().getCurrentUser().id);
        me.addProperty("password_free_enabled", true);  // paid without a password up to the default limit
    }

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void theBalancePaysANoteReward() throws Exception {
        me.addProperty("balance", 1000);
        X5ArticleDetailActivity article = PayFixture.openNote(PayFixture.firstNoteId());
        SettingsUtil.setPayMethod(article, SettingsUtil.PAY_METHOD.JIAN_SHU_BALANCE);
        article.onReward();
        View candy = ShadowDialog.getLatestDialog().findViewById(R.id.reward_candy);  // 赞赏糖果
        idleUntil(candy::isLaidOut);
        assertTrue(PayFixture.touch(candy));
        idleUntil(() -> ((RewardDialog) ShadowDialog.getLatestDialog()).getRewardAmount() == 200);
        assertTrue(PayFixture.touch(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_pay)));

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> (started[0] = shadowOf(article).getNextStartedActivityForResult()) != null);
        Activity balance = Robolectric.buildActivity(RewardBalanceActivity.class, started[0].intent).setup().get();
        idleUntil(balance::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(balance).getResultCode());
        assertEquals(800, HttpClientManager.getApiService().getWalletBalance().blockingFirst().balance);
    }

    /** Settings → 赞赏设置 → menu → 设置支付密码, just signed in (a secure session): typed twice, kept on the server. */
    @Test
    public void thePasswordTypedTwiceIsSet() throws Exception {
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        RewardSettingActivityNew.Companion.launch(host);
        Activity rewardSetting = Robolectric.buildActivity(RewardSettingActivityNew.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View menu = rewardSetting.findViewById(com.obrovan.haruki.R.id.linear_menu_container);
        idleUntil(() -> menu.isShown() && menu.getWidth() > 0);
        assertTrue(PayFixture.touch(menu));
        View password = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.obrovan.haruki.R.id.menu_password);
        idleUntil(() -> password.isShown() && password.getWidth() > 0);
        assertTrue(PayFixture.touch(password));

        Activity setting = Robolectric.buildActivity(SetWalletPasswordActivity.class,
                shadowOf(rewardSetting).getNextStartedActivityForResult().intent).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SetPasswordDialog);
        type(ShadowDialog.getLatestDialog(), "135790");
        type(ShadowDialog.getLatestDialog(), "135790");  // the confirming dialog
        idleUntil(setting::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertTrue(HttpClientManager.getApiService().getWalletSetting().blockingFirst().has_password);
    }

    /** A web page asks the app to pay another app's order in shells: the pay screen shows it, and paying leaves it unpaid (billing). */
    @Test
    public void theShellOrderIsShownAndStaysUnpaid() throws Exception {
        PayFixture.insert(server, "open_orders", "guid", "bei1", "user_id", me.get("id").getAsLong(), "app_desc", "读书会",
                "subject", "年卡", "amount", 1200, "paid", false, "expired", 0);
        H5Activity2 club = Robolectric.buildActivity(H5Activity2.class, new Intent(RuntimeEnvironment.getApplication(), H5Activity2.class)
                .putExtra("KEY_URL", ApiUrls.club).putExtra("KEY_DATA", new TraceEventMessage())).setup().get();
        // what the page's bridge call Core.Global.JianshuBeiPaymentPage hands to the screen
        ((H5Fragment) club.getSupportFragmentManager().findFragmentById(com.sybevik.jianshu.R.id.container)).startBeiPay(
                JsonUtils.fromJsonOrNull("{\"callbackId\":\"3\",\"args\":{\"guid\":\"bei1\"}}", BeiPayH5Obj.class));

        Activity pay = Robolectric.buildActivity(BeiPayActivity.class, shadowOf(club).getNextStartedActivityForResult().intent).setup().get();
        TextView vendor = pay.findViewById(R.id.tv_vendor_name);
        idleUntil(() -> "收款方：读书会".contentEquals(vendor.getText()));
        assertEquals("订单信息：年卡", ((TextView) pay.findViewById(R.id.tv_order_info)).getText().toString());
        assertTrue(PayFixture.touch(pay.findViewById(R.id.btn_pay)));
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SetPasswordDialog);
        Dialog password = ShadowDialog.getLatestDialog();
        type(password, "135790");
        idleUntil(() -> !password.isShowing());  // the server's 支付未完成 puts the keypad away and keeps the screen
        assertFalse(password.isShowing() || pay.isFinishing());
        assertFalse(HttpClientManager.getApiService().getBeiOrder("bei1").blockingFirst().getPaid());
    }

    /** Without the password-free setting, 立即支付 first sets the wallet password; once set, it asks for it and pays (still unpaid: billing). */
    @Test
    public void aSetWalletPasswordIsAskedForWhenPayingShells() throws Exception {
        me.remove("password_free_enabled");
        PayFixture.insert(server, "open_orders", "guid", "bei2", "user_id", me.get("id").getAsLong(), "app_desc", "读书会",
                "subject", "月卡", "amount", 300, "paid", false, "expired", 0);
        H5Activity2 club = Robolectric.buildActivity(H5Activity2.class, new Intent(RuntimeEnvironment.getApplication(), H5Activity2.class)
                .putExtra("KEY_URL", ApiUrls.club).putExtra("KEY_DATA", new TraceEventMessage())).setup().get();
        ((H5Fragment) club.getSupportFragmentManager().findFragmentById(com.sybevik.jianshu.R.id.container)).startBeiPay(
                JsonUtils.fromJsonOrNull("{\"callbackId\":\"4\",\"args\":{\"guid\":\"bei2\"}}", BeiPayH5Obj.class));
        Activity pay = Robolectric.buildActivity(BeiPayActivity.class, shadowOf(club).getNextStartedActivityForResult().intent).setup().get();
        idleUntil(() -> "订单信息：月卡".contentEquals(((TextView) pay.findViewById(R.id.tv_order_info)).getText()));

        assertTrue(PayFixture.touch(pay.findViewById(R.id.btn_pay)));
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> (started[0] = settingStarted(pay)) != null);
        Activity setting = Robolectric.buildActivity(SetWalletPasswordActivity.class, started[0].intent).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SetPasswordDialog);
        type(ShadowDialog.getLatestDialog(), "135790");
        type(ShadowDialog.getLatestDialog(), "135790");
        idleUntil(setting::isFinishing);
        Dialog confirming = ShadowDialog.getLatestDialog();
        shadowOf(pay).receiveResult(started[0].intent, shadowOf(setting).getResultCode(), null);
        Dialog keypad = payWithPassword(pay, confirming);

        PayFixture.resetClickFilters();
        assertTrue(PayFixture.touch(pay.findViewById(R.id.btn_pay)));  // another time, with the password set: straight to the keypad
        payWithPassword(pay, keypad);
        assertNull(settingStarted(pay));
        assertFalse(HttpClientManager.getApiService().getBeiOrder("bei2").blockingFirst().getPaid());
    }

    /** The set-password screen, when the pay screen started it. */
    private static ShadowActivity.IntentForResult settingStarted(Activity pay) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(pay).getNextStartedActivityForResult()) != null; ) {
            if (SetWalletPasswordActivity.class.getName().equals(next.intent.getComponent().getClassName())) return next;
        }
        return null;
    }

    /** Types the password on the pay screen's new keypad; the pay route's 支付未完成 puts it away and keeps the screen. */
    private static Dialog payWithPassword(Activity pay, Dialog before) throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SetPasswordDialog && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog keypad = ShadowDialog.getLatestDialog();
        assertTrue(keypad != before && keypad.isShowing());
        type(keypad, "135790");
        idleUntil(() -> !keypad.isShowing());
        assertFalse(keypad.isShowing() || pay.isFinishing());
        return keypad;
    }

    private static void type(Dialog dialog, String digits) throws Exception {
        ViewGroup keys = dialog.findViewById(R.id.password_keybroad);
        idleUntil(() -> keys.isShown() && keys.getChildAt(0).getWidth() > 0);
        for (char digit : digits.toCharArray()) {
            for (int i = 0; i < keys.getChildCount(); i++) {
                if (String.valueOf(digit).contentEquals(((TextView) keys.getChildAt(i)).getText())) assertTrue(PayFixture.touch(keys.getChildAt(i)));
            }
        }
    }
}
