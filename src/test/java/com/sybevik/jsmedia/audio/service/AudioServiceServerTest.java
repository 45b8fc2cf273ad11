package com.sybevik.jsmedia.audio.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.AudioModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** The audio service asks the server for a track's address before it plays; a track the server has not is an error. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceServerTest {

    private ApiServer server;

    @After
    public void tearDown() {
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
        // this test's API calls queue log events in the tracker's uploader; drop them so they
        // do not shift the batches later tests count
        try {
            java.lang.reflect.Field pending = com.obrovan.wireless.tracker.event.EventUploader.class.getDeclaredField("pendingEvents");
            pending.setAccessible(true);
            ((java.util.Collection<?>) pending.get(com.obrovan.wireless.tracker.event.EventUploader.getInstance())).clear();
        } catch (ReflectiveOperationException ignored) {
        }
    }

    @Test
    public void aTrackWithoutAddressEndsInErrorAndPlayThenDoesNothing() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();

        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        final List<Integer> statuses = new ArrayList<>();
        service.setOnAudioPlayStatusListener(new AudioService.OnAudioPlayStatusListener() {
            public void onPlayStatusChanged(int status) { statuses.add(status); }
        });
        AudioModel audio = new AudioModel();
        audio.id = 77;
        service.requestPlayUrl(audio);
        for (int i = 0; i < 500 && statuses.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(AudioService.PLAY_STATUS_LOADING, (int) statuses.get(0));
        assertEquals(AudioService.PLAY_STATUS_ERROR, service.getCurrentPlayStatus());

        service.play();
        assertEquals(AudioService.PLAY_STATUS_ERROR, service.getCurrentPlayStatus());
        assertEquals(2, statuses.size());
    }
}
