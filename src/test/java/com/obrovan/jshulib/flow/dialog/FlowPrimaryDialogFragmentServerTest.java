package com.obrovan.jshulib.flow.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.core.db.manager.GreenDaoManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel;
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

import java.util.List;

import apiserver.ApiServer;
import jianshu.foundation.AppState;

/** A recommended card's menu: a reason drops the card from the list, and the server keeps the note out of the feed. */
@RunWith(RobolectricTestRunner.class)
public class FlowPrimaryDialogFragmentServerTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.resetClickFilters();
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static long noteId(Flow flow) {
        return ((FlowNote) flow.getFlowObject().getData()).getId();
    }

    @Test
    public void notInterestedDropsTheCardAndTheNoteStaysOut() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        AppState.setContext(RuntimeEnvironment.getApplication());
        GreenDaoManager.getInstance().init(RuntimeEnvironment.getApplication());
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        SendAccountWithGeetestReqModel account = new SendAccountWithGeetestReqModel();
        account.sign_in_name = "13800000001";
        account.password = "password1";
        UserSessionManager.getInstance().updateUser(HttpClientManager.getApiService().signIn(account).blockingFirst());
        List<Flow> before = HttpClientManager.getApiService().getRecommendFlows(1, 10, "", null, null).blockingFirst();

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.theme_day);
        AppCompatActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CommonRecommendCategoryFragment.newInstance(0, "推荐")).commitNow();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() < before.size(); i++) idle(1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        int count = list.getAdapter().getItemCount();

        PayFixture.resetClickFilters();
        list.getChildAt(0).findViewById(R.id.iv_ad_only).performClick();
        idle(5);
        FlowPrimaryDialogFragment menu = (FlowPrimaryDialogFragment) activity.getSupportFragmentManager().getFragments().get(1);
        Fragment firstPage = menu.getChildFragmentManager().getFragments().get(0);
        RecyclerView reasons = firstPage.getView().findViewById(R.id.popup_rv);
        reasons.measure(0, 0);
        reasons.layout(0, 0, 1080, 1920);
        assertEquals(2, reasons.getAdapter().getItemCount());
        View reason = reasons.getChildAt(0);
        assertEquals("不感兴趣", ((TextView) reason.findViewById(R.id.tv_menu_main)).getText().toString());
        reason.findViewById(R.id.rl_menu_root).performClick();
        idle(30);

        assertEquals(count - 1, list.getAdapter().getItemCount());
        assertFalse(menu.isAdded());
        List<Flow> after = HttpClientManager.getApiService().getRecommendFlows(1, 10, "", null, null).blockingFirst();
        assertEquals(before.size() - 1, after.size());
        for (Flow flow : after) assertTrue(noteId(flow) != noteId(before.get(0)));
    }
}
