package com.sybevik.jianshu.ui.user.userarticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;
import jianshu.foundation.bus.BusinessBus;

/** "My articles" shows the user's public notes in its list. */
@RunWith(RobolectricTestRunner.class)
public class UserArticleNotesServerTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void publicTabListsTheUsersNotes() throws Exception {
        server = PayFixture.signedIn(); // 林一
        Map<String, String> note = new HashMap<>();
        note.put("title", "晨读");
        note.put("content", "<p>早起读书</p>");
        note.put("publicize", "true");
        HttpClientManager.getApiService().createAuthorNote(note).blockingFirst();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessBus.post(host, "mainApps/startPublicNote");
        UserArticleActivity page = Robolectric.buildActivity(UserArticleActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        PayFixture.idleUntil(() -> {
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                if (f instanceof PublicNoteListFragment && f.getView() != null) list[0] = f.getView().findViewById(R.id.recyclerView);
            }
            return list[0] != null && list[0].getAdapter().getItemCount() > 0;
        });
        list[0].measure(0, 0);
        list[0].layout(0, 0, 1080, 1920);

        assertTrue(list[0].isShown());
        assertEquals("晨读", ((TextView) list[0].getChildAt(0).findViewById(R.id.title)).getText().toString());
    }
}
