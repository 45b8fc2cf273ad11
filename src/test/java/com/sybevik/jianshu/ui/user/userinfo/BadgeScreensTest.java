package com.sybevik.jianshu.ui.user.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.apiservices.JianshuApiService;
import com.sybevik.jianshu.core.http.models.article.BadgeModel;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.user.collection.IntroCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import apiserver.ApiServer;
import haruki.jianshu.com.jsshare.share.ShareDialog;

/** On 林一's own page, "more" (a row with a size) lists all his badges, the badge page shows them, a badge opens its card, their new order is kept, and his intro card shows them. */
@RunWith(RobolectricTestRunner.class)
public class BadgeScreensTest {

    private ApiServer server;
    private UserCenterActivity page;

    @Before
    public void setUp() throws Exception {
        server = PayFixture.signedIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserCenterActivity.start(host, "1");
        page = Robolectric.buildActivity(UserCenterActivity.class, PayFixture.nextStarted(UserCenterActivity.class)).setup().get();
        TextView more = page.findViewById(R.id.tv_more_badge);
        PayFixture.idleUntil(() -> "更多".contentEquals(more.getText()));
    }

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void moreListsAllBadges() throws Exception {
        View more = page.findViewById(R.id.tv_more);   // the page's row that opens all badges
        assertTrue(more.getHeight() > 0);
        assertTrue(PayFixture.touch(more));
        Activity list = Robolectric.buildActivity(BadgeDetailActivity.class, PayFixture.nextStarted(BadgeDetailActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.rl);
        PayFixture.idleUntil(() -> rows.getChildCount() >= 3);
        assertEquals("[日更达人, 优秀读者, 读书岛岛主]", texts(rows, R.id.tv_badge).toString());
    }

    /** The badge page's grid shows each badge's name; a badge tapped there opens its card with name and date. */
    @Test
    public void tappedBadgeShowsItsCard() throws Exception {
        BadgeDetailActivityNew badges = badges();
        View first = ((RecyclerView) badges.findViewById(R.id.recycle_badge_list)).getChildAt(0);
        assertTrue(first.findViewById(R.id.tv_badge_title).getWidth() > 0);
        assertTrue(first.getHeight() > 0 && first.getBottom() <= ((View) first.getParent()).getHeight());   // the grid shows a whole row
        assertTrue(PayFixture.touch(first));
        View card = PayFixture.shownDialog(badges, BadgeListGallaryWindow.class).getView();
        TextView name = card.findViewById(R.id.tv_badge_name);
        assertTrue("日更达人".contentEquals(name.getText()) && name.getWidth() > 0 && card.findViewById(R.id.tv_rewarded_date).getWidth() > 0);
    }

    /** The page's one-line intro, scrolled to, opens 林一's card with his name and badge row; its 更多 key, touched, opens the share panel. */
    @Test
    public void introCardShowsNameAndBadges() throws Exception {
        View intro = page.findViewById(R.id.tv_desc);
        intro.requestRectangleOnScreen(new Rect(0, 0, intro.getWidth(), intro.getHeight()), true);
        assertTrue(PayFixture.touch(intro));
        IntroCardActivity card = Robolectric.buildActivity(IntroCardActivity.class, PayFixture.nextStarted(IntroCardActivity.class)).setup().get();
        ViewGroup row = card.findViewById(R.id.ll_badge);
        PayFixture.idleUntil(() -> row.getChildCount() == 3 && row.getHeight() > 0 && PayFixture.texts(card.findViewById(R.id.fl_draw)).startsWith("林一|"));  // the profile and the badges load side by side
        assertTrue(PayFixture.texts(card.findViewById(R.id.fl_draw)).startsWith("林一|") && "日更达人|优秀读者|读书岛岛主|".equals(PayFixture.texts(row)));
        assertTrue(PayFixture.touch(card.findViewById(R.id.iv_share_more)));
        assertTrue(PayFixture.shownDialog(card, ShareDialog.class).isVisible());
    }

    private BadgeDetailActivityNew badges() throws Exception {
        View scroll = (View) page.findViewById(R.id.rl_badge).getParent().getParent();   // a user drags the page up to the badge row's 更多
        assertTrue(PayFixture.touch(PayFixture.dragUpTo(scroll, () -> page.findViewById(R.id.tv_more_badge))));
        BadgeDetailActivityNew badges = Robolectric.buildActivity(BadgeDetailActivityNew.class, PayFixture.nextStarted(BadgeDetailActivityNew.class)).setup().get();
        RecyclerView grid = badges.findViewById(R.id.recycle_badge_list);
        PayFixture.idleUntil(() -> grid.getChildCount() >= 3);
        return badges;
    }

    @Test
    public void reorderedBadgesAreKept() throws Exception {
        BadgeDetailActivityNew badges = badges();
        View change = badges.findViewById(R.id.tv_change_order);
        assertTrue("调整顺序".contentEquals(((TextView) change).getText()) && change.getHeight() > 0 && badges.findViewById(R.id.iv_toolbar_back).getHeight() > 0);
        assertTrue(PayFixture.touch(change));
        BadgeDetailOrderActivity reorder = Robolectric.buildActivity(BadgeDetailOrderActivity.class, PayFixture.nextStarted(BadgeDetailOrderActivity.class)).setup().get();
        RecyclerView rows = reorder.findViewById(R.id.order_badge_list);
        PayFixture.idleUntil(() -> rows.getChildCount() == 4);
        // rows: 日更达人 (fixed), the tip, 优秀读者, 读书岛岛主; the last one is dragged by its handle above 优秀读者 in one gesture
        View row = rows.getChildAt(3), handle = row.findViewById(R.id.iv_drag_view);
        PayFixture.dragUp(rows, handle.getLeft() + 1, row.getTop() + handle.getTop() + 1, row.getHeight() + 20);
        assertTrue(PayFixture.touch(reorder.findViewById(R.id.tv_submit_order)));
        PayFixture.idleUntil(reorder::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(reorder).getResultCode());
        List<String> kept = new ArrayList<>();
        for (BadgeModel b : HttpClientManager.getDefaultRetrofit().create(JianshuApiService.class)
                .getBadgesOfUser("1", new HashMap<>()).blockingFirst()) kept.add(b.getText());
        assertEquals("[日更达人, 读书岛岛主, 优秀读者]", kept.toString());
    }

    private static List<String> texts(RecyclerView rows, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }
}
