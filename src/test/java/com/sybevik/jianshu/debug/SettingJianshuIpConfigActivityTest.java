package com.sybevik.jianshu.debug;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.sybevik.jianshu.core.http.endpoint.ApiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingJianshuIpConfigActivityTest {

    @Test
    public void opensWithTheHostSettingShowingTheCurrentApiHost() {
        SettingJianshuIpConfigActivity activity =
                Robolectric.buildActivity(SettingJianshuIpConfigActivity.class).setup().get();
        EditText host = activity.findViewById(R.id.et_api_host);
        assertEquals(ApiHost.apiBaseUrl, host.getText().toString());
    }
}
