package com.sybevik.jianshu.ui.h5;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import apiserver.ApiServer;
import jianshu.foundation.AppState;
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

    @Test
    public void thePagesPlayCallStartsThePlayerAndThePageHearsIt() throws Exception {
        AppState.setContext(RuntimeEnvironment.getApplication());
        com.sybevik.jianshu.common.AppContext.setContext(RuntimeEnvironment.getApplication());
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        List<AudioModel> audios = HttpClientManager.getApiService().getBookNoteAudios(4).blockingFirst();
        AudioModel audio = audios.get(0);
        String url = HttpClientManager.getApiService().getNoteAudioSignedUrl(audio.id).blockingFirst().getUrl();
        // Robolectric's player plays what it is told about; the service is bound as the manifest names it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(125000, 0));
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), AudioService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), service.onBind(bind));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), H5Activity2.class)
                .putExtra("KEY_URL", "https://www.notes.example/mobile/audio/fm")
                .putExtra("KEY_DATA", new TraceEventMessage());
        H5Activity2 activity = Robolectric.buildActivity(H5Activity2.class, open).setup().get();
        WebView page = webView(activity.getWindow().getDecorView());
        AbsJsBridge bridge = (AbsJsBridge) shadowOf(page).getJavascriptInterface("_JSNB");
        bridge.handleMessageFromJS("{\"func\":\"Audio.Instance.ChangeAudioPlayStatus\",\"callbackId\":\"\",\"args\":{\"id\":"
                + audio.id + ",\"status\":2,\"book\":{\"id\":4,\"name\":\"读书笔记\"},\"list\":"
                + GsonUtil.toJson(GsonUtil.toJson(audios)) + "}}");

        for (int i = 0; i < 300 && service.getCurrentPlayStatus() != AudioService.PLAY_STATUS_START; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(AudioService.PLAY_STATUS_START, service.getCurrentPlayStatus());
        assertEquals("城南旧事", AudioPlayManager.Companion.getInstance().getCurrentPlayAudio().getTitle());
        shadowOf(Looper.getMainLooper()).idle();
        String told = shadowOf(page).getLastLoadedUrl();
        assertTrue(told, told.startsWith("javascript:M.invoker.appCallHandler(") && told.contains("\"status\":2"));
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
