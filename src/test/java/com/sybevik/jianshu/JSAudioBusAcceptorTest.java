package com.sybevik.jianshu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sybevik.jianshu.audio.activity.AudioPlayListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jianshu.foundation.bus.BusinessBus;

/**
 * The "audio" bus acceptor tells the activity stack which screens are playlists (the stack closes an older
 * playlist when a new one opens, and asks this for every screen that opens).
 */
@RunWith(RobolectricTestRunner.class)
public class JSAudioBusAcceptorTest {

    @Test
    public void tellsPlaylistScreensApart() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Activity playlist = Robolectric.buildActivity(AudioPlayListActivity.class).get();

        assertEquals(Boolean.TRUE, BusinessBus.post(screen, "audio/is_audioplaylist_activity", playlist));
        assertEquals(Boolean.FALSE, BusinessBus.post(screen, "audio/is_audioplaylist_activity", screen));
    }
}
