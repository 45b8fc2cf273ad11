package com.sybevik.jianshu.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obrovan.haruki.R;
import com.obrovan.jshulib.rxbus.events.OnRewardVideoAdPlayResultEvent;
import com.sybevik.jianshu.core.http.models.YoudaoADResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;
import jianshu.foundation.bus.BusEventCallback;
import jianshu.foundation.bus.EventBus;

/**
 * The reward-video screen with an ad that carries no video: the ad's error links hear code 1300, no
 * player starts, and leaving reports the play as not complete.
 */
@RunWith(RobolectricTestRunner.class)
public class YoudaoRewardVideoAdActivityTest {

    @Test
    public void adWithoutVideoOpensAndLeavingReportsNotComplete() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicReference<String> reported = new AtomicReference<>();
        server.createContext("/err", exchange -> {
            reported.set(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        YoudaoADResponse ad = new YoudaoADResponse();
        ad.setError(Collections.singletonList("http://127.0.0.1:" + server.getAddress().getPort() + "/err?code=error_code"));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        YoudaoRewardVideoAdActivity.Companion.start(from, "code-1", null, "lottery");
        assertNull(shadowOf(from).getNextStartedActivity());

        YoudaoRewardVideoAdActivity.Companion.start(from, "code-1", ad, "lottery");
        Intent intent = shadowOf(from).getNextStartedActivity();
        List<OnRewardVideoAdPlayResultEvent> results = new ArrayList<>();
        Disposable d = EventBus.getDefault().subscribe(OnRewardVideoAdPlayResultEvent.class,
                (BusEventCallback<OnRewardVideoAdPlayResultEvent>) results::add);

        ActivityController<YoudaoRewardVideoAdActivity> screen =
                Robolectric.buildActivity(YoudaoRewardVideoAdActivity.class, intent).setup();
        assertNotNull(screen.get().findViewById(R.id.nice_video_player));
        for (int i = 0; i < 100 && reported.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        server.stop(0);
        assertEquals("code=1300", reported.get());
        screen.get().onBackPressed();
        screen.pause().stop();
        ShadowLooper.idleMainLooper();
        d.dispose();

        assertEquals(1, results.size());
        assertEquals(Integer.valueOf(OnRewardVideoAdPlayResultEvent.ERROR_PLAY_NOT_COMPLETE), results.get(0).getErrorCode());
    }
}
