package com.sybevik.jianshu.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.core.http.models.YoudaoADResponse;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.jsvideo.NiceVideoPlayer;
import com.sybevik.jianshu.ui.ad.YoudaoRewardVideoAdActivity;
import com.sybevik.jianshu.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The reward-video controller toggles mute from its icon and, on completion, shows the play button and tells its listener. */
@RunWith(RobolectricTestRunner.class)
public class YoudaoVideoPlayerControllerTest {

    @Test
    public void muteTogglesAndCompletionIsReported() throws Exception {
        // the reward video screen shows the controller over its player
        YoudaoADResponse ad = new YoudaoADResponse();
        ad.setVideourl("http://127.0.0.1:1/ad.mp4");
        ad.setEndcardhtml("<p>end</p>");
        Activity activity = Robolectric.buildActivity(YoudaoRewardVideoAdActivity.class, new Intent(RuntimeEnvironment.getApplication(), YoudaoRewardVideoAdActivity.class)
                .putExtra("KEY_ID", "code-1").putExtra("KEY_DATA", ad)).setup().get();
        NiceVideoPlayer player = activity.findViewById(com.obrovan.haruki.R.id.nice_video_player);
        PayFixture.idleUntil(() -> player.getController() != null && player.getController().findViewById(R.id.iv_mute_mode).isShown());
        YoudaoVideoPlayerController controller = (YoudaoVideoPlayerController) player.getController();
        List<String> heard = new ArrayList<>();
        controller.setOnMuteChangeListener(isMute -> heard.add("mute " + isMute));
        controller.setOnPlayCompletedListener(() -> heard.add("completed"));

        View mute = controller.findViewById(R.id.iv_mute_mode);
        assertTrue(PayFixture.touch(mute));
        assertTrue(PayFixture.touch(mute));
        controller.onPlayStateChanged(7);

        assertEquals("[mute true, mute false, completed]", heard.toString());
        assertEquals("0 秒", ((TextView) controller.findViewById(R.id.tv_count_down)).getText().toString());
        assertEquals(View.VISIBLE, controller.findViewById(R.id.iv_center_start).getVisibility());
    }
}
