package com.sybevik.jianshu.ui.user.userarticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;

/** 我的 → 我的文章 shows the user's public notes in its list, as the screen lays it out. */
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

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the launcher goes on to the main screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class, PayFixture.nextStarted(MainActivity.class)).setup().get();
        View mineTab = ((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(4);
        PayFixture.idleUntil(() -> mineTab.isShown() && mineTab.getWidth() > 0);
        assertTrue(PayFixture.touch(mineTab));
        PayFixture.idleUntil(() -> main.findViewById(R.id.user_mine_article) != null && main.findViewById(R.id.user_mine_article).isShown());
        assertTrue(PayFixture.touch(main.findViewById(R.id.user_mine_article)));
        UserArticleActivity page = Robolectric.buildActivity(UserArticleActivity.class, PayFixture.nextStarted(UserArticleActivity.class)).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        PayFixture.idleUntil(() -> {
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                if (f instanceof PublicNoteListFragment && f.getView() != null) list[0] = f.getView().findViewById(R.id.recyclerView);
            }
            return list[0] != null && list[0].getChildCount() > 0;
        });

        View row = list[0].getChildAt(0);
        assertTrue(row.isShown() && row.getHeight() > 0);
        assertEquals("晨读", ((TextView) row.findViewById(R.id.title)).getText().toString());
        TextView paid = page.findViewById(R.id.tv_switch_right); // the 公开/付费 switch, inside rl_switch_root
        assertTrue("付费".contentEquals(paid.getText()) && paid.isShown() && paid.getHeight() > 0);
    }
}
