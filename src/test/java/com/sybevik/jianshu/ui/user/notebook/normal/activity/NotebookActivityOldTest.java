package com.sybevik.jianshu.ui.user.notebook.normal.activity;

import static com.sybevik.jianshu.jspay.PayFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** A notebook page shows the notebook's name, author and note count from the server, and its ⋯ opens its menu. */
@RunWith(RobolectricTestRunner.class)
public class NotebookActivityOldTest {

    @Test
    public void showsNotebook() throws Exception {
        ApiServer server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        Notebook notebook = HttpClientManager.getApiService().getUserNotebooks("zhou2", 1, 15).blockingFirst().get(0);

        NotebookActivityOld activity = Robolectric.buildActivity(NotebookActivityOld.class,
                new Intent().putExtra("KEY_MODEL", notebook)).setup().get();
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> find(root, "读书笔记") != null && find(root, "周二 编 · 收录了 2 篇文章") != null);
        assertNotNull(find(root, "读书笔记"));
        assertNotNull(find(root, "周二 编 · 收录了 2 篇文章"));
        idleUntil(() -> find(activity.findViewById(com.obrovan.haruki.R.id.vp), "城南旧事") != null);
        assertNotNull(find(activity.findViewById(com.obrovan.haruki.R.id.vp), "城南旧事"));
        TextView note = find(activity.findViewById(com.obrovan.haruki.R.id.vp), "春日读书记"); // the second row, below the window
        PayFixture.dragUp(root, root.getWidth() / 2f, root.getHeight() * 3 / 4f, root.getHeight() / 2f); // the user drags the page up by half its window
        PayFixture.resetClickFilters();
        assertTrue(PayFixture.touch(note) && PayFixture.nextStarted(X5ArticleDetailActivity.class) != null); // a tap on the note's row opens it
        // its ⋯ shows and opens the page's menu
        assertTrue(PayFixture.touch(activity.findViewById(com.obrovan.haruki.R.id.iv_toolbar_menu))
                && shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    /** A signed-in reader taps 关注 with the network gone: once the request fails, the button shows again and the spinner goes. */
    @Test
    public void failedFollowShowsTheButtonAgain() throws Exception {
        ApiServer server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000001", "password1");
        Notebook notebook = HttpClientManager.getApiService().getUserNotebooks("zhou2", 1, 15).blockingFirst().get(0);

        NotebookActivityOld activity = Robolectric.buildActivity(NotebookActivityOld.class,
                new Intent().putExtra("KEY_MODEL", notebook)).setup().get();
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> find(root, "读书笔记") != null);
        PayFixture.settle();
        server.stop(); // the network is gone
        PayFixture.resetClickFilters();
        View follow = activity.findViewById(com.sybevik.jianshu.R.id.ll_follow);
        assertTrue(PayFixture.touch(activity.findViewById(com.sybevik.jianshu.R.id.container_subscribe)));
        PayFixture.settle();
        idleUntil(() -> follow.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals(View.GONE, activity.findViewById(com.sybevik.jianshu.R.id.follow_loading).getVisibility());
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
