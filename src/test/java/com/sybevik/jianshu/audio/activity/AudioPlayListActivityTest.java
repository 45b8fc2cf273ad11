package com.sybevik.jianshu.audio.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.audio.manager.AudioPlayManager;
import com.sybevik.jianshu.core.http.models.AudioModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The play-list screen the audio notification opens shows the track that is playing. */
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
}
