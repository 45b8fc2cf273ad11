package com.sybevik.jianshu.ui.user.recyclenotes;

import static com.sybevik.jianshu.jspay.PayFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.obrovan.haruki.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** A deleted note shows in the recycle bin; restoring it from the long-press menu takes it out and brings the note back. */
@RunWith(RobolectricTestRunner.class)
public class RecycleNotesActivityTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void restoresDeletedNote() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000002", "password2");
        CommonNote note = HttpClientManager.getApiService().getWriteNotes(true, false, 1, 15, null).blockingFirst().get(0);
        HttpClientManager.getApiService().deleteDraftNote(String.valueOf(note.id)).blockingFirst();

        RecycleNotesActivity activity = Robolectric.buildActivity(RecycleNotesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals(note.title, ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("30天后删除", ((TextView) row.findViewById(R.id.last_compiled_time)).getText().toString());

        row.performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        idleUntil(() -> find(menu.getWindow().getDecorView(), "恢复") != null);
        assertTrue(PayFixture.touch(find(menu.getWindow().getDecorView(), "恢复")));
        idleUntil(() -> "已恢复".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerNoteAdapter) list.getAdapter()).getAllItems().size());
        assertEquals(note.title, HttpClientManager.getApiService().getWriteNotes(true, false, 1, 15, null).blockingFirst().get(0).title);
    }


    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
