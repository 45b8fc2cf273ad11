package com.sybevik.jianshu.ui.home.main.follow;

import static org.junit.Assert.assertEquals;

import com.sybevik.jianshu.core.http.endpoint.ApiHost;

import org.junit.After;
import org.junit.Test;

public class FollowTabConfigTest {

    private final String host = ApiHost.apiBaseUrl;

    @After
    public void restoreHost() {
        ApiHost.apiBaseUrl = host;
    }

    @Test
    public void subscriptionFiltersQueryTheCurrentApiHost() {
        ApiHost.apiBaseUrl = "http://127.0.0.1:8080";
        assertEquals("http://127.0.0.1:8080/v3/subscriptions?", FollowTabConfig.getSubscriptionUrl(1));
        assertEquals("http://127.0.0.1:8080/v3/subscriptions?types[]=collection", FollowTabConfig.getSubscriptionUrl(2));
        assertEquals("http://127.0.0.1:8080/v3/subscriptions?types[]=notebook", FollowTabConfig.getSubscriptionUrl(3));
        assertEquals("http://127.0.0.1:8080/v3/subscriptions?types[]=user", FollowTabConfig.getSubscriptionUrl(4));
        assertEquals("http://127.0.0.1:8080/v3/subscriptions?only_push_enabled=true", FollowTabConfig.getSubscriptionUrl(5));
        assertEquals("", FollowTabConfig.getSubscriptionUrl(0));
        assertEquals("", FollowTabConfig.getSubscriptionUrl(6));
    }
}
