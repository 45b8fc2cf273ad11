package com.sybevik.jianshu.ui.user.collection;

import static com.sybevik.jianshu.jspay.PayFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.models.PushingListEntity;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.push.NotificationHelper;
import com.sybevik.jianshu.ui.user.collection.widget.PushEnableGuideDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** A collection page shows the collection's title, description, editor, note count and article rows from the server. */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

    @Test
    public void showsTitleAndNotes() throws Exception {
        ApiServer server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();

        ActivityController<CollectionActivity> page = Robolectric.buildActivity(CollectionActivity.class,
                new Intent().putExtra("KEY_ID", "reading")).setup();
        CollectionActivity activity = page.get();
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> find(root, "周二 编 · 收录了 2 篇文章") != null);
        assertNotNull(find(root, "读书"));
        assertNotNull(find(root, "关于读书的文章"));
        assertNotNull(find(root, "周二 编 · 收录了 2 篇文章"));
        assertTrue(activity.findViewById(R.id.iv_toolbar_menu).getWidth() > 0); // ⋯ can be tapped
        idleUntil(() -> find(activity.findViewById(R.id.vp), "城南旧事") != null);
        assertNotNull(find(activity.findViewById(R.id.vp), "城南旧事"));
        TextView note = find(activity.findViewById(R.id.vp), "春日读书记"); // the second row, below the window
        PayFixture.dragUp(root, root.getWidth() / 2f, root.getHeight() * 3 / 4f, root.getHeight() / 2f); // the user drags the page up by half its window
        PayFixture.resetClickFilters();
        assertTrue(PayFixture.touch(note) && PayFixture.nextStarted(X5ArticleDetailActivity.class) != null); // a tap on the note's row opens it
        page.pause().stop().destroy(); // answers still on their way touch no window into the next test
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void subscribersPushGuideClosesWhereverTapped() throws Exception {
        ApiServer server = PayFixture.signedIn(); // 林一
        HttpClientManager.getApiService().subscribeCollection("reading").blockingFirst();
        Robolectric.buildActivity(CollectionActivity.class, new Intent().putExtra("KEY_ID", "reading")).setup();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PushEnableGuideDialog);
        Dialog guide = ShadowDialog.getLatestDialog();
        View content = guide.findViewById(R.id.contentView);
        assertEquals(guide.getWindow().getDecorView().getHeight(), content.getHeight()); // the guide spans its window
        assertTrue(PayFixture.touch(content));
        assertFalse(guide.isShowing());
        PayFixture.stop(server);
    }

    @Test
    public void pushTapOpensCollection() throws Exception {
        ApiServer server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PushingListEntity.PushingEntity push = new PushingListEntity.PushingEntity();
        push.source_type = "Collection";
        push.source_id = HttpClientManager.getApiService().getCollectionDetail("reading").blockingFirst().id;
        push.name = "读书";
        NotificationHelper.showCollectionNotification(RuntimeEnvironment.getApplication(), push);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(manager).getNotification(1108).contentIntent).getSavedIntent();
        assertEquals(CollectionActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0).activityInfo.name);

        ActivityController<CollectionActivity> page = Robolectric.buildActivity(CollectionActivity.class, tap).setup();
        CollectionActivity activity = page.get();
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> find(root, "关于读书的文章") != null);
        assertNotNull(find(root, "关于读书的文章"));
        page.pause().stop().destroy(); // answers still on their way touch no window into the next test
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }


    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
