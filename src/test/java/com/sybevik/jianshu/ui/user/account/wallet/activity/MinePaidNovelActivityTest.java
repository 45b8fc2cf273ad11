package com.sybevik.jianshu.ui.user.account.wallet.activity;

import static com.sybevik.jianshu.jspay.PayFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.obrovan.haruki.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** The bought-content screen's serial tab lists the serials the signed-in user bought on the server. */
@RunWith(RobolectricTestRunner.class)
public class MinePaidNovelActivityTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void listsBoughtSerials() throws Exception {
        signIn();
        MinePaidNovelActivity activity = Robolectric.buildActivity(MinePaidNovelActivity.class,
                new Intent().putExtra("KEY_USER_ID", UserSessionManager.getInstance().getUserId())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.paid_novel_tab);
        assertTrue(PayFixture.touch(tabs.getTabAt(1).view)); // the tabs above the pages, each with its 60dp margins
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> find(root, "读书笔记") != null);
        assertNotNull(find(root, "读书笔记"));
        tabs.scrollTo(tabs.getChildAt(0).getWidth(), 0); // the tab row swiped to its end
        assertTrue(PayFixture.touch(tabs.getTabAt(2).view));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.paid_novel_vp)).getCurrentItem());
        assertEquals("已购内容", ((TextView) activity.findViewById(R.id.titlebar_navigation_title)).getText().toString());
    }

    /** The user tab's bookshelf (MineBookCaseActivity) shows the same list on its bought-serials tab. */
    @Test
    public void bookshelfListsBoughtSerials() throws Exception {
        signIn();
        MineBookCaseActivity activity = Robolectric.buildActivity(MineBookCaseActivity.class,
                new Intent().putExtra("KEY_DATA", MineBookCaseActivity.CONST_PAGE_INDEX_BOUGHT_BOOK)).setup().get();
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> find(root, "读书笔记") != null);
        assertNotNull(find(root, "读书笔记"));
    }

    /** Its bought-articles tab lists the notes of the user's paid orders (a payment the billing settled), not of an unpaid one. */
    @Test
    public void bookshelfListsBoughtArticles() throws Exception {
        signIn();
        String[] titles = new String[2];
        for (int i = 0; i < 2; i++) {
            long note = HttpClientManager.getApiService().getCollectionNotes("8", 1, 10, "").blockingFirst().get(i).note.id;
            titles[i] = PayFixture.row(server, "notes", note).get("title").getAsString();
            PayFixture.insert(server, "orders", "guid", "o-" + i, "kind", "buy", "user_id", UserSessionManager.getInstance().getUserId(),
                    "note_id", note, "amount", 200, "paid", i == 0);
        }
        MineBookCaseActivity activity = Robolectric.buildActivity(MineBookCaseActivity.class,
                new Intent().putExtra("KEY_DATA", MineBookCaseActivity.CONST_PAGE_INDEX_BOUGHT_ARTICLE)).setup().get();
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> find(root, titles[0]) != null);
        assertNotNull(find(root, titles[0]));
        assertNull(find(root, titles[1]));
    }

    private void signIn() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000001", "password1");
    }


    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
