package com.obrovan.wireless;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.obrovan.wireless.login.features.login.LoginActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import jianshu.foundation.bus.BusinessBus;

/** The login bus host opens the program's login screen, for a result when the caller asks for one. */
@RunWith(RobolectricTestRunner.class)
public class LoginModuleBusAcceptorTest {

    @Test
    public void commonLoginPostsOpenLoginScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessBus.post(host, "login/callCommonLoginActivity");
        assertEquals(LoginActivityV2.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        BusinessBus.post(host, "login/callCommonLoginActivityForResult", 1004);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(LoginActivityV2.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1004, started.requestCode);
    }
}
