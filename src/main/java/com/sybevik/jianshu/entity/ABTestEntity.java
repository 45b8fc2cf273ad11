/*
 * showSubscriptionPage converts the current time to seconds and checks the window inclusively:
 * from=100, to=200, now=150 and value "subscriptions" gives true; a null homepage_switch throws.
 */
package com.sybevik.jianshu.entity;

import java.util.concurrent.TimeUnit;

public class ABTestEntity {

    public Value homepage_switch;

    public boolean showSubscriptionPage()
    {
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        return homepage_switch.from <= now && now <= homepage_switch.to
            && "subscriptions".equals(homepage_switch.value);
    }

    public static class Value
    {
        public long from;
        public long to;
        public String value;
    }
}
