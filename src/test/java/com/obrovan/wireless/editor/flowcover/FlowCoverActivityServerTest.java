package com.obrovan.wireless.editor.flowcover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.apiservices.JianshuApiService;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.core.http.models.FlowTypeInofModel;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jseditor.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;

/** The cover page shows the note's single-image abstract from the server and sends the edited one back. */
@RunWith(RobolectricTestRunner.class)
public class FlowCoverActivityServerTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void editedAbstractReachesServer() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000002", "password2");
        JianshuApiService api = HttpClientManager.getApiService();
        CommonNote note = api.getWriteNotes(true, false, 1, 15, null).blockingFirst().get(0);
        Map<String, Object> cover = new HashMap<>();
        cover.put("flow_type", 14);
        cover.put("abbr", "旧的摘要");
        api.updateNoteCoverImages(String.valueOf(note.id), cover, Collections.singletonList("http://127.0.0.1/a.jpg")).blockingFirst();

        ArticleDetailModel article = new ArticleDetailModel();
        article.setId(note.id);
        article.setTitle(note.title);
        FlowCoverActivity activity = Robolectric.buildActivity(FlowCoverActivity.class,
                new Intent().putExtra("KEY_DATA", article)).setup().get();
        EditText abstractEdit = activity.findViewById(R.id.edit_content);
        for (int i = 0; i < 500 && abstractEdit.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("旧的摘要", abstractEdit.getText().toString());

        abstractEdit.setText("新写的一段摘要");
        View save = ((LinearLayout) activity.findViewById(R.id.linear_menu_container)).getChildAt(0);
        PayFixture.idleUntil(() -> save.isShown() && save.getWidth() > 0);
        assertTrue(PayFixture.touch(save));
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        FlowTypeInofModel saved = api.getFlowTypeInfo(String.valueOf(note.id)).blockingFirst();
        assertEquals(14, saved.getFlow_type());
        assertEquals("新写的一段摘要", saved.getAbbr());
        assertEquals(Collections.singletonList("http://127.0.0.1/a.jpg"), saved.getCover_image_urls());
    }
}
