package com.sybevik.jianshu.jsvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerManagerTest {

    @Test
    public void backLeavesFullScreenThenTinyWindowThenIsNotHandled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host);
        NiceVideoPlayer player = new NiceVideoPlayer(activity);
        host.addView(player);
        ViewGroup content = activity.findViewById(android.R.id.content);
        VideoPlayerManager manager = VideoPlayerManager.getInstance();
        manager.setCurrentPlayer(player);

        player.enterFullScreen();
        assertTrue(player.isFullScreen());
        assertEquals(2, content.getChildCount());
        assertTrue(manager.handleBackPressed());
        assertTrue(player.isNormalScreen());
        assertEquals(1, content.getChildCount());

        player.enterTinyWindow();
        assertTrue(manager.handleBackPressed());
        assertFalse(manager.handleBackPressed());
        manager.releaseCurrentPlayer();
        assertTrue(player.isIdle());
    }
}
