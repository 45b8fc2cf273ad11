package com.sybevik.jianshu.core.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import apiserver.ApiServer;

/** The app's API code against the API server stand-in: a comment posted through ApiManager is then listed. */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerServerTest {

    private ApiServer server;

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

    @Test
    public void postedCommentIsListedFirstWithItsAuthor() throws Exception {
        SendAccountWithGeetestReqModel account = new SendAccountWithGeetestReqModel();
        account.sign_in_name = "13800000002";
        account.password = "password2";
        UserRB me = HttpClientManager.getApiService().signIn(account).blockingFirst();
        UserSessionManager.getInstance().updateUser(me);
        List<CommonNote> notes = HttpClientManager.getApiService().getWriteNotes(true, true, 1, 10, null).blockingFirst();
        String noteId = String.valueOf(notes.get(0).id);

        final List<ArticleComment> posted = new ArrayList<>();
        ApiManager.getInstance().postComment(noteId, 0, "写得真好", new ArrayList<String>(), new DefaultHttpCallback<ArticleComment>() {
            @Override
            public void onSuccess(ArticleComment comment) {
                posted.add(comment);
            }
        });
        await(posted);
        final List<List<ArticleComment>> listed = new ArrayList<>();
        ApiManager.getInstance().getComments(noteId, 0, 0, 1, 10, "desc", 0, 0, new DefaultHttpCallback<List<ArticleComment>>() {
            @Override
            public void onSuccess(List<ArticleComment> comments) {
                listed.add(comments);
            }
        });
        await(listed);

        ArticleComment first = listed.get(0).get(0);
        assertEquals(posted.get(0).id, first.id);
        assertEquals("写得真好", first.compiled_content);
        assertEquals(me.id, first.user.id);
    }

    @Test
    public void savedNotebookDetailsRenameTheNotebook() throws Exception {
        PayFixture.signIn("13800000002", "password2");
        Notebook notebook = HttpClientManager.getApiService().getWriteNotebooks(1, 10).blockingFirst().get(0);

        HashMap<String, String> params = new HashMap<>();
        params.put("name", "长篇连载");
        final List<ResponseBean> saved = new ArrayList<>();
        ApiManager.getInstance().saveNoteDetail(notebook.id, params, new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean response) {
                saved.add(response);
            }
        });
        await(saved);
        assertEquals("长篇连载", HttpClientManager.getApiService().getWriteNotebooks(1, 10).blockingFirst().get(0).name);
    }

    /** Runs the main looper until the callback has filled the list (the request runs on an io thread). */
    private static void await(List<?> filled) throws InterruptedException {
        for (int i = 0; i < 500 && filled.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, filled.size());
    }
}
