package com.sybevik.jianshu.ui.articleV2.preview.jsbridge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The preview page's audio button reaches the screen through the bridge; other calls do not. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePreviewJsBridgeTest {

    @Test
    public void audioStatusFromThePageReachesTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> statuses = new ArrayList<>();
        ArticlePreviewJsContract screen = new ArticlePreviewJsContract() {
            @Override
            public void onChangeAudioPlayStatus(int status) {
                statuses.add(status);
            }
        };
        ArticlePreviewJsBridge bridge = new ArticlePreviewJsBridge(activity, new Handler(Looper.getMainLooper()),
                screen, new WebView(activity));

        bridge.handleMessageFromJS("{\"func\":\"Note.Instance.ChangeAudioPlayStatus\",\"callbackId\":\"\",\"args\":{\"status\":3}}");
        bridge.handleMessageFromJS("{\"func\":\"Note.Instance.Like\",\"callbackId\":\"\",\"args\":{\"status\":2}}");
        ShadowLooper.idleMainLooper();

        assertEquals(1, statuses.size());
        assertEquals(3, (int) statuses.get(0));
    }
}
