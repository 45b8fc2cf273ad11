package com.sybevik.jsmedia.audio.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sybevik.jianshu.audio.manager.AudioPlayManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.AudioModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** The audio service asks the server for a track's address before it plays; a track the server has not is an error. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceServerTest {

    private ApiServer server;

    @After
    public void tearDown() {
        AudioPlayManager.Companion.getInstance().destroyService();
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

    @Test
    public void aRingingCallPausesThePlayingRecordingAndItsEndResumesIt() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        AudioModel audio = HttpClientManager.getApiService().getBookNoteAudios(4).blockingFirst().get(0);
        String url = HttpClientManager.getApiService().getNoteAudioSignedUrl(audio.id).blockingFirst().getUrl();
        // Robolectric's player plays what it is told about, and binding reaches the service the manifest names
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(125000, 0));
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), AudioService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), service.onBind(bind));
        AudioPlayManager.Companion.getInstance().playSingleAudio(audio);
        for (int i = 0; i < 500 && service.getCurrentPlayStatus() != AudioService.PLAY_STATUS_START; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(AudioService.PLAY_STATUS_START, service.getCurrentPlayStatus());

        // the phone rings, and the system tells whoever listens for the phone's state
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioService.PLAY_STATUS_PAUSE, service.getCurrentPlayStatus());

        // the call ends
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(AudioService.PLAY_STATUS_START, service.getCurrentPlayStatus());
    }
}
