package com.sybevik.jianshu.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.obrovan.haruki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The logged-out page's register button opens the login screen on its register form. */
@RunWith(RobolectricTestRunner.class)
public class UnloginFragmentTest {

    @Test
    public void registerOpensLoginOnRegisterForm() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UnloginFragment fragment = UnloginFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        PayFixture.idleUntil(() -> fragment.getView().findViewById(R.id.common_forward_register).getWidth() > 0);
        assertTrue(PayFixture.touch(fragment.getView().findViewById(R.id.common_forward_register)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("login_type", 0));
    }
}
