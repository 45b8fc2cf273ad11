package com.obrovan.wireless.articleV2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obrovan.wireless.articleV2.util.ArticleNavigator;
import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.core.db.manager.GreenDaoManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.welvodor.overseas.AdSdkInitializer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import jianshu.foundation.AppState;

/** Opening a note through ArticleNavigator starts the article page, which loads the note from the server. */
@RunWith(RobolectricTestRunner.class)
public class X5ArticleDetailActivityServerTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void openedNoteShowsItsTitle() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        AppState.setContext(RuntimeEnvironment.getApplication());
        GreenDaoManager.getInstance().init(RuntimeEnvironment.getApplication());
        AdSdkInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        SendAccountWithGeetestReqModel account = new SendAccountWithGeetestReqModel();
        account.sign_in_name = "13800000001";
        account.password = "password1";
        UserSessionManager.getInstance().updateUser(HttpClientManager.getApiService().signIn(account).blockingFirst());
        Note note = HttpClientManager.getApiService().getCollectionNotes("8", 1, 10, "").blockingFirst().get(0).note;
        long noteId = note.id;

        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        ArticleNavigator.openArticleWithSourceContext(host, String.valueOf(noteId), "首页");
        Intent started = shadowOf(host).getNextStartedActivity();
        X5ArticleDetailActivity article = Robolectric.buildActivity(X5ArticleDetailActivity.class, started).setup().get();
        for (int i = 0; i < 300 && article.getArticleData() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(note.title, article.getArticleData().getTitle());
        assertEquals(noteId, article.getArticleData().getId());
    }
}
