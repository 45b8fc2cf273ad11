package com.sybevik.jianshu.jspay.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.core.http.models.RewardShellResp;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The reward dialog's amounts: candies count in cents, shells in thousandths, a custom amount with a leading zero is refused. */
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
}
