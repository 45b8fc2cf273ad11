package com.sybevik.jianshu.ui.serial.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.novel.activity.NovelMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** The home page's serial tab shows the serial categories and the first one's page; a link there to a serial opens it on the novel screen. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSerialFragmentServerTest {

    private ApiServer server;

    @After
    public void tearDown() {
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void aSerialLinkOpensTheNovelScreen() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.theme_day);
        ChannelSerialFragment tab = ChannelSerialFragment.Companion.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        WebView page = null;
        for (int i = 0; i < 300 && page == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            page = webView(tab.getView());
            Thread.sleep(10);
        }
        assertEquals("读书", ((android.widget.TextView) tab.getView().findViewById(R.id.tv_category_name)).getText().toString());
        // the category's page is an app page: the bridge is on it and the app has told it the reading mode
        assertTrue(shadowOf(page).getJavascriptInterface("_JSNB") != null && shadowOf(page).getLastLoadedUrl().contains("setReadMode"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.notes.example/nb/4"));

        Intent started = null;
        for (int i = 0; i < 300 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(NovelMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("读书笔记", ((Notebook) started.getSerializableExtra("KEY_NOTEBOOK_NORMAL")).getName());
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
