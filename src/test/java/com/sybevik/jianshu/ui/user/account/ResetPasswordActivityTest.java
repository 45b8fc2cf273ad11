package com.sybevik.jianshu.ui.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    @Test
    public void resetNeedsCodeAndBothPasswordsAndRefusesUnequalOnes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class)
                .putExtra("sign_name", "someone@example.com");
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        Button reset = activity.getViewById(R.id.btn_reset);

        ((EditText) activity.getViewById(R.id.edit_verify_number)).setText("123456");
        ((EditText) activity.getViewById(R.id.edit_password)).setText("secret22");
        assertFalse(reset.isEnabled());
        ((EditText) activity.getViewById(R.id.edit_password_again)).setText("secret23");
        assertTrue(reset.isEnabled());

        assertTrue(PayFixture.touch(reset));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.ps_not_equal), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
