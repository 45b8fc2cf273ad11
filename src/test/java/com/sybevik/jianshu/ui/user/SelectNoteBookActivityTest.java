package com.sybevik.jianshu.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.obrovan.haruki.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import apiserver.ApiServer;

/** The notebook picker lists the signed-in user's notebooks from the server; a tap hands the notebook back. */
@RunWith(RobolectricTestRunner.class)
public class SelectNoteBookActivityTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void tappedNotebookIsReturned() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000001", "password1");

        SelectNoteBookActivity activity = Robolectric.buildActivity(SelectNoteBookActivity.class, new Intent()).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("日记本", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertTrue(PayFixture.touch(list.getChildAt(0)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("日记本", shadowOf(activity).getResultIntent().getStringExtra("RESULT_NOTE_BOOK_NAME"));
    }
}
