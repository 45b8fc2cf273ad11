package com.sybevik.jianshu.jsvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;

/** A started player is the one the back key's bus call acts on; its controller's full-screen control takes it full screen. */
@RunWith(RobolectricTestRunner.class)
public class NiceVideoPlayerTest {

    @Test
    public void fullScreenFromTheControllerAndBackThroughTheBus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host);
        NiceVideoPlayer player = new NiceVideoPlayer(activity);
        host.addView(player);
        TxVideoPlayerController controller = new TxVideoPlayerController(activity);
        player.setController(controller);
        player.setUp("https://media.notes.example/videos/1.mp4");
        List<String> entered = new ArrayList<>();
        player.setOnEnterFullScreenListener(() -> entered.add("full screen"));

        ((ViewGroup) controller).getChildAt(1).performClick();   // start
        assertEquals(false, BusinessBus.post(activity, "video/on_backpressed"));
        ((ViewGroup) controller).getChildAt(5).performClick();   // full screen
        assertTrue(player.isFullScreen());
        assertEquals("[full screen]", entered.toString());

        assertEquals(true, BusinessBus.post(activity, "video/on_backpressed"));
        assertTrue(player.isNormalScreen());
        BusinessBus.post(activity, "video/release_nicevideoplayer");
    }
}
