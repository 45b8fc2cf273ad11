package com.sybevik.jianshu.core.http.endpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class ApiHostTest {

    @After
    public void tearDown() {
        ApiHost.setCustomHost(null);
    }

    @Test
    public void customHostPointsEveryServiceAtItAndOutlivesEnvironmentSwitches() {
        ApiHost.setCustomHost("http://127.0.0.1:8123");
        ApiHost.switchEnvironment(3);
        ApiHost.switchBrssEnvironment(0);
        ApiHost.switchAdEnvironment(0);

        assertEquals("http://127.0.0.1:8123", ApiHost.apiBaseUrl);
        assertEquals("http://127.0.0.1:8123", ApiHost.webBaseUrl);
        assertEquals("http://127.0.0.1:8123", ApiHost.trackBaseUrl);
        assertEquals("http://127.0.0.1:8123", ApiHost.adBaseUrl);
        assertEquals("http://127.0.0.1:8123/", ApiHost.brssBaseUrl);
        assertEquals(ApiHost.BASE_URL, ApiHost.API_BASE_URL);
        assertEquals("http://127.0.0.1:8123", ApiHost.API_BASE_URL);
        assertEquals("http://127.0.0.1:8123", ApiHost.WEB_BASE_URL);
        assertFalse(ApiHost.isSgEnvironment());
    }

    @Test
    public void environmentsSwitchHostsAndClearingTheCustomHostRestoresTheDefault() {
        ApiHost.switchEnvironment(3);
        assertTrue(ApiHost.isSgEnvironment());
        String web = ApiHost.webBaseUrl;
        ApiHost.switchEnvironment(4);
        assertEquals(web, ApiHost.webBaseUrl);
        ApiHost.switchEnvironment(9);
        assertEquals("https://api.notes-dev.example", ApiHost.apiBaseUrl);

        ApiHost.setCustomHost("http://127.0.0.1:1");
        ApiHost.setCustomHost(null);
        assertEquals("https://s0.notes-api.example", ApiHost.apiBaseUrl);
        assertEquals("https://brssp-js.ibreader.com/", ApiHost.brssBaseUrl);
    }
}
