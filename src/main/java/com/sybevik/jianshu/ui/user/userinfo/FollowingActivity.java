/*
 * Shows one user's following or follower list. start puts the user id and a mode flag in the
 * intent, and onCreate picks the endpoint URL, title and list type from the flag. showFragment
 * then sets the title bar and places a FollowingFragment, configured through its arguments, into
 * the fragment_replace container.
 */
package com.sybevik.jianshu.ui.user.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.core.http.api.ApiEndpoints;
import com.sybevik.jianshu.ui.user.userinfo.fragment.FollowingFragment;
import com.obrovan.haruki.R;

public class FollowingActivity extends BaseActivity {
    private boolean isFollowerMode;
    private String userId, title, requestUrl;
    private int listType;

    public static void start(Activity from, String userId, boolean isFollower) {
        Intent intent = new Intent(from, FollowingActivity.class);
        intent.putExtra("KEY_ID", userId);
        intent.putExtra("KEY_BOOLEAN", isFollower);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.layout_fragment_replace);

        readIntentExtras();

        // A true flag selects the /following endpoint titled 关注 with list type 0. A false or
        // missing flag selects /followers with list type 1.
        if (isFollowerMode) {
            requestUrl = ApiEndpoints.BASE_URL + "/v1/users/" + userId + "/following?";
            title = "关注";
            listType = 0;
        } else {
            requestUrl = ApiEndpoints.BASE_URL + "/v1/users/" + userId + "/followers?";
            title = "粉丝";
            listType = 1;
        }

        showFragment(requestUrl, title, listType);
    }

    private void showFragment(String requestUrl, String title, int listType) {
        titlebarFragment.setTitle(title);

        FollowingFragment followingFragment = new FollowingFragment();
        Bundle bundle = new Bundle();
        // Title, URL and list type go to the fragment as arguments under these keys.
        bundle.putString("KEY_NAME", title);
        bundle.putString("KEY_DATA", requestUrl);
        bundle.putInt("KEY_TYPE", listType);
        followingFragment.setArguments(bundle);

        // replace removes any fragment already in the container, and the new fragment is tagged
        // with this activity's simple name.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_replace,followingFragment,FollowingActivity.class.getSimpleName())
                .commit();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("KEY_ID");
        // A missing boolean extra counts as false.
        isFollowerMode = intent.getBooleanExtra("KEY_BOOLEAN", false);

        if (userId == null) {
            finish();
        }
    }

}
