package com.sybevik.jianshu.ui.home.main.group;

import static com.sybevik.jianshu.jspay.PayFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.obrovan.haruki.R;
import com.obrovan.wireless.group.home.fragment.GroupCenterDiscoverFragment;
import com.obrovan.wireless.group.home.fragment.GroupCenterPathFragment;
import com.obrovan.wireless.group.main.activity.GroupMainPageActivity;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Before;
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

/** From the launcher, 林一 (a member of 读书岛) opens the home page's 小岛 tab: the square's notice and the islands to join, then his footprints; the notice opens its island. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupCenterServerTest {

    private ApiServer server;

    @Before
    public void setUp() {
        ShadowView.setUseRealDrawTraversals(true);   // the host draws its frames, as a screen does: the pager slides to a touched tab's page
    }

    @After
    public void tearDown() throws Exception {
        ShadowView.setUseRealDrawTraversals(false);   // for the next test, even after a failure
        PayFixture.stop(server);
    }

    @Test
    public void islandTabShowsTheSquareAndTheFootprints() throws Exception {
        server = PayFixture.signedIn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, PayFixture.nextStarted(MainActivity.class)).setup().get();
        tab(main.findViewById(R.id.tl_homepage_tab), "小岛");
        // the notice and the islands to join come from two requests
        idleUntil(() -> PayFixture.texts(page(main, GroupCenterDiscoverFragment.class)).contains("摄影岛|")
                && PayFixture.texts(page(main, GroupCenterDiscoverFragment.class)).contains("读书岛：本周共读《城南旧事》|"));
        String square = PayFixture.texts(page(main, GroupCenterDiscoverFragment.class));
        assertTrue(square, square.contains("读书岛：本周共读《城南旧事》|") && square.contains("摄影岛|") && !square.contains("读书岛|"));

        tab(main.findViewById(R.id.tl_group_center_tab), "我的足迹");
        // the visited islands and the joined ones come from two requests
        idleUntil(() -> PayFixture.texts(page(main, GroupCenterPathFragment.class)).contains("摄影岛|0成员|")
                && PayFixture.texts(page(main, GroupCenterPathFragment.class)).contains("我加入的小岛|"));
        String footprints = PayFixture.texts(page(main, GroupCenterPathFragment.class));
        assertTrue(footprints, footprints.contains("摄影岛|0成员|") && footprints.contains("我加入的小岛|"));
    }

    /** The square's notice opens the island it links to. */
    @Test
    public void squareNoticeOpensItsIsland() throws Exception {
        server = PayFixture.signedIn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, PayFixture.nextStarted(MainActivity.class)).setup().get();
        tab(main.findViewById(R.id.tl_homepage_tab), "小岛");
        idleUntil(() -> PayFixture.texts(page(main, GroupCenterDiscoverFragment.class)).contains("读书岛：本周共读《城南旧事》|"));
        PayFixture.settle();   // the islands to join come from a second request, which can move the notice under a touch
        View notice = (View) page(main, GroupCenterDiscoverFragment.class).findViewById(R.id.tv_topic_ttile).getParent();
        idleUntil(notice::isShown);
        assertTrue(PayFixture.touch(notice));
        Activity island = Robolectric.buildActivity(GroupMainPageActivity.class, PayFixture.nextStarted(GroupMainPageActivity.class)).setup().get();
        TextView title = island.findViewById(R.id.toolbar_title);
        PayFixture.settle();   // the island's page comes from the server
        idleUntil(() -> "读书岛".contentEquals(title.getText()));
        assertEquals("读书岛", title.getText().toString());
    }

    /** The view of the page of the type among the main screen's nested fragments. */
    private static View page(MainActivity main, Class<? extends Fragment> type) {
        List<Fragment> all = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (type.isInstance(f) && f.getView() != null) return f.getView();
            if (f.isAdded()) all.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    private static void tab(TabLayout tabs, String title) throws InterruptedException {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getTabAt(i).view;
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                idleUntil(() -> tab.isShown() && tab.getWidth() > 0);
                assertTrue(PayFixture.touch(tab));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pager slides to the tab's page
    }
}
