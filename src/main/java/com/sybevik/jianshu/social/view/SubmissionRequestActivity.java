/*
 * Screen listing submission requests in a SubmissionRequestFragment wired to a
 * SubmissionRequestPresenter. It follows theme changes through the event bus and reports a result
 * code to the caller each time it finishes.
 */
package com.sybevik.jianshu.social.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.common.observer.ThemeObserver;
import com.sybevik.jianshu.common.event.bus.EventBus;
import com.sybevik.jianshu.social.presenter.SubmissionRequestPresenter;
import com.sybevik.jianshu.util.RequestCodes;
import com.sybevik.jianshu.util.ReadModeUtils;
import com.obrovan.haruki.R;

public class SubmissionRequestActivity extends BaseActivity2 {
    private ThemeObserver themeListener = new ThemeObserver(new ThemeObserver.ThemeListener() {
        @Override
        public void onThemeChanged(ReadModeUtils.Theme theme) {
            applyTheme(theme);
        }
    });

    public static void start(Context context) {
        Intent intent = new Intent(context, SubmissionRequestActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(getString(R.string.tou_gao_qing_qiu));
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_common);
        // After recreation the restored fragment is removed, so the new request list is not added
        // on top of it.
        if (savedInstanceState != null) {
            Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (oldFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(oldFragment).commit();
            }
        }
        SubmissionRequestFragment requestListFragment = SubmissionRequestFragment.newInstance();
        // The presenter is built only for its constructor, and its reference is not stored.
        new SubmissionRequestPresenter(requestListFragment);
        addFragment(R.id.container, requestListFragment, "SubmissionRequestListFragment");
        EventBus.getInstance().register(themeListener);
    }

    @Override
    public void finish() {
        // The result is set inside finish, not on a particular action. A caller that started this
        // screen for a result therefore gets codes[1] however the screen is closed, including by
        // back.
        setResult(RequestCodes.codes[1]);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // This unregisters the observer registered in onCreate, so the bus does not keep calling
        // into a destroyed activity.
        EventBus.getInstance().unregister(themeListener);
        super.onDestroy();
    }

    @Override
    public void applyTheme(ReadModeUtils.Theme themeEnum) {
        super.applyTheme(themeEnum);
        if (themeSwitcher != null) {
            themeSwitcher.onSwitchTheme(themeEnum);
        }
    }
}
