package com.obrovan.jshulib.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** Bookmarking a note from the article menu, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ArticleUtilsTest {

    private ApiServer server;
    private final StringBuilder results = new StringBuilder();
    private final ArticleUtils.ArticleCallback record = new ArticleUtils.ArticleCallback() {
        @Override
        public void onResult(boolean isBookmark, boolean success) {
            results.append(isBookmark).append('/').append(success).append(' ');
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    private void waitForResults(int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.toString().split(" ", -1).length <= count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The stand-in's first seeded note (two users, two notebooks, three categories and a collection come first). */
    private static final long NOTE_ID = 9;

    @Test
    public void bookmarkThenRemoveItAndAGuestGetsNoCall() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleUtils.updateBookmark(activity, false, NOTE_ID, record);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", results.toString());

        PayFixture.signIn("13800000001", "password1");
        ArticleUtils.showArticleDialog(activity, false, NOTE_ID, record);
        waitForResults(1);
        ArticleUtils.updateBookmark(activity, true, NOTE_ID, record);
        waitForResults(2);
        assertEquals("true/true false/true ", results.toString());
    }
}
