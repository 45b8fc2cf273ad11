package com.sybevik.jianshu.ui.discovery.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.SortRB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** The "新上榜" article list (what the /recommendations/notes link opens) shows the server's shared notes, newest first. */
@RunWith(RobolectricTestRunner.class)
public class ArticleListActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    private static boolean shows(RecyclerView list, int row, String title) {
        TextView view = list.getChildCount() > row ? list.getChildAt(row).findViewById(R.id.title) : null;
        return view != null && title.contentEquals(view.getText());
    }

    @Test
    public void newNotesListShowsSharedNotesNewestFirst() throws Exception {
        SortRB sort = new SortRB();
        sort.id = SortRB.NEW_POST_ID;
        sort.name = "新上榜";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleListActivity.start(caller, sort);
        Intent started = shadowOf(caller).getNextStartedActivity();
        ArticleListActivity activity = Robolectric.buildActivity(ArticleListActivity.class, started).setup().get();
        RecyclerView list = activity.findViewById(R.id.article_recycler);

        for (int i = 0; i < 500 && !shows(list, 1, "春日读书记"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("城南旧事", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("春日读书记", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
    }
}
