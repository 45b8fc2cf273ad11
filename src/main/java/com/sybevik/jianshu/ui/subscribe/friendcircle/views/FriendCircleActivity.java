/*
 * Hosts the friend-circle screen in a single container and swaps between the friend-circle
 * fragment and a recommendation fragment when a CodeHolder event arrives on the event bus. The
 * subscription is made in onCreate and dropped in onDestroy. onResume reapplies the theme when it
 * changed while the screen was away.
 */
package com.sybevik.jianshu.ui.subscribe.friendcircle.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.fragment.RecommendFragmentV2;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.presenters.RecommendFeedPresenter;
import com.sybevik.jianshu.ui.subscribe.friendcircle.friendcirclev2.FriendCircleV2Fragment;
import com.obrovan.jshulib.rxbus.events.CodeHolder;

import io.reactivex.disposables.Disposable;

import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;
import jianshu.foundation.util.LogUtil;

public class FriendCircleActivity extends BaseJianShuActivity {
    private Disposable eventSubscription;

    private FriendCircleV2Fragment friendCircleFragment;

    private ThemeManager.THEME currentTheme = null;

    /**
     * result is passed through as the request code that the caller's onActivityResult will
     * receive.
     */
    public static void launchForResult(Activity activity, int result) {
        activity.startActivityForResult(new Intent(activity, FriendCircleActivity.class), result);
    }

    private void showFriendCircleFragment() {
        // clear
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Drops whatever fragment sits in the container first, so repeated switches never stack
        // fragments.
        if (null != fragment) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        friendCircleFragment = FriendCircleV2Fragment.newInstance();
        // commitAllowingStateLoss lets the switch run even after state has been saved, at the cost
        // that the change may be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().add(R.id.container, friendCircleFragment).commitAllowingStateLoss();
    }

    private void showRecommendFragment() {
        // clear
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (null != fragment) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        RecommendFragmentV2 recommendFragment = RecommendFragmentV2.newInstance() ;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, recommendFragment).commitAllowingStateLoss();
        // The presenter receives the new fragment and a one-entry type array; it is not kept in a
        // field.
        new RecommendFeedPresenter(recommendFragment, new String[]{
                "user",
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(com.obrovan.haruki.R.layout.activity_common);
        showFriendCircleFragment();

        eventSubscription = EventBus.getInstance().subscribeByType(CodeHolder.class, new SafeConsumer<CodeHolder>() {
            @Override
            public void consume(CodeHolder eventObj) {
                // Code 1 shows recommendations and code 2 the friend circle; any other code is
                // ignored.
                if (eventObj.code == 1) {
                    showRecommendFragment();
                } else if (eventObj.code == 2) {
                    showFriendCircleFragment();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unsubscribe(eventSubscription);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The time spent reading the theme is logged only in debuggable builds.
        long startTime = System.currentTimeMillis();
        ThemeManager.THEME theme = ThemeManager.getTheme();
        if (LogUtil.isDebuggable()) {
            LogUtil.logFor(this, "getTheme spend " + (System.currentTimeMillis() - startTime));
        }
        // Skipped on the first resume, when no theme has been recorded yet; afterwards the theme
        // is reapplied only if it differs from the one seen on the previous resume.
        if (currentTheme != null && currentTheme != theme) {
            onSwitchTheme(theme, mActivityGlobalTypedValue);
        }
        currentTheme = theme;
    }
}
