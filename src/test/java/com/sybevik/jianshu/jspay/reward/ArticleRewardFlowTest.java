package com.sybevik.jianshu.jspay.reward;

import static com.sybevik.jianshu.jspay.PayFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;
import com.pingplusplus.android.PaymentActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.jspay.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Rewarding a note's author from the article page: candy reward, order on the server, the payment app cancels, the order stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ArticleRewardFlowTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void rewardCreatesAnOrderThatStaysUnpaidWhenThePaymentIsCancelled() throws Exception {
        X5ArticleDetailActivity article = rewardWithCandy();
        ShadowActivity.IntentForResult started = PayFixture.nextPayment(article);
        JsonObject charge = JsonParser.parseString(started.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE)).getAsJsonObject();
        assertEquals("alipay", charge.get("channel").getAsString());
        assertEquals(200, charge.get("amount").getAsInt());

        pay(article, started);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(HttpClientManager.getApiService().getOrderStatus(charge.get("order_no").getAsString()).blockingFirst().isPaid());
    }

    @Test
    public void aPaidRewardOffersToShareTheNote() throws Exception {
        X5ArticleDetailActivity article = rewardWithCandy();
        PaymentActivity.answerNext("success");
        pay(article, PayFixture.nextPayment(article));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof RewardShareDialog);
        View wechat = share.findViewById(R.id.tv_wechat);  // 微信, a row across the dialog
        assertTrue(wechat.getHeight() > 0 && wechat.getWidth() > wechat.getHeight());
    }

    /** A reward given through WeChat has no giver: the note page's list of rewards (赞赏 list) still shows its row. */
    @Test
    public void theRewardListShowsARewardGivenThroughWeChat() throws Exception {
        server = PayFixture.signedIn();
        long noteId = PayFixture.firstNoteId();
        PayFixture.insert(server, "rewards", "note_id", noteId, "amount", 200, "reward_message", "加油");
        X5ArticleDetailActivity article = PayFixture.openNote(noteId);

        article.closeWebPage();  // what the page's Note.Instance.ViewRewardedUsers call runs
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView);
        idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_reward) != null);
        TextView row = list.getChildAt(0).findViewById(R.id.tv_reward);
        assertTrue(row.isShown() && row.getText().toString().contains("赞赏了"));
    }

    /** 林一 rewards the note's author a candy (¥2) from the note page, paying with the default channel. */
    private X5ArticleDetailActivity rewardWithCandy() throws Exception {
        server = PayFixture.signedIn();
        X5ArticleDetailActivity article = PayFixture.openNote(PayFixture.firstNoteId());

        article.onReward();
        View candy = ShadowDialog.getLatestDialog().findViewById(R.id.reward_candy);  // 赞赏糖果
        idleUntil(candy::isLaidOut);
        assertTrue(PayFixture.touch(candy));
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward instanceof RewardDialog);
        TextView amount = reward.findViewById(R.id.tv_pay_money);
        idleUntil(() -> "2".equals(amount.getText().toString()));
        assertEquals("2", amount.getText().toString());
        assertTrue(PayFixture.touch(reward.findViewById(R.id.tv_confirm_pay)));
        return article;
    }

    /** The payment app answers and the note page gets its result. */
    private static void pay(X5ArticleDetailActivity article, ShadowActivity.IntentForResult started) {
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        shadowOf(article).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
