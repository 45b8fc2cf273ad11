package com.sybevik.jianshu.ui.user.notebook.normal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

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

/** The notebook search screen opens with its search box; a search with no match leaves the list empty and the order spinner hidden. */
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
}
