package com.sybevik.jianshu.ui.user.notebook.normal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.jspay.PayFixture;
import com.obrovan.haruki.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/**
 * The notebook search screen opens with its search box; a search with no match leaves the list empty and the order spinner
 * hidden; another order picked while results show empties the list at once, so it can be scrolled until the new ones come.
 */
@RunWith(RobolectricTestRunner.class)
public class NotebookSearchNotesActivityTest {

    private ApiServer server;
    private NotebookSearchNotesActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotebookSearchNotesActivity.class)
                .putExtra("KEY_ID", "2").putExtra("KEY_BOOLEAN", false);
        activity = Robolectric.buildActivity(NotebookSearchNotesActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    private void search(String key, boolean expectItems) throws Exception {
        ((EditText) activity.findViewById(R.id.edit_content)).setText(key);
        PayFixture.idleUntil(() -> activity.findViewById(R.id.img_search).isShown() && activity.findViewById(R.id.img_search).getWidth() > 0);
        assertTrue(PayFixture.touch(activity.findViewById(R.id.img_search)));
        for (int i = 0; i < 300 && (activity.getAdapter().getAllItems().isEmpty() == expectItems); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void noMatchKeepsListEmptyAndSpinnerHidden() throws Exception {
        search("没有这样的文章", false);
        assertEquals(0, activity.getAdapter().getAllItems().size());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_spinner).getVisibility());
    }

    @Test
    public void anotherOrderWhileResultsShowKeepsTheListScrollable() throws Exception {
        for (int i = 1; i <= 10; i++) {   // 周二's notes in 读书笔记, more than the screen holds
            PayFixture.insert(server, "notes", "user_id", 2, "notebook_id", 4, "title", "晨读" + i, "content", "<p>晨读</p>", "shared", true);
        }
        search("晨读", true);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Spinner order = PayFixture.laidOut(activity.findViewById(R.id.spinner_order));
        synchronized (server) {   // the server answers the new order late, as over a slow network
            order.setSelection(1, false);   // the user picks 按发布时间; the spinner tells its listener once laid out
            PayFixture.idleUntil(() -> activity.getAdapter().getAllItems().isEmpty());
            list.scrollBy(0, list.getHeight() * 3);   // the user scrolls on meanwhile
        }
        PayFixture.idleUntil(() -> PayFixture.texts(list).contains("晨读"));
        assertTrue(PayFixture.texts(list), PayFixture.texts(list).contains("晨读"));
    }
}
