/*
 * Screen for adding subscriptions. start passes the value from JSMainApplication.getSecret() as an
 * extra. onCreate shows a DefaultFragment wired to a DefaultPresenter and follows theme changes
 * through the event bus, with the observer released in onDestroy.
 */
package com.sybevik.jianshu.subscribe.add_subscribe.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.common.observer.ThemeObserver;
import com.sybevik.jianshu.common.event.bus.EventBus;
import com.sybevik.jianshu.subscribe.add_subscribe.presenter.DefaultPresenter;
import com.sybevik.jianshu.util.ReadModeUtils;
import com.obrovan.haruki.R;

public class AddSubscribeActivity extends BaseActivity2 {
    private ThemeObserver themeListener = new ThemeObserver(new ThemeObserver.ThemeListener() {
        @Override
        public void onThemeChanged(ReadModeUtils.Theme theme) {
            applyTheme(theme);
        }
    });

    public static void start(Context context) {
        Intent intent = new Intent(context, AddSubscribeActivity.class);
        String secret = JSMainApplication.getSecret();
        intent.putExtra("secret", secret);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This calls setContentView directly, and no title is set here.
        setContentView(R.layout.activity_common);
        // After recreation the restored fragment is removed, so the DefaultFragment added below is
        // the only one in the container.
        if (savedInstanceState != null) {
            Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (oldFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(oldFragment).commit();
            }
        }
        DefaultFragment defaultFragment = DefaultFragment.newInstance(false);
        // The fragment is committed before its presenter is built, and the presenter reference is
        // not stored.
        getSupportFragmentManager().beginTransaction().add(R.id.container, defaultFragment, "DefaultFragment").commit();
        new DefaultPresenter(defaultFragment);
        // This class does not override applyTheme, so theme changes go to the base class
        // implementation.
        EventBus.getInstance().register(themeListener);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(themeListener);
        super.onDestroy();
    }
}
