package com.sybevik.jianshu.ui.user.userinfo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.user.userinfo.UserWalletActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import apiserver.ApiServer;

/** 我的 → 我的钱包: the balance, and the rows (income from the server; the trade records row opens the records page). */
@RunWith(RobolectricTestRunner.class)
public class WalletInfoCommonItemLayoutTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void incomeComesFromTheServerAndTheRecordsRowOpensTheRecordsPage() throws Exception {
        server = PayFixture.signedIn(); // 林一
        long me = UserSessionManager.getInstance().getCurrentUser().id;
        PayFixture.row(server, "users", me).addProperty("balance", 1000);
        // another user rewarded 林一 ¥12.50
        PayFixture.insert(server, "orders", "guid", "r1", "kind", "reward", "user_id", 0, "amount", 1250, "payee_id", me, "paid", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the launcher goes on to the main screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class, PayFixture.nextStarted(MainActivity.class)).setup().get();
        assertTrue(PayFixture.touch(((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(4)));
        PayFixture.idleUntil(() -> main.findViewById(R.id.iv_to_bind) != null && main.findViewById(R.id.iv_to_bind).isShown());
        assertTrue(main.findViewById(R.id.iv_to_bind).getWidth() > 0);  // 林一 has no WeChat bound: 绑定微信和手机号
        // the user drags the tab up to 我的钱包
        assertTrue(PayFixture.touch(PayFixture.dragUpTo(main.findViewById(R.id.user_fragment_recycle), () -> main.findViewById(R.id.other_mine_wallet))));
        UserWalletActivity wallet = Robolectric.buildActivity(UserWalletActivity.class, PayFixture.nextStarted(UserWalletActivity.class)).setup().get();
        View rows = wallet.findViewById(R.id.user_wallet_content);
        PayFixture.idleUntil(() -> PayFixture.texts(rows).contains("¥12.50|"));

        assertTrue(PayFixture.texts(rows), PayFixture.texts(rows).contains("10.00|") && PayFixture.texts(rows).contains("交易记录|"));
        assertTrue(wallet.findViewById(R.id.wallet_icon_top_up).getWidth() > 0 && wallet.findViewById(R.id.wallet_icon_withdraw_cash).getWidth() > 0);  // 充值, 提现
        ArrayList<View> records = new ArrayList<>();
        rows.findViewsWithText(records, "交易记录", View.FIND_VIEWS_WITH_TEXT);
        View recordsRow = (View) records.get(0).getParent();   // the row the user taps, 交易记录 on it
        assertTrue(recordsRow.getId() == R.id.wallet_common_root && recordsRow.getHeight() > 0);
        assertTrue(PayFixture.touch(recordsRow));
        Intent opened = shadowOf(wallet).getNextStartedActivity();
        assertEquals(ApiUrls.moneyTransactions, opened.getStringExtra("KEY_URL"));
    }
}
