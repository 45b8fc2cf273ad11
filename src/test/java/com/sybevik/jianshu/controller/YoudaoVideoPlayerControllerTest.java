package com.sybevik.jianshu.controller;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.jsvideo.NiceVideoPlayer;
import com.sybevik.jianshu.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The reward-video controller toggles mute from its icon and, on completion, shows the play button and tells its listener. */
@RunWith(RobolectricTestRunner.class)
public class YoudaoVideoPlayerControllerTest {

    @Test
    public void muteTogglesAndCompletionIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YoudaoVideoPlayerController controller = new YoudaoVideoPlayerController(activity);
        new NiceVideoPlayer(activity).setController(controller);
        List<String> heard = new ArrayList<>();
        controller.setOnMuteChangeListener(isMute -> heard.add("mute " + isMute));
        controller.setOnPlayCompletedListener(() -> heard.add("completed"));

        View mute = controller.findViewById(R.id.iv_mute_mode);
        mute.performClick();
        mute.performClick();
        controller.onPlayStateChanged(7);

        assertEquals("[mute true, mute false, completed]", heard.toString());
        assertEquals("0 秒", ((TextView) controller.findViewById(R.id.tv_count_down)).getText().toString());
        assertEquals(View.VISIBLE, controller.findViewById(R.id.iv_center_start).getVisibility());
    }
}
