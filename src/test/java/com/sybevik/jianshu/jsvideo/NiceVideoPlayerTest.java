package com.sybevik.jianshu.jsvideo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonParser;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import apiserver.ApiServer;
import jianshu.foundation.bus.BusinessBus;

/** A feed video on the main screen, started and taken full screen: the back key leaves full screen first, then the screen. */
@RunWith(RobolectricTestRunner.class)
public class NiceVideoPlayerTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        BusinessBus.post(null, "video/release_nicevideoplayer");
        PayFixture.stop(server);
    }

    @Test
    public void backOnAFullScreenFeedVideoLeavesFullScreenFirst() throws Exception {
        server = PayFixture.started();
        // a video ad slot at the top of the hot notes, which the signed-out 关注 tab lists
        PayFixture.insert(server, "feed_ads", "object", JsonParser.parseString("{\"type\":53,\"data\":{\"vendor\":\"gdt\"}}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();
        ((ViewGroup) main.findViewById(com.obrovan.haruki.R.id.ll_main_tabs)).getChildAt(1).performClick();
        PayFixture.idleUntil(() -> player(main.getWindow().getDecorView()) != null);
        NiceVideoPlayer player = player(main.getWindow().getDecorView());

        ViewGroup controller = (ViewGroup) player.getController();
        controller.getChildAt(1).performClick();   // start
        controller.getChildAt(5).performClick();   // full screen
        assertTrue(player.isFullScreen());
        main.onBackPressed();
        assertTrue(player.isNormalScreen());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static NiceVideoPlayer player(View v) {
        if (v instanceof NiceVideoPlayer) return (NiceVideoPlayer) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NiceVideoPlayer p = player(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    private static Intent next(Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        PayFixture.idleUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
