package com.sybevik.jianshu.ui.user.notebook.notebooklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.user.collection.MineCollectionAndNotebookActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import jianshu.foundation.bus.BusinessBus;

/** The notebook tab's "order" page: a notebook dragged above another keeps that place once "完成" is tapped. */
@RunWith(RobolectricTestRunner.class)
public class ReorderNotebookListServerTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        ShadowView.setUseRealDrawTraversals(false);   // for the next test, even after a failure
        PayFixture.stop(server);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void draggedOrderIsKept() throws Exception {
        ShadowView.setUseRealDrawTraversals(true);   // the host draws its frames, as a screen does: the pager slides to a touched tab's page
        server = PayFixture.signedIn(); // 林一, with 日记本
        HttpClientManager.getApiService().createNotebook("随笔").blockingFirst();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessBus.post(host, "mainApps/to_my_notebook", "1", 0);
        MineCollectionAndNotebookActivity mine = Robolectric.buildActivity(MineCollectionAndNotebookActivity.class,
                PayFixture.nextStarted(MineCollectionAndNotebookActivity.class)).setup().get();
        assertTrue(PayFixture.touch(((TabLayout) mine.findViewById(R.id.tabLayout)).getTabAt(2).view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the pager slides to the tab's page
        View tab = mine.getMAdapter().getMMineNotebookFragment().getView();
        PayFixture.idleUntil(() -> ((ListView) tab.findViewById(R.id.listview_userlist)).getCount() >= 2);
        assertTrue(tab.findViewById(R.id.add_new_notebook).getHeight() > 0); // 新建文集 beside the list
        assertFalse(tab.findViewById(R.id.right_spinner).isShown()); // the header shows its order row, its spinner hides with spinner_root
        View order = ((ViewGroup) tab.findViewById(R.id.head_switcher).findViewById(R.id.layout_root)).getChildAt(0);
        PayFixture.idleUntil(() -> order.isShown() && order.getWidth() > 0);
        assertTrue(PayFixture.touch(order));

        ReorderNotebookListActivity reorder = Robolectric.buildActivity(ReorderNotebookListActivity.class,
                PayFixture.nextStarted(ReorderNotebookListActivity.class)).setup().get();
        ListView list = reorder.findViewById(R.id.reorder_listview);
        View second = list.getChildAt(1), handle = second.findViewById(R.id.drag_icon); // 随笔, dragged by its handle to the top
        float x = handle.getLeft() + handle.getWidth() / 2f, y = second.getTop() + handle.getTop() + handle.getHeight() / 2f;
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], x, y - step[1] * second.getHeight(), 0));
        }
        assertTrue(PayFixture.touch(reorder.findViewById(R.id.toolbar_add)));
        PayFixture.idleUntil(reorder::isFinishing);

        List<String> names = new ArrayList<>();
        for (Notebook nb : HttpClientManager.getApiService().getWriteNotebooks(1, 10).blockingFirst()) names.add(nb.name);
        assertEquals("[随笔, 日记本]", names.toString());
    }
}
