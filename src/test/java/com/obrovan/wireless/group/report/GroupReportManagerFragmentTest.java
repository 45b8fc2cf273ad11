package com.obrovan.wireless.group.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.group.R;
import com.obrovan.wireless.group.report.dialog.GroupReportListDialog;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.apiservices.GroupApiService;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;
import jianshu.foundation.util.SettingsPrefs;

/** The report manager lists the islands its user manages with their unresolved reports; a row opens the handling screen, where a report is handled. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // texts take their real widths, so the handling dialog is as wide as on a phone
public class GroupReportManagerFragmentTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    private void signIn(String phone, String password) {
        SendAccountWithGeetestReqModel account = new SendAccountWithGeetestReqModel();
        account.sign_in_name = phone;
        account.password = password;
        UserRB me = HttpClientManager.getApiService().signIn(account).blockingFirst();
        UserSessionManager.getInstance().updateUser(me);
    }

    @Test
    public void reportedPostShowsUnderItsIslandAndTheRowOpensHandling() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        GroupApiService service = HttpClientManager.getDefaultRetrofit().create(GroupApiService.class);
        signIn("13800000002", "password2");
        Map<String, String> fields = new HashMap<>();
        fields.put("title", "广告帖");
        fields.put("content", "加我微信");
        String slug = service.requestForPost("dushu", null, null, fields).blockingFirst().getSlug();
        service.requestReportPost("ad", "刷广告", slug).blockingFirst();
        signIn("13800000001", "password1");  // the island's founder

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(com.obrovan.haruki.R.style.theme_day);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new GroupReportManagerFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.article_recycler);
        PayFixture.idleUntil(() -> PayFixture.texts(list).endsWith("没有更多了|"));  // both pages loaded: the rows stay put

        View tip = activity.findViewById(R.id.iv_tip_ly);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(PayFixture.touch(activity.findViewById(R.id.iv_tip_close)));
        assertEquals(View.GONE, tip.getVisibility());
        assertFalse(SettingsPrefs.getBoolean("group_report_manage_tip", true));  // not shown again
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_unread)).getText().toString());
        assertEquals("读书岛", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1", ((TextView) list.getChildAt(1).findViewById(R.id.tv_unread)).getText().toString());
        assertTrue(PayFixture.touch(list.getChildAt(1)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupHandleReportsActivity.class.getName(), next.getComponent().getClassName());

        // the island's report is listed there and handled through the handling choices
        Activity handling = Robolectric.buildActivity(GroupHandleReportsActivity.class, next).setup().get();
        PayFixture.idleUntil(() -> PayFixture.texts(handling.getWindow().getDecorView()).endsWith("没有更多了|"));
        TextView reason = handling.findViewById(R.id.tv_report_reason);
        assertEquals("刷广告", reason.getText().toString());
        TextView handle = handling.findViewById(R.id.tv_handle);
        assertTrue(PayFixture.touch(handle));
        PayFixture.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GroupReportListDialog
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.item_recycler_view)).getChildCount() > 0);
        Dialog choices = ShadowDialog.getLatestDialog();
        RecyclerView options = choices.findViewById(R.id.item_recycler_view);
        assertTrue(PayFixture.touch(options.getChildAt(0)));
        assertTrue(PayFixture.touch(choices.findViewById(R.id.tv_positive)));
        // the handled row is bound again in a new holder, so it is read from the screen
        PayFixture.idleUntil(() -> PayFixture.texts(handling.getWindow().getDecorView()).contains("|已处理|"));
        assertTrue(PayFixture.texts(handling.getWindow().getDecorView()).contains("|已处理|"));
        assertEquals(0, service.requestMyTotalUnresolvedReportCount().blockingFirst().getUnresolved_counts());
    }
}
