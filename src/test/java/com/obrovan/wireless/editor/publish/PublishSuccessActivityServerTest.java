package com.obrovan.wireless.editor.publish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obrovan.wireless.editor.flowcover.FlowCoverActivity;
import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.core.db.manager.GreenDaoManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jseditor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import jianshu.foundation.AppState;

/** The page after a first publish loads the note from the server and opens its cover setting with it. */
@RunWith(RobolectricTestRunner.class)
public class PublishSuccessActivityServerTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void publishedNoteOpensItsCoverSetting() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        AppState.setContext(RuntimeEnvironment.getApplication());
        GreenDaoManager.getInstance().init(RuntimeEnvironment.getApplication());
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        SendAccountWithGeetestReqModel account = new SendAccountWithGeetestReqModel();
        account.sign_in_name = "13800000002";
        account.password = "password2";
        UserSessionManager.getInstance().updateUser(HttpClientManager.getApiService().signIn(account).blockingFirst());
        CommonNote note = HttpClientManager.getApiService().getWriteNotes(true, false, 1, 15, null).blockingFirst().get(0);

        Activity page = Robolectric.buildActivity(PublishSuccessActivity.class, new Intent().putExtra("note_id", note.id)).setup().get();
        Intent cover = null;
        for (int i = 0; i < 500 && cover == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            page.findViewById(R.id.rl_setcover_root).performClick();
            cover = shadowOf(page).getNextStartedActivity();
            if (cover != null && cover.getSerializableExtra("KEY_DATA") == null) cover = null;
        }
        assertEquals(FlowCoverActivity.class.getName(), cover.getComponent().getClassName());
        assertEquals(note.title, ((ArticleDetailModel) cover.getSerializableExtra("KEY_DATA")).getTitle());
    }
}
