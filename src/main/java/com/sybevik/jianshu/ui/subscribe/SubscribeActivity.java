/*
 * Shows one SubscribeMainFragment chosen by the name in the KEY_NAME extra. onCreate reads the
 * extra, sets the layout, then builds the fragment; on destroy a FollowListRefreshEvent is posted
 * on the app EventBus.
 */
package com.sybevik.jianshu.ui.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.ui.subscribe.friendcircle.friendcirclev2.FriendCircleV2Fragment;
import com.sybevik.jianshu.ui.subscribe.main.fragment.SubscribeMainFragment;
import com.obrovan.haruki.R;

import jianshu.foundation.event.EventBus;

public class SubscribeActivity extends BaseJianShuActivity implements SubscribeMainFragment.SubscribeHost {
    private String subscribeName;

    /**
     * A null or empty name falls back to subscriptions in initMainFragment.
     */
    public static void start(Activity activity, String subscribeName) {
        Intent intent = new Intent(activity, SubscribeActivity.class);
        intent.putExtra("KEY_NAME", subscribeName);
        activity.startActivity(intent);
    }

    private void initMainFragment() {
        try {
            // After recreation the fragment manager may have restored a fragment into the
            // container; removing it leaves only the fresh one.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.subscribe_fragment);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }

            if (TextUtils.isEmpty(subscribeName)) {
                subscribeName = "subscriptions";
            }

            // Login state is read once, when the fragment is built.
            SubscribeMainFragment subscribeFragment = SubscribeMainFragment.newInstance(LoginChecker.isLoggedIn(), subscribeName);

            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws once
            // state is saved.
            getSupportFragmentManager().beginTransaction().add(R.id.subscribe_fragment, subscribeFragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            subscribeName = getIntent().getStringExtra("KEY_NAME");
        }
        // The layout must be set before initMainFragment so the subscribe_fragment container
        // exists.
        setContentView(R.layout.activity_subscribe);

        initMainFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().post(new FriendCircleV2Fragment.FollowListRefreshEvent());
    }

    /**
     * Required by SubscribeHost; this screen ignores the flag.
     */
    @Override
    public void setSubscribeEnabled(boolean enable) {
    }
}
