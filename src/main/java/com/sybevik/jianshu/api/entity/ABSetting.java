/*
 * Holds a time-boxed home-page switch that decides which home tab to show.
 */
package com.sybevik.jianshu.api.entity;

import java.util.concurrent.TimeUnit;

public class ABSetting {

    public Value homepage_switch;

    public static class Value {
        public long from;
        public long to;
        public String value;
    }

    /**
     * 是否显示订阅界面入口
     * @return true: 显示订阅入口，false：不显示订阅入口
     */
    public boolean showSubscriptionPage() {
        // Bounds are compared in seconds, so from and to must be epoch seconds; e.g. from 100, to
        // 200, now 150 s with value "subscriptions" gives true, and the same check with "discover"
        // gives the other tab.
        long time = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        return homepage_switch.from <= time && time <= homepage_switch.to && "subscriptions".equals(homepage_switch.value);
    }

    public boolean showDiscoverPage() {
        long time = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        return homepage_switch.from <= time && time <= homepage_switch.to && "discover".equals(homepage_switch.value);
    }

}
