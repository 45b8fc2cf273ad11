package com.sybevik.jianshu.ui.user.notebook.normal.activity;

import static com.sybevik.jianshu.jspay.PayFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.notebook.normal.fragment.NoteListFragmentInternal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import apiserver.ApiServer;

/**
 * 编辑文集, opened from 周二's notebook page by ⋯ and 编辑, lists every note of the notebook and keeps the order he drags them
 * into; the page's 最新发布 and 最新评论 keep theirs.
 */
@RunWith(RobolectricTestRunner.class)
public class EditNoteBookActivityServerTest {

    private ApiServer server;
    private NotebookActivityOld page;
    private String notebook;
    private Notebook book;

    @Before
    public void setUp() throws Exception {
        server = PayFixture.started();
        PayFixture.signIn("13800000002", "password2");
        book = HttpClientManager.getApiService().getUserNotebooks("zhou2", 1, 15).blockingFirst().get(0); // 读书笔记
        notebook = String.valueOf(book.id);
        page = open();
    }

    private NotebookActivityOld open() throws Exception {
        NotebookActivityOld.start(Robolectric.buildActivity(android.app.Activity.class).setup().get(), book, "test");
        return Robolectric.buildActivity(NotebookActivityOld.class, PayFixture.nextStarted(NotebookActivityOld.class)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void theEditorListsEveryNoteAndKeepsANewOrder() throws Exception {
        ActivityController<EditNoteBookActivity> editor = edit();
        assertEquals("读书笔记|春日读书记|城南旧事|", PayFixture.texts(list(editor))); // every note, in the notebook's order
        leave(editor);
        editor = edit();
        View list = list(editor);
        assertEquals("读书笔记|春日读书记|城南旧事|", PayFixture.texts(list)); // opening and leaving moved none
        View row = ((ViewGroup) list).getChildAt(2), handle = row.findViewById(R.id.image_draghandler); // 城南旧事, dragged by its handle above 春日读书记
        PayFixture.dragUp(list, handle.getLeft() + handle.getWidth() / 2f, row.getTop() + handle.getTop() + handle.getHeight() / 2f, row.getHeight());
        assertEquals("读书笔记|城南旧事|春日读书记|", PayFixture.texts(list));
        leave(editor);
        PayFixture.idleUntil(() -> "城南旧事".equals(HttpClientManager.getApiService().getNotebookNotes(notebook, 1, 2, "seq").blockingFirst().get(0).title));
        assertEquals("读书笔记|城南旧事|春日读书记|", PayFixture.texts(list(edit())));

        // 春日读书记 was published an hour before 城南旧事 and has the one comment: the page opened again lists by those
        for (JsonObject n : PayFixture.table(server, "notes").values()) {
            if (!"春日读书记".equals(n.get("title").getAsString())) continue;
            n.addProperty("first_shared_at", n.get("first_shared_at").getAsLong() - 3600);
            PayFixture.insert(server, "comments", "note_id", n.get("id").getAsLong(), "user_id", 1L, "parent_id", 0L, "content", "好书");
        }
        NotebookActivityOld again = open();
        assertEquals("城南旧事|春日读书记|", shownTitles(again)); // 最新发布, the tab it opens on
        TabLayout tabs = again.findViewById(com.obrovan.haruki.R.id.tb_user);
        assertTrue(PayFixture.touch(tabs.getTabAt(1).view)); // 最新评论
        assertEquals("春日读书记|城南旧事|", shownTitles(again));
    }

    /** The titles of the shown tab's notes, once it lists two. */
    private static String shownTitles(NotebookActivityOld page) throws Exception {
        String[] titles = {""};
        PayFixture.idleUntil(() -> {
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                if (!(f instanceof NoteListFragmentInternal) || !f.getUserVisibleHint() || f.getView() == null) continue;
                RecyclerView rows = f.getView().findViewById(R.id.recyclerView);
                titles[0] = "";
                for (int i = 0; i < rows.getChildCount(); i++) {
                    TextView title = rows.getChildAt(i).findViewById(R.id.title); // none on the list's footer
                    if (title != null) titles[0] += title.getText() + "|";
                }
            }
            return titles[0].split("\\|").length == 2;
        });
        return titles[0];
    }

    /** ⋯ and 编辑 on the notebook page; the editor once it lists two notes. */
    private ActivityController<EditNoteBookActivity> edit() throws Exception {
        View more = page.findViewById(com.obrovan.haruki.R.id.iv_toolbar_menu);
        PayFixture.idleUntil(() -> more.getWidth() > 0);
        assertTrue(PayFixture.touch(more));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        PayFixture.idleUntil(() -> find(menu, "编辑") != null && find(menu, "编辑").getHeight() > 0);
        assertTrue(PayFixture.touch(find(menu, "编辑")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the list shows the row pressed, then clicks it
        ActivityController<EditNoteBookActivity> editor = Robolectric.buildActivity(EditNoteBookActivity.class,
                PayFixture.nextStarted(EditNoteBookActivity.class)).setup();
        PayFixture.idleUntil(() -> ((ViewGroup) list(editor)).getChildCount() == 3);
        return editor;
    }

    private static View list(ActivityController<EditNoteBookActivity> editor) {
        return editor.get().findViewById(R.id.listview);
    }

    /** The back arrow; the system then ends the finished editor. */
    private static void leave(ActivityController<EditNoteBookActivity> editor) {
        assertTrue(PayFixture.touch(editor.get().findViewById(R.id.titlebar_navigation)));
        assertTrue(editor.get().isFinishing());
        editor.pause().stop().destroy();
    }
}
