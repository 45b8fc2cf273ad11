package com.sybevik.jianshu.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.HarukiApplication;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.RealHarukiApplication;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import jianshu.foundation.util.SettingsPrefs;

/**
 * The start path: the app starts through its Application, the splash asks a new user to agree to the privacy
 * policy and goes on to the main screen with its tab bar; a user who agreed before goes on at once; refusing
 * twice opens the simplified list.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private SplashScreenActivity start() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return splash;
    }

    /** The next started activity of this class, passing over others started beside it (e.g. the sign-in). */
    private static Intent next(SplashScreenActivity splash, Class<?> cls) {
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    private static PrivacyPolicyIntroDialog privacyDialog(SplashScreenActivity splash) {
        return (PrivacyPolicyIntroDialog) splash.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyIntroDialog");
    }

    @Test
    public void newUserAgreesAndTheMainScreenShowsItsTabBar() throws Exception {
        // Tinker's application hands over to the program's HarukiApplication
        assertTrue(RuntimeEnvironment.getApplication() instanceof RealHarukiApplication);
        assertSame(RuntimeEnvironment.getApplication(), HarukiApplication.getInstance());

        SplashScreenActivity splash = start();
        assertNull(next(splash, MainActivity.class));
        assertTrue(PayFixture.touch(PayFixture.laidOut(privacyDialog(splash).getDialog().findViewById(R.id.tv_ok))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(SettingsPrefs.getBoolean("is_agree_privacy_policy"));
        Intent intent = next(splash, MainActivity.class);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabs = main.findViewById(R.id.ll_main_tabs);
        assertTrue(tabs.isShown());
        assertEquals(5, tabs.getChildCount());
        assertEquals("首页", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertTrue(PayFixture.touch(PayFixture.laidOut(tabs.getChildAt(4))));
        assertTrue(tabs.getChildAt(4).isSelected());
    }

    @Test
    public void agreedUserGoesOnToMainAtOnce() {
        SettingsPrefs.setBoolean("is_agree_privacy_policy", true);
        SplashScreenActivity splash = start();
        assertNotNull(next(splash, MainActivity.class));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusingTwiceOpensTheSimplifiedList() throws Exception {
        SplashScreenActivity splash = start();
        assertTrue(PayFixture.touch(PayFixture.laidOut(privacyDialog(splash).getDialog().findViewById(R.id.tv_cancel))));
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(PayFixture.touch(PayFixture.laidOut(reminder.findViewById(R.id.attention_dialog_cancle))));
        assertNotNull(next(splash, SimplifiedBaseListActivity.class));
        assertTrue(splash.isFinishing());
    }
}
