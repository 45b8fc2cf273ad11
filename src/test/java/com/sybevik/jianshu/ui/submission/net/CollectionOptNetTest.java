package com.sybevik.jianshu.ui.submission.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionState;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** Submitting a note to a collection through CollectionOptNet reaches the API server and reports its state. */
@RunWith(RobolectricTestRunner.class)
public class CollectionOptNetTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000002", "password2");
    }

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void ownerSubmissionIsApproved() throws Exception {
        List<CommonNote> notes = HttpClientManager.getApiService().getWriteNotes(true, true, 1, 10, null).blockingFirst();
        long collectionId = HttpClientManager.getApiService().getCollectionDetail("reading").blockingFirst().id;
        final List<Object[]> results = new ArrayList<>();
        new CollectionOptNet(this, (success, state, operation, left, submissionId) ->
                results.add(new Object[]{success, state, operation}))
                .performOperation(collectionId, notes.get(0).id, CollectionOptNet.COLLECTION_OPERATION.SUBMISSION);
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, results.size());
        assertTrue((Boolean) results.get(0)[0]);
        assertEquals(CollectionSubmissionState.SUBMISSION_STATE.approved, results.get(0)[1]);
        assertEquals(CollectionOptNet.COLLECTION_OPERATION.SUBMISSION, results.get(0)[2]);
    }
}
