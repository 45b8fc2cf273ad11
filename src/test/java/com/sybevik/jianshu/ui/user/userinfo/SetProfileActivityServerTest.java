package com.sybevik.jianshu.ui.user.userinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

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

/** The intro editor sends the new intro to the server, updates the signed-in user and hands the text back. */
@RunWith(RobolectricTestRunner.class)
public class SetProfileActivityServerTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void editedIntroReachesServerAndResult() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000001", "password1");

        SetProfileActivity activity = Robolectric.buildActivity(SetProfileActivity.class,
                new Intent().putExtra("KEY_DATA", "写日记的人")).setup().get();
        EditText edit = activity.findViewById(R.id.edit_user_profile);
        assertEquals("写日记的人", edit.getText().toString());
        edit.setText("每天写一点");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("每天写一点", shadowOf(activity).getResultIntent().getStringExtra("profile"));
        assertEquals("每天写一点", UserSessionManager.getInstance().getCurrentUser().intro);
        assertEquals("每天写一点", HttpClientManager.getApiService().getMyInfo().blockingFirst().intro);
    }
}
