package com.sybevik.jianshu.debug.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.debug.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingJianShuIpFragmentTest {

    @After
    public void restoreHost() {
        ApiHost.setCustomHost(null);
    }

    @Test
    public void savingAHostPointsTheAppThereAndClearingRestoresThePreset() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SettingJianShuIpFragment.newInstance(null), SettingJianShuIpFragment.FRAGMENT_TAG)
                .commitNow();
        EditText host = activity.findViewById(R.id.et_api_host);
        View save = activity.findViewById(R.id.btn_save);
        assertEquals(ApiHost.apiBaseUrl, host.getText().toString());

        host.setText("http://127.0.0.1:8080");
        PayFixture.idleUntil(() -> save.isShown() && save.getWidth() > 0);
        assertTrue(PayFixture.touch(save));
        assertEquals("http://127.0.0.1:8080", ApiHost.apiBaseUrl);
        assertEquals("http://127.0.0.1:8080", ApiHost.webBaseUrl);
        assertEquals("API 地址已改为 http://127.0.0.1:8080", ShadowToast.getTextOfLatestToast());

        host.setText("");
        assertTrue(PayFixture.touch(save));
        assertEquals("https://s0.notes-api.example", ApiHost.apiBaseUrl);
    }
}
