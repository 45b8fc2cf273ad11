package com.obrovan.wireless.group.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.group.R;
import com.obrovan.wireless.group.report.GroupArrangePeopleHandleReportingActivity;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sun.net.httpserver.HttpServer;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.GroupInfoResp;
import com.sybevik.jianshu.core.http.models.group.GroupMemberInfoModel;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

/** The screens of an island's management (leaders, picking a leader, members, post hint, report handlers), against a local server. */
@RunWith(RobolectricTestRunner.class)
public class GroupManageScreensTest {

    private static final String MEMBER = "{\"id\":5,\"group_id\":7,\"group_role\":3,\"user\":{\"id\":50,\"nickname\":\"小林\"}}";
    private final List<String> requests = new ArrayList<>();
    /** The server's answer to "METHOD path?query"; pages after the first are empty. */
    private Function<String, String> answer = request -> "{}";
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + exchange.getRequestURI().getQuery();
            synchronized (requests) {
                // only the island API: the app's log and event uploads may come at any time
                if (request.contains(" /v5/")) requests.add(request + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            String body = request.matches(".*page=([2-9]|1[0-9]).*") ? "[]" : answer.apply(request);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        ApiHost.setCustomHost("http://127.0.0.1:" + server.getAddress().getPort());
        HttpClientManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop(0);
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static Intent intentFor(Class<?> screen) {
        GroupInfoResp group = new GroupInfoResp();
        group.setId(7L);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("KEY_DATA", group);
    }

    @Test
    public void leadersListShowsTheServersLeadersAndTheCount() throws Exception {
        answer = request -> "[" + MEMBER.replace("\"group_role\":3", "\"group_role\":2") + "]";
        ManageLeaderActivity activity = Robolectric.buildActivity(ManageLeaderActivity.class, intentFor(ManageLeaderActivity.class)).setup().get();
        TextView count = activity.findViewById(R.id.tv_leader_count);
        idleUntil(() -> count.getText().length() > 0);

        assertEquals("管理员 1/3", count.getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_leader);
        idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).isShown());
        TextView name = list.getChildAt(0).findViewById(R.id.tv_user_name);
        assertEquals("小林", name.getText().toString());
        assertTrue(requests.get(0).startsWith("GET /v5/group_users/managers group_id=7"));
    }

    @Test
    public void pickedMemberBecomesLeaderAfterConfirming() throws Exception {
        answer = request -> request.startsWith("GET") ? "[" + MEMBER + "]" : "{}";
        PickGroupLeaderActivity activity = Robolectric.buildActivity(PickGroupLeaderActivity.class, intentFor(PickGroupLeaderActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_group_member);
        // the list's end (没有更多了) shows once its next page came back empty: the list lays out no more
        idleUntil(() -> activity.findViewById(R.id.text_end_tag) != null && activity.findViewById(R.id.text_end_tag).isShown());

        assertEquals("小林", ((TextView) list.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString());
        assertTrue(PayFixture.touch(list.getChildAt(0)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(PayFixture.touch(dialog.getButton(DialogInterface.BUTTON_POSITIVE)));
        idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("已添加管理员", ShadowToast.getTextOfLatestToast());
        assertTrue(requests.toString(), requests.contains("POST /v5/group_users/5/manager null "));
    }

    @Test
    public void memberListShowsTheServersMembers() throws Exception {
        answer = request -> "[" + MEMBER + "]";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMemberListActivity.class).putExtra("KEY_SOURCE", 7L);
        GroupMemberListActivity activity = Robolectric.buildActivity(GroupMemberListActivity.class, intent).setup().get();
        idleUntil(() -> requests.size() > 0 && activity.findViewById(R.id.admin_name) != null);

        assertEquals("小林", ((TextView) activity.findViewById(R.id.admin_name)).getText().toString());
        assertTrue(requests.toString(), requests.get(0).matches("GET /v5/group_users group_id=7&count=10&page=1 "));
    }

    @Test
    public void postHintShowsTheDefaultThenTheEditedHintAfterTheServerTakesIt() throws Exception {
        GroupPostHintActivity activity = Robolectric.buildActivity(GroupPostHintActivity.class, intentFor(GroupPostHintActivity.class)).setup().get();
        TextView hint = activity.findViewById(R.id.tv_post_hint);
        assertEquals("默认：今天有什么有趣日常？", hint.getText().toString());

        assertTrue(PayFixture.touch(activity.findViewById(R.id.tv_edit_post_hint)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_content)).setText("聊聊读书");
        assertTrue(PayFixture.touch(dialog.getButton(DialogInterface.BUTTON_POSITIVE)));
        idleUntil(() -> "聊聊读书".equals(hint.getText().toString()));

        assertEquals("聊聊读书", hint.getText().toString());
        assertTrue(requests.toString(), requests.get(0).startsWith("PUT /v5/groups/"));
        assertTrue(requests.get(0).contains("post_placeholder=%E8%81%8A"));
    }

    @Test
    public void reportHandlersShowOnlyTheManagersOnDutyAndTheRatio() throws Exception {
        answer = request -> "[{\"id\":1,\"group_role\":1,\"on_duty\":true,\"user\":{\"id\":10,\"nickname\":\"岛主\"}},"
                + "{\"id\":2,\"group_role\":2,\"on_duty\":false,\"user\":{\"id\":11,\"nickname\":\"副岛主\"}}]";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupArrangePeopleHandleReportingActivity.class)
                .putExtra("KEY_ID", 7L).putExtra("KEY_BOOLEAN", true);
        Activity activity = Robolectric.buildActivity(GroupArrangePeopleHandleReportingActivity.class, intent).setup().get();
        TextView ratio = activity.findViewById(R.id.tv_report_ratio);
        idleUntil(() -> ratio.getText().length() > 0);

        assertEquals("当前值班人数 1/2", ratio.getText().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        BaseRecyclerViewAdapter<?> rows = (BaseRecyclerViewAdapter<?>) list.getAdapter();
        assertEquals(1, rows.getAllItems().size());
        assertEquals("岛主", ((GroupMemberInfoModel) rows.getItem(0)).getUser().getNickname());
    }

    @Test
    public void editedIntroIsSentAndHandedBack() throws Exception {
        GroupInfoResp group = new GroupInfoResp();
        group.setSlug("dushu");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonGroupEditActivity.class)
                .putExtra("KEY_DATA", 4).putExtra("KEY_DATA2", group);
        CommonGroupEditActivity activity = Robolectric.buildActivity(CommonGroupEditActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.et_content)).setText("一起读书");
        assertEquals("4/500", ((TextView) activity.findViewById(R.id.tv_text_count)).getText().toString());

        assertTrue(PayFixture.touch(activity.findViewById(R.id.toolbar_add)));
        idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("一起读书", shadowOf(activity).getResultIntent().getStringExtra("KEY_DATA2"));
        assertTrue(requests.toString(), requests.get(0).startsWith("PUT /v5/groups/dushu null intro=%E4%B8%80"));
    }

    @Test
    public void silencedUsersFromTheServerAreListedWithTheirAction() throws Exception {
        answer = request -> request.contains("/punish_users ") && !request.contains("max_id")
                ? "[{\"id\":4,\"created_at\":1700000000,\"by_system\":false,\"operator\":{\"nickname\":\"岛主\"},"
                + "\"user\":{\"id\":50,\"nickname\":\"小林\"},\"group_action\":11,\"action_text\":\"禁言7天\"}]" : "[]";
        ManagePunishUserActivity activity = Robolectric.buildActivity(ManagePunishUserActivity.class, intentFor(ManagePunishUserActivity.class)).setup().get();
        idleUntil(() -> activity.findViewById(R.id.tv_action) != null);

        View row = (View) activity.findViewById(R.id.tv_action).getParent();
        assertEquals("小林", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("操作人：岛主", ((TextView) row.findViewById(R.id.tv_operator)).getText().toString());
        assertEquals("立即解禁", ((TextView) row.findViewById(R.id.tv_action)).getText().toString());
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("GET /v5/group_manages/punish_users group_id=7&count=15")));
    }
}
