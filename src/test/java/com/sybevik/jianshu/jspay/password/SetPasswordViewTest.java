package com.sybevik.jianshu.jspay.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.user.account.wallet.view.WalletPasswordDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordViewTest {

    private static void press(PasswordKeyboardView keyboard, String key) {
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            android.widget.TextView view = (android.widget.TextView) keyboard.getChildAt(i);
            if (key.contentEquals(view.getText())) {
                assertTrue(PayFixture.touch(view));
                return;
            }
        }
        throw new AssertionError("no key " + key);
    }

    @Test
    public void theKeypadFillsSixCellsAndReportsThePasswordOnceFull() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the wallet's password sheet, as SetWalletPasswordActivity shows it
        WalletPasswordDialog dialog = new WalletPasswordDialog(activity);
        final List<String> finished = new ArrayList<>();
        dialog.setOnPasswordInputListener(finished::add);
        dialog.show();
        PasswordKeyboardView keyboard = dialog.findViewById(R.id.password_keybroad);
        PayFixture.idleUntil(() -> keyboard.isShown() && keyboard.getChildAt(11).getWidth() > 0);

        for (String key : new String[]{"1", "2", "3", "删除", "3", "4", "5"}) {
            press(keyboard, key);
        }
        assertEquals(0, finished.size());
        press(keyboard, "6");
        press(keyboard, "9");
        assertEquals(1, finished.size());
        assertEquals("123456", finished.get(0));
    }
}
