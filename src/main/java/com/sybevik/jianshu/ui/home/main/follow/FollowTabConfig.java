/*
 * Process-wide singleton that holds the follow-tab titles and maps numeric filter codes to
 * subscription endpoints. loadTabOrder must run before the titles are used; the follow fragment
 * calls it on attach. Each call replaces the title list with a fresh copy of the default resource
 * array.
 */
package com.sybevik.jianshu.ui.home.main.follow;

import android.content.Context;

import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FollowTabConfig {

    private List<String> tabTitles;
    private String[] defaultTabOrder;

    /**
     * The holder class delays creating the instance until getInstance first runs, and JVM class
     * initialisation makes that creation happen exactly once.
     */
    private static class SingletonHolder {
        private static final FollowTabConfig INSTANCE = new FollowTabConfig();
    }

    public static FollowTabConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void loadTabOrder(Context context) {
        defaultTabOrder = context.getResources().getStringArray(R.array.default_follow_tab_view_order);
        tabTitles = new ArrayList<>();
        Collections.addAll(tabTitles, defaultTabOrder);
    }

    public boolean isAllFilter(int filer) {
        return filer == 1;
    }

    public static String getSubscriptionUrl(int filer) {
        // Codes 1 to 5 select all subscriptions, collections, notebooks, users or push-enabled
        // only; for example, 3 gives the base URL with the notebook type filter. Any other code
        // returns an empty string.
        if (filer == 1) {
            return ApiHost.apiBaseUrl + "/v3/subscriptions?";
        } else if (filer == 2) {
            return ApiHost.apiBaseUrl + "/v3/subscriptions?types[]=collection";
        } else if (filer == 3) {
            return ApiHost.apiBaseUrl + "/v3/subscriptions?types[]=notebook";
        } else if (filer == 4) {
            return ApiHost.apiBaseUrl + "/v3/subscriptions?types[]=user";
        } else if (filer == 5) {
            return ApiHost.apiBaseUrl + "/v3/subscriptions?only_push_enabled=true";
        }
        return "";
    }

}
