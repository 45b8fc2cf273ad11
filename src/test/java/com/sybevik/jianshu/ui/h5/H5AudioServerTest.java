package com.sybevik.jianshu.ui.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.audio.manager.AudioPlayManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge;
import com.sybevik.jsmedia.audio.service.AudioService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import apiserver.ApiServer;
import jianshu.foundation.util.GsonUtil;

/**
 * An app page (the audio FM page) asks through its JS bridge to play a serial's recording: the audio service fetches
 * the recording's address from the server, the player starts and the page is told the new status.
 */
@RunWith(RobolectricTestRunner.class)
public class H5AudioServerTest {

    private ApiServer server;

    @After
    public void tearDown() {
        AudioPlayManager.Companion.getInstance().destroyService();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    private AudioService service;
    private WebView page;
    private List<AudioModel> audios;

    /** Opens the FM page with the player bound as the manifest names it, and the serial's recordings from the server. */
    private void openThePage() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        audios = HttpClientManager.getApiService().getBookNoteAudios(4).blockingFirst();
        String url = HttpClientManager.getApiService().getNoteAudioSignedUrl(audios.get(0).id).blockingFirst().getUrl();
        // Robolectric's player plays what it is told about
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(125000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), AudioService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), service.onBind(bind));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), H5Activity2.class)
                .putExtra("KEY_URL", "https://www.notes.example/mobile/audio/fm")
                .putExtra("KEY_DATA", new TraceEventMessage());
        H5Activity2 activity = Robolectric.buildActivity(H5Activity2.class, open).setup().get();
        page = webView(activity.getWindow().getDecorView());
    }

    /** The page's call: status 2 plays the recording id of the list, 1 pauses. */
    private void pageCalls(long id, int status) throws Exception {
        ((AbsJsBridge) shadowOf(page).getJavascriptInterface("_JSNB")).handleMessageFromJS(
                "{\"func\":\"Audio.Instance.ChangeAudioPlayStatus\",\"callbackId\":\"\",\"args\":{\"id\":" + id
                + ",\"status\":" + status + ",\"book\":{\"id\":4,\"name\":\"读书笔记\"},\"list\":"
                + GsonUtil.toJson(GsonUtil.toJson(audios)) + "}}");
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (service.getCurrentPlayStatus() != AudioService.PLAY_STATUS_LOADING
                    && service.getCurrentPlayStatus() != AudioService.PLAY_STATUS_PREPARING) break;
            Thread.sleep(10);
        }
    }

    @Test
    public void thePagesPlayCallStartsThePlayerAndThePageHearsIt() throws Exception {
        openThePage();
        pageCalls(audios.get(0).id, 2);

        assertEquals(AudioService.PLAY_STATUS_START, service.getCurrentPlayStatus());
        assertEquals("城南旧事", AudioPlayManager.Companion.getInstance().getCurrentPlayAudio().getTitle());
        String told = shadowOf(page).getLastLoadedUrl();
        assertTrue(told, told.startsWith("javascript:M.invoker.appCallHandler(") && told.contains("\"status\":2"));

        pageCalls(audios.get(0).id, 1);
        assertEquals(AudioService.PLAY_STATUS_PAUSE, service.getCurrentPlayStatus());
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"status\":3"));
        pageCalls(audios.get(0).id, 2);
        assertEquals(AudioService.PLAY_STATUS_START, service.getCurrentPlayStatus());
    }

    @Test
    public void aPlayCallWithoutItsListPlaysNothing() throws Exception {
        openThePage();
        ((AbsJsBridge) shadowOf(page).getJavascriptInterface("_JSNB")).handleMessageFromJS(
                "{\"func\":\"Audio.Instance.ChangeAudioPlayStatus\",\"callbackId\":\"\",\"args\":{\"id\":"
                + audios.get(0).id + ",\"status\":2}}");
        shadowOf(Looper.getMainLooper()).idle();

        assertNotEquals(AudioService.PLAY_STATUS_START, service.getCurrentPlayStatus());
    }

    @Test
    public void aFinishedRecordingGoesOnToTheNextSkippingOneNotBought() throws Exception {
        openThePage();
        AudioModel paid = new AudioModel();
        paid.id = 901;
        paid.setPaid(true);
        AudioModel next = new AudioModel();
        next.id = 902;
        audios.add(paid);
        audios.add(next);
        pageCalls(audios.get(0).id, 2);

        ShadowLooper.idleMainLooper(126, java.util.concurrent.TimeUnit.SECONDS);
        for (int i = 0; i < 300 && service.getCurrentPlayStatus() != AudioService.PLAY_STATUS_ERROR; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ShadowToast.showedToast("已为你跳过付费音频"));
        assertEquals(902, AudioPlayManager.Companion.getInstance().getCurrentPlayAudio().id);
        // the server has no recording 902, so the player ends in error
        assertEquals(AudioService.PLAY_STATUS_ERROR, service.getCurrentPlayStatus());
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
