package com.sybevik.jianshu.ui.user.notebook.notebooklist;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.jsuser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

/** 文集 of a signed-in user who has none yet: a notebook made with 新建文集 is listed at once. */
@RunWith(RobolectricTestRunner.class)
public class UserNotebookListActivityTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void firstNewNotebookIsListed() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.insert(server, "users", "nickname", "王五", "slug", "wang5", "mobile_number", "13800000005",
                "password", "password5", "avatar", "", "intro", "");
        PayFixture.signIn("13800000005", "password5");
        String me = String.valueOf(UserSessionManager.getInstance().getCurrentUser().id);
        UserNotebookListActivity page = Robolectric.buildActivity(UserNotebookListActivity.class,
                new Intent().putExtra("KEY_ID", me)).setup().get();
        PayFixture.settle();

        assertTrue(PayFixture.touch(PayFixture.laidOut(page.findViewById(R.id.add_new_notebook))));
        PayFixture.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog)).setText("随笔");
        assertTrue(PayFixture.touch(PayFixture.laidOut(dialog.findViewById(android.R.id.button1))));
        PayFixture.settle();
        PayFixture.idleUntil(() -> PayFixture.find(page.findViewById(R.id.listview_userlist), "随笔") != null);
        assertNotNull(PayFixture.find(page.findViewById(R.id.listview_userlist), "随笔"));
    }
}
