package com.sybevik.jianshu.ui.submission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.apiservices.JianshuApiService;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/** The full lists of the submission page: recent collections (submit from a row) and the collections one manages (add from a row). */
@RunWith(RobolectricTestRunner.class)
public class SubmitCollectionsServerTest {

    private ApiServer server;
    private JianshuApiService api;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    private long note(String title) {
        Map<String, String> note = new HashMap<>();
        note.put("title", title);
        note.put("content", "<p>" + title + "</p>");
        note.put("publicize", "true");
        return api.createAuthorNote(note).blockingFirst().getNoteId();
    }

    /** Touches the first row's button (below the header) in the list the activity started by the host shows, once the page lays it out. */
    private <T extends Activity> void tapRow(Activity host, Class<T> screen) throws Exception {
        T page = Robolectric.buildActivity(screen, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        PayFixture.settle(); // the page's list request ends, however slow the machine
        PayFixture.idleUntil(() -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.btn_submission_opt).isShown());
        assertTrue(PayFixture.touch(list.getChildAt(1).findViewById(R.id.btn_submission_opt)));
    }

    @Test
    public void recentCollectionTakesAnotherNoteAndCountsIt() throws Exception {
        server = PayFixture.signedIn(); // 林一
        api = HttpClientManager.getApiService();
        api.submitNoteToCollection(8, String.valueOf(note("春游"))).blockingFirst(); // 周二's 读书
        long next = note("夏夜");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AllRecentlySubmitCollectionsActivity.start(host, next);
        tapRow(host, AllRecentlySubmitCollectionsActivity.class);
        // a late answer to an earlier test's requests may toast too: the page's toast is looked for among all shown
        PayFixture.idleUntil(() -> ShadowToast.showedToast("投稿成功，今天已投稿1篇，还可以投稿9篇"));

        assertTrue(ShadowToast.showedToast("投稿成功，今天已投稿1篇，还可以投稿9篇"));
    }

    @Test
    public void managedCollectionTakesTheNote() throws Exception {
        server = PayFixture.signedIn();
        api = HttpClientManager.getApiService();
        api.createCollection(Collections.singletonMap("title", RequestBody.create(MediaType.parse("text/plain"), "晨读")),
                Collections.emptyList(), null).blockingFirst();
        long note = note("秋分");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewAllManageCollectionActivity.launch(host, note);
        tapRow(host, ViewAllManageCollectionActivity.class);
        PayFixture.idleUntil(() -> ShadowToast.showedToast("收入成功"));

        assertTrue(ShadowToast.showedToast("收入成功"));
        assertEquals("晨读", api.getNoteCollectionsAddDirectly(String.valueOf(note), true, 1, 10).blockingFirst().get(0).title);
    }

    @Test
    public void managedCollectionsAnsweredBeforeTheFirstLayoutAreListed() throws Exception {
        server = PayFixture.signedIn();
        api = HttpClientManager.getApiService();
        api.createCollection(Collections.singletonMap("title", RequestBody.create(MediaType.parse("text/plain"), "晨读")),
                Collections.emptyList(), null).blockingFirst();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewAllManageCollectionActivity.launch(host, note("秋分"));
        ActivityController<ViewAllManageCollectionActivity> page =
                Robolectric.buildActivity(ViewAllManageCollectionActivity.class, shadowOf(host).getNextStartedActivity()).create();
        PayFixture.settle(); // the list's answer comes while the page is not yet on screen
        page.start().postCreate(null).resume().visible();
        RecyclerView list = page.get().findViewById(R.id.recyclerView);
        PayFixture.idleUntil(() -> list.getChildCount() > 1);

        assertEquals("晨读", ((TextView) list.getChildAt(1).findViewById(R.id.text_collection_title)).getText().toString());
    }
}
