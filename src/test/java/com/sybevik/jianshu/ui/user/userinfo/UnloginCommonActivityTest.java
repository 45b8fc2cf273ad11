package com.sybevik.jianshu.ui.user.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.obrovan.haruki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sign-in guide shows the title it was opened with, and its login button opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class UnloginCommonActivityTest {

    @Test
    public void loginButtonOpensLogin() throws Exception {
        UnloginCommonActivity activity = Robolectric.buildActivity(UnloginCommonActivity.class,
                new Intent().putExtra("UNLOGIN_COMMON_TITLE", "我的钱包")).setup().get();
        assertEquals("我的钱包", ((TextView) activity.findViewById(R.id.titlebar_navigation_title)).getText().toString());
        assertEquals("登录|注册|", PayFixture.texts(activity.findViewById(R.id.common_forward_login)) + PayFixture.texts(activity.findViewById(R.id.common_forward_register))); // its two frames show their words
        PayFixture.idleUntil(() -> activity.findViewById(R.id.common_forward_login).getWidth() > 0);
        assertTrue(PayFixture.touch(activity.findViewById(R.id.common_forward_login)));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
