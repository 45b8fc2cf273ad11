package com.sybevik.jianshu.ui.h5;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.common.widget.dialogs.ProgressDialog;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.splash.SplashScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import apiserver.ApiServer;

/** The app's own web pages (FAQ, withdrawals, ...) open in H5Activity2, which holds an H5Fragment. */
@RunWith(RobolectricTestRunner.class)
public class H5Activity2Test {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) PayFixture.stop(server);
    }

    @Test
    public void registeredAndHoldsTheWebFragment() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), H5Activity2.class)
                .putExtra("KEY_URL", "https://www.site.example/faqs")
                .putExtra("KEY_DATA", new TraceEventMessage());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0));

        H5Activity2 activity = Robolectric.buildActivity(H5Activity2.class, open).setup().get();

        assertTrue(activity.getSupportFragmentManager()
                .findFragmentById(com.sybevik.jianshu.R.id.container) instanceof H5Fragment);
    }

    /**
     * A notification's link to an app page (its data handed to the launcher, which hands it to the main screen) opens
     * the page; the page asks for a reward video, and with no ad the spinner it put up goes.
     */
    @Test
    public void aRewardVideoWithNoAdTakesTheSpinnerDown() throws Exception {
        server = PayFixture.started();
        Robolectric.buildActivity(SplashScreenActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("KEY_DATA", "https://www.notes.example/mobile/lottery")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Robolectric.buildActivity(MainActivity.class, PayFixture.nextStarted(MainActivity.class)).setup();
        H5Activity2 page = Robolectric.buildActivity(H5Activity2.class, PayFixture.nextStarted(H5Activity2.class)).setup().get();

        WebView web = (WebView) ((ViewGroup) page.findViewById(com.obrovan.haruki.R.id.webview_container)).getChildAt(0);
        ((AbsJsBridge) shadowOf(web).getJavascriptInterface("_JSNB")).handleMessageFromJS(
                "{\"func\":\"Core.Instance.OpenRewardVideoAd\",\"callbackId\":\"1\",\"args\":{\"rewardCode\":\"r1\",\"placement\":\"lottery\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog);
        PayFixture.idleUntil(() -> !spinner.isShowing());
        assertFalse(spinner.isShowing());
    }
}
