package com.sybevik.jianshu.ui.user.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import apiserver.ApiServer;

/** The avatar widget screen lists the served widgets; the one tapped and submitted becomes the user's widget. */
@RunWith(RobolectricTestRunner.class)
public class AvatarWidgetEditorActivityTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void chosenWidgetIsSaved() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000001", "password1");

        AvatarWidgetEditorActivity activity = Robolectric.buildActivity(AvatarWidgetEditorActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycle_avatar_widget_list);
        TextView status = activity.findViewById(R.id.tv_selected_status);
        idleUntil(() -> list.getChildCount() >= 2 && list.getChildAt(1).isShown() && status.isShown());
        assertEquals("设为头像挂件", status.getText().toString());
        assertTrue(PayFixture.touch(list.getChildAt(1)));
        assertEquals("读书人", ((TextView) activity.findViewById(R.id.tv_widget_name)).getText().toString());

        assertTrue(PayFixture.touch(status));
        idleUntil(() -> status.isSelected());
        assertEquals("已设置", status.getText().toString());
        assertEquals("读书人", HttpClientManager.getApiService().getAvatarWidgets().blockingFirst().getCurrent_avatar_widget().getName());
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
