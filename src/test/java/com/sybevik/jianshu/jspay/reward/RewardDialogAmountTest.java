package com.sybevik.jianshu.jspay.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.core.http.models.RewardShellResp;
import com.sybevik.jianshu.core.http.models.h5.JsbHitPaymentH5Obj;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.jspay.widget.RewardPayDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The reward dialog's amounts: candies count in cents, shells in thousandths, a custom amount with a leading zero is refused;
 * in the shell reward dialog a picked amount stays picked while the list scrolls, and a custom amount with decimals is paid in full.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)  // real text sizes: the amounts' second row fits the list as on a phone
public class RewardDialogAmountTest {

    @After
    public void tearDown() throws Exception {
        PayFixture.resetClickFilters();
    }

    private RewardDialog show(int type, RewardShellResp shell) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardDialog dialog = new RewardDialog(activity, 2, type);
        if (shell != null) dialog.setShellResp(shell);
        dialog.show();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void candyAmountsAreCentsAndALeadingZeroIsRefused() throws Exception {
        boolean[] paid = {false};
        RewardDialog dialog = show(1002, null);
        dialog.setPayListener(v -> paid[0] = true);
        assertEquals(200, dialog.getRewardAmount());

        RecyclerView amounts = dialog.findViewById(R.id.candy_recyclerview);
        PayFixture.idleUntil(() -> amounts.getChildCount() > 5 && amounts.getChildAt(5).isShown() && amounts.getChildAt(5).getWidth() > 0);
        assertTrue(PayFixture.touch(amounts.getChildAt(5)));
        EditText input = amounts.getChildAt(5).findViewById(R.id.input_money);
        input.setText("15");
        assertEquals(1500, dialog.getRewardAmount());
        assertEquals("15", ((TextView) dialog.findViewById(R.id.tv_pay_money)).getText().toString());

        input.setText("05");
        assertEquals(0, dialog.getRewardAmount());
        PayFixture.resetClickFilters();
        assertTrue(PayFixture.touch(dialog.findViewById(R.id.tv_confirm_pay)));
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        assertFalse(paid[0]);
    }

    @Test
    public void shellAmountsAreThousandthsAndTheFeeIsShown() throws Exception {
        RewardShellResp shell = new RewardShellResp();
        shell.setMin_amount(1000);
        shell.setHandling_fee(100);
        RewardDialog dialog = show(1001, shell);
        assertEquals(2000, dialog.getRewardAmount());
        assertEquals("0.1的手续费，实际到账1.9", ((TextView) dialog.findViewById(R.id.tv_transfer_info)).getText().toString());
    }

    @Test
    @Config(qualifiers = "land")  // the 17 amounts' six rows do not fit, so the list scrolls and its rows are reused
    public void aPickedAmountStaysPickedWhenTheListScrollsAwayAndBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardPayDialog dialog = new RewardPayDialog(activity);
        List<JsbHitPaymentH5Obj.PriceModel> prices = new ArrayList<>();
        for (int shells = 1; shells <= 17; shells++) prices.add(new JsbHitPaymentH5Obj.PriceModel(shells + "000000000000000000"));
        dialog.setPriceModels(prices);
        dialog.show();
        ShadowLooper.idleMainLooper();
        RecyclerView amounts = dialog.findViewById(R.id.candy_recyclerview);
        TextView money = dialog.findViewById(R.id.tv_pay_money);
        PayFixture.idleUntil(() -> amounts.getChildCount() > 1 && amounts.getChildAt(1).getWidth() > 0);
        assertEquals("1贝", money.getText().toString());

        assertTrue(PayFixture.touch(amounts.getChildAt(1)));
        assertEquals("2贝", money.getText().toString());
        for (int i = 0; i < 8; i++) PayFixture.dragUp(amounts, amounts.getWidth() / 2f, amounts.getHeight() * 0.9f, amounts.getHeight() * 0.8f);
        assertFalse(amounts.canScrollVertically(1));
        for (int i = 0; i < 8; i++) dragDown(amounts);
        assertFalse(amounts.canScrollVertically(-1));

        assertEquals("2贝", money.getText().toString());
        for (int i = 0; i < amounts.getChildCount(); i++) {
            View row = amounts.getChildAt(i);
            assertEquals("row " + amounts.getChildAdapterPosition(row), amounts.getChildAdapterPosition(row) == 1, row.isSelected());
        }
    }

    @Test
    public void aCustomShellAmountWithDecimalsIsPaidInFull() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardPayDialog dialog = new RewardPayDialog(activity);
        List<JsbHitPaymentH5Obj.PriceModel> prices = new ArrayList<>();
        prices.add(new JsbHitPaymentH5Obj.PriceModel("1000000000000000000"));
        prices.add(new JsbHitPaymentH5Obj.PriceModel("2000000000000000000"));
        dialog.setPriceModels(prices);
        dialog.show();
        ShadowLooper.idleMainLooper();
        RecyclerView amounts = dialog.findViewById(R.id.candy_recyclerview);
        PayFixture.idleUntil(() -> amounts.getChildCount() > 2 && amounts.getChildAt(2).getWidth() > 0);

        assertTrue(PayFixture.touch(amounts.getChildAt(2)));
        ((EditText) amounts.getChildAt(2).findViewById(R.id.input_money)).setText("2.01");
        PayFixture.resetClickFilters();
        assertTrue(PayFixture.touch(dialog.findViewById(R.id.tv_confirm_pay)));

        Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(2010, pay.getLongExtra(RewardBalanceActivity.PAY_BALANCE_VALUE, -1));
    }

    /** Drags a finger down the list by most of its height, as a user scrolls back towards its top. */
    private static void dragDown(View list) {
        float x = list.getWidth() / 2f, y = list.getHeight() * 0.1f, down = list.getHeight() * 0.8f;
        long at = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int dy = 0; dy <= down; dy += 5) list.dispatchTouchEvent(MotionEvent.obtain(at, at + dy, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(at, at + 1000, MotionEvent.ACTION_UP, x, y + down, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
