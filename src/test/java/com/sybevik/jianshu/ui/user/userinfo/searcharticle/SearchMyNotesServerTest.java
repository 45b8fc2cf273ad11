package com.sybevik.jianshu.ui.user.userinfo.searcharticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

/** Searching one's own public notes finds those with every word in the title or text. */
@RunWith(RobolectricTestRunner.class)
public class SearchMyNotesServerTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void findsTheNoteWithAllTheWords() throws Exception {
        server = PayFixture.signedIn(); // 林一
        for (String[] n : new String[][]{{"晨读随笔", "早起读书"}, {"午后", "读书散步"}}) {
            Map<String, String> note = new HashMap<>();
            note.put("title", n[0]);
            note.put("content", "<p>" + n[1] + "</p>");
            note.put("publicize", "true");
            HttpClientManager.getApiService().createAuthorNote(note).blockingFirst();
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessBus.post(host, "mainApps/to_search_activity_simple", "1", true);
        SearchArticleActivity search = Robolectric.buildActivity(SearchArticleActivity.class,
                PayFixture.nextStarted(SearchArticleActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.edit_content)).setText("晨读 读书");
        View searchButton = search.findViewById(R.id.img_search);
        PayFixture.idleUntil(() -> searchButton.isShown() && searchButton.getWidth() > 0);
        assertTrue(PayFixture.touch(searchButton));
        RecyclerView list = search.findViewById(R.id.recyclerView);
        PayFixture.idleUntil(() -> !search.getAdapter().getAllItems().isEmpty()
                && list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.text_article_title).isShown());

        assertEquals(1, search.getAdapter().getAllItems().size());
        assertEquals("晨读随笔", ((TextView) list.getChildAt(0).findViewById(R.id.text_article_title)).getText().toString());
    }
}
