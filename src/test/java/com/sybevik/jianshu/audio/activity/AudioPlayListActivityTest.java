package com.sybevik.jianshu.audio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.audio.manager.AudioPlayManager;
import com.sybevik.jianshu.core.http.models.AudioModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The play-list screen the audio notification opens shows the track that is playing, and steps through the list. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayListActivityTest {

    @Test
    public void showsTheCurrentTrack() {
        AudioModel audio = new AudioModel();
        audio.id = 5;
        audio.setTitle("城南旧事 第一章");
        audio.setDubber("周二");
        audio.setDuration(125);
        AudioPlayManager.Companion.getInstance().setCurrentPlayAudio(audio);

        AudioPlayListActivity activity = Robolectric.buildActivity(AudioPlayListActivity.class).setup().get();

        assertEquals("城南旧事 第一章", ((TextView) activity.findViewById(R.id.tv_audio_title)).getText().toString());
        assertEquals("周二", ((TextView) activity.findViewById(R.id.tv_audio_recorder)).getText().toString());
        assertEquals("02:05", ((TextView) activity.findViewById(R.id.tv_audio_duration)).getText().toString());
    }

    @Test
    public void nextAndPreviousWithEveryTrackStillToBuyKeepTheCurrentTrack() {
        AudioModel first = paidAudio(7, "城南旧事 第一章");
        AudioModel second = paidAudio(8, "城南旧事 第二章");
        AudioPlayManager manager = AudioPlayManager.Companion.getInstance();
        manager.updatePlayListAndBook(new ArrayList<>(Arrays.asList(first, second)), null);
        manager.setCurrentPlayAudio(first);
        try {
            AudioPlayListActivity activity = Robolectric.buildActivity(AudioPlayListActivity.class).setup().get();

            activity.findViewById(R.id.iv_next).performClick();
            activity.findViewById(R.id.iv_previous).performClick();

            assertSame(first, manager.getCurrentPlayAudio());
            assertEquals("城南旧事 第一章", ((TextView) activity.findViewById(R.id.tv_audio_title)).getText().toString());
        } finally {
            manager.updatePlayListAndBook(new ArrayList<>(), null);
            manager.setCurrentPlayAudio(null);
        }
    }

    private static AudioModel paidAudio(long id, String title) {
        AudioModel audio = new AudioModel();
        audio.id = id;
        audio.setTitle(title);
        audio.setDuration(125);
        audio.setPaid(true);
        return audio;
    }
}
