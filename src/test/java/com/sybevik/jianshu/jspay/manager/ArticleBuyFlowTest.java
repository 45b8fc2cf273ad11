package com.sybevik.jianshu.jspay.manager;

import static com.sybevik.jianshu.jspay.PayFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;
import com.pingplusplus.android.PaymentActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.jspay.reward.RewardBalanceActivity;
import com.sybevik.jianshu.jspay.widget.BuyArticleDialog;
import com.sybevik.jianshu.jspay.widget.BuyNovelDialog;

import org.junit.After;
import org.junit.Before;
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

/** Buying a paid note, or the paid serial holding it, from the article page: an order on the server, paid through a channel or the wallet. */
@RunWith(RobolectricTestRunner.class)
public class ArticleBuyFlowTest {

    private ApiServer server;
    private X5ArticleDetailActivity article;

    @Before
    public void openPaidNote() throws Exception {
        server = PayFixture.signedIn();
        long noteId = PayFixture.firstNoteId();
        // the seed sells nothing: the author prices this note at ¥2.00, and the notebook holding it as a serial at ¥5.00
        JsonObject note = PayFixture.row(server, "notes", noteId);
        note.addProperty("paid", true);
        note.addProperty("retail_price", 200);
        JsonObject book = PayFixture.row(server, "notebooks", note.get("notebook_id").getAsLong());
        book.addProperty("paid", true);
        book.addProperty("retail_price", 500);
        note.add("book", book);
        article = PayFixture.openNote(noteId);
    }

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void buyingTheNoteEndsUnpaidWhenThePaymentIsCancelled() throws Exception {
        article.copyArticleLink();
        BuyArticleDialog dialog = PayFixture.shownDialog(article, BuyArticleDialog.class);
        TextView total = dialog.getView().findViewById(R.id.text_total_price).findViewById(R.id.tv_left);  // the row's label
        idleUntil(() -> total.getWidth() > 0);
        assertTrue(total.getWidth() > 0 && "总价".contentEquals(total.getText()));
        assertTrue(PayFixture.touch(dialog.getView().findViewById(R.id.tv_buy)));
        payAndCancel(200);
    }

    @Test
    public void buyingTheSerialEndsUnpaidWhenThePaymentIsCancelled() throws Exception {
        article.refreshArticle();
        View buy = PayFixture.shownDialog(article, BuyNovelDialog.class).getView().findViewById(R.id.tv_buy);
        idleUntil(() -> buy.isShown() && buy.getWidth() > 0);
        assertTrue(PayFixture.touch(buy));
        payAndCancel(500);
    }

    @Test
    public void buyingFromTheWalletBalancePaysTheOrderOnTheServer() throws Exception {
        // ¥10.00 in the wallet, paid without a password up to the default limit
        JsonObject me = PayFixture.row(server, "users", UserSessionManager.getInstance().getCurrentUser().id);
        me.addProperty("balance", 1000);
        me.addProperty("password_free_enabled", true);
        SettingsUtil.setPayMethod(article, SettingsUtil.PAY_METHOD.ALI_PAY);
        article.copyArticleLink();
        BuyArticleDialog dialog = PayFixture.shownDialog(article, BuyArticleDialog.class);
        // 更换: the pay-method list shows its two methods; the second is the wallet
        View payType = dialog.getView().findViewById(R.id.text_pay_type);
        idleUntil(() -> payType.isShown() && payType.getWidth() > 0);
        assertTrue(PayFixture.touch(payType));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null);
        ListView methods = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        idleUntil(() -> methods.getChildCount() > 1 && methods.getChildAt(1).isShown());
        assertTrue(PayFixture.touch(methods.getChildAt(1)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration())); // the list clicks the row after its pressed state
        assertEquals(SettingsUtil.PAY_METHOD.JIAN_SHU_BALANCE, SettingsUtil.getPayMethod(article));
        assertTrue(PayFixture.touch(dialog.getView().findViewById(R.id.tv_buy)));

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> (started[0] = shadowOf(article).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent().getClassName().equals(RewardBalanceActivity.class.getName()));
        RewardBalanceActivity balance = Robolectric.buildActivity(RewardBalanceActivity.class, started[0].intent).setup().get();
        idleUntil(balance::isFinishing);
        shadowOf(article).receiveResult(started[0].intent, shadowOf(balance).getResultCode(), shadowOf(balance).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        BuyRespModel order = (BuyRespModel) started[0].intent.getSerializableExtra("pay_info");
        assertTrue(HttpClientManager.getApiService().getOrderStatus(order.getGuid()).blockingFirst().isPaid());
        assertEquals(800, HttpClientManager.getApiService().getWalletBalance().blockingFirst().balance);
    }

    private void payAndCancel(int amount) throws Exception {
        ShadowActivity.IntentForResult started = PayFixture.nextPayment(article);
        JsonObject charge = JsonParser.parseString(started.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE)).getAsJsonObject();
        assertEquals(amount, charge.get("amount").getAsInt());
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        shadowOf(article).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(HttpClientManager.getApiService().getOrderStatus(charge.get("order_no").getAsString()).blockingFirst().isPaid());
    }
}
