package com.sybevik.jianshu.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** The gift screen lists users from the server; giving one a gift marks the row and tells how many are left. */
@RunWith(RobolectricTestRunner.class)
public class PresentGiftActivityTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void givesGiftToListedUser() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000002", "password2");
        CommonNote note = HttpClientManager.getApiService().getWriteNotes(true, false, 1, 15, null).blockingFirst().get(0);

        PresentGiftActivity activity = Robolectric.buildActivity(PresentGiftActivity.class,
                new Intent().putExtra("note_id", note.id).putExtra("gift_id", "book")).setup().get();
        ListView list = activity.findViewById(R.id.listview_userlist);
        for (int i = 0; i < 500 && list.findViewById(R.id.text_user_name) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("林一", ((TextView) list.findViewById(R.id.text_user_name)).getText().toString());
        TextView give = list.findViewById(R.id.tv_write_message);
        assertEquals("赠送", give.getText().toString());
        PayFixture.idleUntil(() -> give.isShown() && give.getWidth() > 0 && !PayFixture.requesting());
        assertTrue(PayFixture.touch(give));
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("赠送成功，还可以赠送2份", ShadowToast.getTextOfLatestToast());
        assertTrue(HttpClientManager.getApiService().getRecommendReceivers(note.id, 1, 15).blockingFirst().get(0).received);
    }
}
