/*
 * Screen that lists pending submissions in a SubmissionDetailFragment wired to a
 * SubmissionDetailPresenter, and follows app theme changes through the event bus. onCreate always
 * builds a new fragment, after removing any fragment the system restored into the container. The
 * theme observer registered in onCreate is unregistered in onDestroy.
 */
package com.sybevik.jianshu.social.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.common.observer.ThemeObserver;
import com.sybevik.jianshu.common.event.bus.EventBus;
import com.sybevik.jianshu.social.presenter.SubmissionDetailPresenter;
import com.sybevik.jianshu.util.ReadModeUtils;
import com.obrovan.haruki.R;

public class AllPendingSubmissionActivity extends BaseActivity2 {

    private ThemeObserver themeListener = new ThemeObserver(new ThemeObserver.ThemeListener() {
        @Override
        public void onThemeChanged(ReadModeUtils.Theme theme) {
            applyTheme(theme);
        }
    });

    public static void start(Context context) {
        Intent intent = new Intent(context, AllPendingSubmissionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.all_pending_submission);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_common);
        // After recreation the restored fragment is removed, so the new one added below does not
        // sit on top of it in the same container.
        if (savedInstanceState != null) {
            Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (oldFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(oldFragment).commit();
            }
        }
        SubmissionDetailFragment fragment = SubmissionDetailFragment.newInstance();
        // The presenter is built only for its constructor, and its reference is not kept here. The
        // arguments 0 and 4 are passed as they stand.
        new SubmissionDetailPresenter(fragment, 0, 4);
        addFragment(R.id.container, fragment, "SubmissionDetailFragment");
        EventBus.getInstance().register(themeListener);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(themeListener);
        super.onDestroy();
    }

    @Override
    public void applyTheme(ReadModeUtils.Theme themeEnum) {
        super.applyTheme(themeEnum);
        // When themeSwitcher is null, only the base class theme is applied.
        if (themeSwitcher != null) {
            themeSwitcher.onSwitchTheme(themeEnum);
        }
    }
}
