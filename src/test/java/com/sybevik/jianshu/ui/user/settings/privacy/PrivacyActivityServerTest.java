package com.sybevik.jianshu.ui.user.settings.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sybevik.jianshu.common.view.SwitchCompatButton;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.obrovan.haruki.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import jianshu.foundation.util.SettingsPrefs;

/** The privacy settings screen reads and writes the signed-in user's settings on the server, and the recommend flag in the app's preferences. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityServerTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        if (UserSessionManager.getInstance().getCurrentUser() != null) UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void signedInUserTurnsFindByPhoneOffOnServer() throws Exception {
        PayFixture.signIn("13800000001", "password1");

        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        final SwitchCompatButton search = activity.findViewById(R.id.switch_enable_search_by);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_enable_search_by).getVisibility());
        idleUntil(() -> search.isChecked());
        assertTrue(search.isChecked());

        search.setChecked(false);
        idleUntil(() -> !HttpClientManager.getApiService().getMySettings().blockingFirst().isEnableFindByPhone());
        assertFalse(HttpClientManager.getApiService().getMySettings().blockingFirst().isEnableFindByPhone());

        SwitchCompatButton recommend = activity.findViewById(R.id.switch_enable_recommend_by);
        recommend.setChecked(false);
        assertFalse(SettingsPrefs.getBoolean("open_personalized_recommend", true));
    }

    @Test
    public void signedOutUserSeesNoFindByPhoneRow() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_enable_search_by).getVisibility());
    }
}
