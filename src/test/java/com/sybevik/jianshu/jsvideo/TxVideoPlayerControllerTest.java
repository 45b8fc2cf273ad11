package com.sybevik.jianshu.jsvideo;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TxVideoPlayerControllerTest {

    @Test
    public void startTapGoesToTheInterceptListenerInsteadOfPlaying() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NiceVideoPlayer player = new NiceVideoPlayer(activity);
        TxVideoPlayerController controller = new TxVideoPlayerController(activity);
        player.setController(controller);
        activity.setContentView(player); // on screen, as the feed's video ad row holds it
        final MediaPlayerControl[] intercepted = new MediaPlayerControl[1];
        controller.setOnInterceptListener(p -> intercepted[0] = p);

        View start = ((ViewGroup) controller).getChildAt(1);
        PayFixture.idleUntil(() -> start.isShown() && start.getWidth() > 0);
        assertTrue(PayFixture.touch(start));

        assertSame(player, intercepted[0]);
        assertTrue(player.isIdle());
    }
}
