package com.obrovan.jshulib.flow.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowNote;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.discovery.views.CommonRecommendCategoryFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** A recommended card's menu: a reason drops the card from the list, and the server keeps the note out of the feed. */
@RunWith(RobolectricTestRunner.class)
public class FlowPrimaryDialogFragmentServerTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    private static long noteId(Flow flow) {
        return ((FlowNote) flow.getFlowObject().getData()).getId();
    }

    @Test
    public void notInterestedDropsTheCardAndTheNoteStaysOut() throws Exception {
        server = PayFixture.signedIn(); // 林一
        List<Flow> before = HttpClientManager.getApiService().getRecommendFlows(1, 10, "", null, null).blockingFirst();

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.theme_day);
        AppCompatActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CommonRecommendCategoryFragment.newInstance(0, "推荐")).commitNow();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        PayFixture.idleUntil(() -> list.getAdapter().getItemCount() >= before.size()
                && list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.iv_ad_only).isShown());
        int count = list.getAdapter().getItemCount();

        PayFixture.resetClickFilters();
        assertTrue(PayFixture.touch(list.getChildAt(0).findViewById(R.id.iv_ad_only)));
        FlowPrimaryDialogFragment menu = PayFixture.shownDialog(activity, FlowPrimaryDialogFragment.class);
        Fragment firstPage = menu.getChildFragmentManager().getFragments().get(0);
        RecyclerView reasons = firstPage.getView().findViewById(R.id.popup_rv);
        PayFixture.idleUntil(() -> reasons.getChildCount() > 0 && reasons.getChildAt(0).isShown());
        assertEquals(2, reasons.getAdapter().getItemCount());
        View reason = reasons.getChildAt(0);
        assertEquals("不感兴趣", ((TextView) reason.findViewById(R.id.tv_menu_main)).getText().toString());
        assertTrue(PayFixture.touch(reason.findViewById(R.id.rl_menu_root)));
        PayFixture.idleUntil(() -> !menu.isAdded());

        assertEquals(count - 1, list.getAdapter().getItemCount());
        assertFalse(menu.isAdded());
        List<List<Flow>> after = new ArrayList<>(); // the dislike goes out off the main thread
        PayFixture.idleUntil(() -> after.add(HttpClientManager.getApiService().getRecommendFlows(1, 10, "", null, null).blockingFirst())
                && after.get(after.size() - 1).size() < before.size());
        assertEquals(before.size() - 1, after.get(after.size() - 1).size());
        for (Flow flow : after.get(after.size() - 1)) assertTrue(noteId(flow) != noteId(before.get(0)));
    }
}
