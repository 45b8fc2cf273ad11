package com.sybevik.jianshu.ui.user.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.obrovan.haruki.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** The collection form: its owner renames a collection on the server; a new collection needs a cover first. */
@RunWith(RobolectricTestRunner.class)
public class CreateCollectionActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000002", "password2");
    }

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    private void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void ownerRenamesCollection() throws Exception {
        final long id = HttpClientManager.getApiService().getCollectionDetail("reading").blockingFirst().id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCollectionActivity.class).putExtra("COLLECTION_ID", id);
        final CreateCollectionActivity activity = Robolectric.buildActivity(CreateCollectionActivity.class, intent).setup().get();
        final EditText name = activity.findViewById(R.id.edit_name);
        idleUntil(() -> "读书".equals(name.getText().toString()));
        assertEquals("关于读书的文章", ((EditText) activity.findViewById(R.id.edit_desc)).getText().toString());

        name.setText("读书与写作");
        assertTrue(PayFixture.touch(activity.findViewById(R.id.menu_submission)));
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("读书与写作", HttpClientManager.getApiService().getCollectionDetail(String.valueOf(id)).blockingFirst().title);
    }

    @Test
    public void ownerSetsLabelsAndContribution() throws Exception {
        final long id = HttpClientManager.getApiService().getCollectionDetail("reading").blockingFirst().id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCollectionActivity.class).putExtra("COLLECTION_ID", id);
        final CreateCollectionActivity activity = Robolectric.buildActivity(CreateCollectionActivity.class, intent).setup().get();
        idleUntil(() -> "读书".equals(((EditText) activity.findViewById(R.id.edit_name)).getText().toString()));

        assertTrue(PayFixture.touch(activity.findViewById(R.id.action_add_label)));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        CollectionLabelActivity labels = Robolectric.buildActivity(CollectionLabelActivity.class, started.intent).setup().get();
        idleUntil(() -> labels.findViewById(R.id.add_label).isShown());
        assertTrue(PayFixture.touch(labels.findViewById(R.id.add_label)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_label)).setText("散文");
        idleUntil(() -> dialog.findViewById(R.id.tv_confirm).getWidth() > 0);
        assertTrue(PayFixture.touch(dialog.findViewById(R.id.tv_confirm)));
        ListView list = labels.findViewById(R.id.label_list);
        assertEquals("散文", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_label_name)).getText().toString());
        labels.onBackPressed();
        shadowOf(activity).receiveResult(started.intent, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());

        assertTrue(PayFixture.touch(activity.findViewById(R.id.action_tougao_setting)));
        TextView refuse = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.accept_contribution_switcher);
        idleUntil(refuse::isShown);
        assertTrue(PayFixture.touch(refuse));
        assertEquals("不接受投稿", ((TextView) activity.findViewById(R.id.tv_tougao)).getText().toString());
        assertTrue(PayFixture.touch(activity.findViewById(R.id.menu_submission)));
        idleUntil(activity::isFinishing);
        Collection saved = HttpClientManager.getApiService().getCollectionDetail(String.valueOf(id)).blockingFirst();
        assertEquals("散文", saved.tags[0]);
        assertTrue(!saved.can_contribute);
    }

    @Test
    public void newCollectionWithoutCoverIsNotSent() {
        CreateCollectionActivity activity = Robolectric.buildActivity(CreateCollectionActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_name)).setText("旅行");
        ((EditText) activity.findViewById(R.id.edit_desc)).setText("路上的见闻");
        assertTrue(PayFixture.touch(activity.findViewById(R.id.menu_submission)));
        assertEquals("请设置专题图片", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }
}
