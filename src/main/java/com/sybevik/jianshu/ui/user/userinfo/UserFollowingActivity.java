/*
 * Hosts a list of either the accounts a user follows or that user's followers, chosen by a boolean
 * extra. onCreate reads the user id and flag from the intent, builds the matching API URL, title
 * and type code, and setupFragment hands them to a UserFollowingFragment through its arguments. It
 * also wires a custom back button in the toolbar.
 */
package com.sybevik.jianshu.ui.user.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.ui.user.userinfo.fragment.UserFollowingFragment;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 关注与粉丝 页面
 */
public class UserFollowingActivity extends BaseJianShuActivity {

    private int type;
    private String requestUrl;
    private String title;
    private String userId;
    private boolean isFollowing;

    /**
     * isFollowing true opens the following list, false the followers list.
     */
    public static void start(Activity activity, String userId, boolean isFollowing) {
        Intent intent = new Intent(activity, UserFollowingActivity.class);
        intent.putExtra("KEY_ID", userId);
        intent.putExtra("KEY_BOOLEAN", isFollowing);
        activity.startActivity(intent);
    }

    private void setupFragment(String host, String title, int type) {
        ViewUtils.setTextOrEmpty(title, (TextView) findViewById(R.id.toolbar_tv));
        findViewById(R.id.iv_nav).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                UserFollowingActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ((Toolbar) findViewById(R.id.toolbar)).setNavigationIcon(null);

        // The fragment receives the title, URL, user id and type under KEY_NAME, KEY_DATA, KEY_ID
        // and KEY_TYPE; replace swaps out any fragment already in the container.
        Fragment fragment = new UserFollowingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_NAME", title);
        bundle.putString("KEY_DATA", host);
        bundle.putString("KEY_ID", userId);
        bundle.putInt("KEY_TYPE", type);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(com.obrovan.haruki.R.id.fragment_replace, fragment, UserFollowingActivity.class.getSimpleName()).commit();
    }

    private void getDataFromIntent() {
        userId = getIntent().getStringExtra("KEY_ID");
        // Defaults to the followers list when the extra is absent.
        isFollowing = getIntent().getBooleanExtra("KEY_BOOLEAN", false);
        if (userId == null) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.obrovan.haruki.R.layout.activity_follow);

        getDataFromIntent();

        // Type 0 pairs with the following URL and title, type 1 with the followers ones; both URLs
        // end with ? ahead of any query string.
        if (isFollowing) {
            requestUrl = ApiHost.apiBaseUrl + "/v1/users/" + userId + "/following?";
            title = "关注";
            type = 0;
        } else {
            requestUrl = ApiHost.apiBaseUrl + "/v1/users/" + userId + "/followers?";
            title = "粉丝";
            type = 1;
        }

        setupFragment(requestUrl, title, type);
    }
}
