/*
 * Holds a home-page A/B switch; each check tests whether the current time falls inside the
 * switch's from–to window and whether its value names that page.
 */
package com.sybevik.jianshu.entity;

import java.util.concurrent.TimeUnit;

public class ABSetting {
    public Value homepage_switch;

    public static class Value {
        public long from;
        public String value;
        public long to;
    }


    public boolean showSubscriptionPage() {
        // Times are compared in epoch seconds, inclusive at both ends; for example, from 100 and
        // to 200 with now 200 counts as inside. A null homepage_switch throws.
        long now=TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        return homepage_switch.from<=now&&now<=homepage_switch.to
                &&"subscriptions".equals(homepage_switch.value);
    }

    public boolean showDiscoverPage(){
        long now=TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        return homepage_switch.from<=now&&now<=homepage_switch.to
                &&"discover".equals(homepage_switch.value);
    }
}
