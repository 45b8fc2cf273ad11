package com.sybevik.jianshu.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.error.Error;
import com.sybevik.jianshu.core.http.error.ResultException;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.RowEntity;
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        if (UserSessionManager.getInstance().getCurrentUser() != null) {
            UserSessionManager.getInstance().clearCurrentUser();
        }
        ApiHost.setCustomHost(null);
        server.stop();
    }

    private static ResultException resultOf(RuntimeException e) {
        Throwable cause = e.getCause();
        assertTrue(String.valueOf(e), cause instanceof ResultException);
        return (ResultException) cause;
    }

    @Test
    public void signedInSessionIsSentWithEveryRequestAndServerErrorsBecomeResultExceptions() {
        try {
            HttpClientManager.getApiService().getMyInfo().blockingFirst();
            fail("not signed in");
        } catch (RuntimeException e) {
            ResultException error = resultOf(e);
            assertEquals(2, error.errorCode);
            assertEquals("请先登录", error.errorMessage);
            assertEquals(2, error.authError.error.get(0).code);
        }

        SendAccountWithGeetestReqModel wrong = new SendAccountWithGeetestReqModel();
        wrong.sign_in_name = "13800000001";
        wrong.password = "nope";
        try {
            HttpClientManager.getApiService().signIn(wrong).blockingFirst();
            fail("wrong password");
        } catch (RuntimeException e) {
            assertEquals(1, resultOf(e).errorCode);
        }

        SendAccountWithGeetestReqModel account = new SendAccountWithGeetestReqModel();
        account.sign_in_name = "13800000001";
        account.password = "password1";
        UserRB user = HttpClientManager.getApiService().signIn(account).blockingFirst();
        assertNotNull(user.mobile_token);
        UserSessionManager.getInstance().updateUser(user);

        UserRB me = HttpClientManager.getApiService().getMyInfo().blockingFirst();
        assertEquals(user.id, me.id);
        assertEquals("林一", me.nickname);
    }

    @Test
    public void callbacksGetTheResultOrTheServersErrorsAndAlwaysComplete() throws InterruptedException {
        final List<String> events = new ArrayList<>();
        DefaultHttpCallback<UserRB> callback = new DefaultHttpCallback<UserRB>() {
            @Override
            public void onSuccess(UserRB result) {
                events.add("success " + result.nickname);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                events.add("failure " + errorCode + " " + errorMessage);
            }

            @Override
            public void failedErrors(List<Error> errorList) {
                events.add("errors " + errorList.size());
            }

            @Override
            public void onCompleted() {
                events.add("completed");
            }
        };
        ApiManager.getInstance().getCurrentUser(callback);
        for (int i = 0; i < 200 && !events.contains("completed"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("[failure 2 请先登录, errors 1, completed]", events.toString());
    }

    private static void await(List<String> events) throws InterruptedException {
        for (int i = 0; i < 200 && !events.contains("completed"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("completed", events.get(events.size() - 1));
    }

    private static DefaultHttpCallback<ResponseBean> recorder(final List<String> events) {
        return new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onCompleted() {
                events.add("completed");
            }
        };
    }

    @Test
    public void blockingUnblockingAndFollowingReachTheirOwnEndpoints() throws InterruptedException {
        PayFixture.signIn("13800000001", "password1");
        String other = String.valueOf(HttpClientManager.getApiService().getUserById("zhou2").blockingFirst().id);

        List<String> events = new ArrayList<>();
        ApiManager.getInstance().updateNoteStatus(other, recorder(events));
        await(events);
        assertEquals(1, HttpClientManager.getApiService().getBlacklist(new HashMap<String, Object>()).blockingFirst().size());

        events.clear();
        ApiManager.getInstance().deleteDraftNote(other, recorder(events));
        await(events);
        assertTrue(HttpClientManager.getApiService().getBlacklist(new HashMap<String, Object>()).blockingFirst().isEmpty());

        events.clear();
        ApiManager.getInstance().setTopNote(other, true, recorder(events));
        await(events);
        assertTrue(HttpClientManager.getApiService().getUserById("zhou2").blockingFirst().is_following_user);
    }

    @Test
    public void aNoteMovedThroughCommentApiLandsInTheNewNotebook() throws InterruptedException {
        PayFixture.signIn("13800000002", "password2");
        final List<String> events = new ArrayList<>();
        final RowEntity[] created = new RowEntity[1];
        CommentApi.getInstance().createNotebook("新文集", new DefaultHttpCallback<RowEntity>() {
            @Override
            public void onSuccess(RowEntity result) {
                created[0] = result;
            }

            @Override
            public void onCompleted() {
                events.add("completed");
            }
        });
        await(events);
        CommonNote note = HttpClientManager.getApiService().getWriteNotes(true, false, 1, 10, null).blockingFirst().get(0);

        events.clear();
        CommentApi.moveNoteToNotebook(String.valueOf(note.id), String.valueOf(created[0].id), recorder(events));
        await(events);
        List<Note> moved = HttpClientManager.getApiService()
                .getNotebookNotes(String.valueOf(created[0].id), 1, 10, null).blockingFirst();
        assertEquals(1, moved.size());
        assertEquals(note.id, moved.get(0).id);
    }
}
