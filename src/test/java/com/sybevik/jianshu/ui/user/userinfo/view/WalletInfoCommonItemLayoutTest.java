package com.sybevik.jianshu.ui.user.userinfo.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.models.WalletInfoRb;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** The wallet's rows (the header row can't bind: its hint text is hidden in the sources): income from the server, and the trade records page. */
@RunWith(RobolectricTestRunner.class)
public class WalletInfoCommonItemLayoutTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void incomeComesFromTheServerAndTheRecordsRowOpensTheRecordsPage() throws Exception {
        server = PayFixture.signedIn();
        // another user rewarded 林一 ¥12.50
        PayFixture.insert(server, "orders", "guid", "r1", "kind", "reward", "user_id", 0, "amount", 1250,
                "payee_id", UserSessionManager.getInstance().getCurrentUser().id, "paid", true);
        WalletInfoRb info = HttpClientManager.getApiService().getWalletInfo().blockingFirst();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WalletInfoCommonItemLayout row = (WalletInfoCommonItemLayout) LayoutInflater.from(activity)
                .inflate(R.layout.item_wallet_info_common_item, null);
        row.initViews();

        row.bind(2, info);
        assertEquals("¥12.50", ((TextView) row.findViewById(R.id.wallet_common_info)).getText().toString());
        row.bind(3, info);
        row.findViewById(R.id.wallet_common_root).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApiUrls.moneyTransactions, opened.getStringExtra("KEY_URL"));
    }
}
