package com.sybevik.jianshu.novel.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.FreeNoteResp;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.novel.presenter.ipresenter.INovelCommentPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** A comment posted through the novel presenter reaches the server and comes back to its view. */
@RunWith(RobolectricTestRunner.class)
public class NovelInteractionPresenterTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void postedCommentComesBack() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000001", "password1");
        long noteId = HttpClientManager.getApiService().getCollectionNotes("8", 1, 10, "").blockingFirst().get(0).note.id;

        final List<ArticleComment> posted = new ArrayList<>();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        NovelInteractionPresenter presenter = new NovelInteractionPresenter(host, new View() {
            @Override
            public void handleComment(ArticleComment model) {
                posted.add(model);
            }
        });
        presenter.postComment(String.valueOf(noteId), 0, "写得真好", new ArrayList<String>());
        for (int i = 0; i < 300 && posted.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("写得真好", posted.get(0).compiled_content);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }

    public static class Host extends BaseJianShuActivity { }

    private static class View implements INovelCommentPresenter<Object> {
        public void handleComment(ArticleComment model) { }
        public void handleCommentDeleted(ArticleComment model) { }
        public void handleError(String msg) { }
        public void handleFreeNote(FreeNoteResp model) { }
        public void handleResponse(ResponseBean model) { }
        public void onLoadComplete() { }
        public void onGetDataSuccessed(Object data, boolean isLoadMore) { }
        public void onGetDataFailed() { }
        public void onGetDataCompleted() { }
    }
}
