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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import jianshu.foundation.bus.BusEventCallback;
import jianshu.foundation.bus.EventBus;

/** The reward-video screen with an ad that carries no video: no player starts, and leaving reports the play as not complete. */
@RunWith(RobolectricTestRunner.class)
public class YoudaoRewardVideoAdActivityTest {

    @Test
    public void adWithoutVideoOpensAndLeavingReportsNotComplete() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        YoudaoRewardVideoAdActivity.Companion.start(from, "code-1", null, "lottery");
        assertNull(shadowOf(from).getNextStartedActivity());

        YoudaoRewardVideoAdActivity.Companion.start(from, "code-1", new YoudaoADResponse(), "lottery");
        Intent intent = shadowOf(from).getNextStartedActivity();
        List<OnRewardVideoAdPlayResultEvent> results = new ArrayList<>();
        Disposable d = EventBus.getDefault().subscribe(OnRewardVideoAdPlayResultEvent.class,
                (BusEventCallback<OnRewardVideoAdPlayResultEvent>) results::add);

        ActivityController<YoudaoRewardVideoAdActivity> screen =
                Robolectric.buildActivity(YoudaoRewardVideoAdActivity.class, intent).setup();
        assertNotNull(screen.get().findViewById(R.id.nice_video_player));
        screen.get().onBackPressed();
        screen.pause().stop();
        ShadowLooper.idleMainLooper();
        d.dispose();

        assertEquals(1, results.size());
        assertEquals(Integer.valueOf(OnRewardVideoAdPlayResultEvent.ERROR_PLAY_NOT_COMPLETE), results.get(0).getErrorCode());
    }
}
