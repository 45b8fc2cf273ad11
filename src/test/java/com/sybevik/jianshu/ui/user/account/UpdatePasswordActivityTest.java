package com.sybevik.jianshu.ui.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordActivityTest {

    @Test
    public void doneNeedsAllFieldsAndRefusesUnequalPasswords() throws Exception {
        UpdatePasswordActivity activity = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        EditText current = activity.getViewById(R.id.edit_current_password);
        EditText fresh = activity.getViewById(R.id.edit_new_password);
        EditText again = activity.getViewById(R.id.edit_new_password_again);
        Button done = activity.getViewById(R.id.btn_done);

        assertFalse(done.isEnabled());
        current.setText("password1");
        fresh.setText("secret22");
        assertFalse(done.isEnabled());
        again.setText("secret23");
        assertTrue(done.isEnabled());

        PayFixture.idleUntil(() -> done.isShown() && done.getWidth() > 0);
        assertTrue(PayFixture.touch(done));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.ps_not_equal), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
