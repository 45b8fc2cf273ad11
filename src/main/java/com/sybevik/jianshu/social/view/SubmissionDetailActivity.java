/*
 * Screen for one collection's submissions. start packs the collection id, title and
 * pending-submission count into the intent, and onCreate reads them back to title the screen and
 * build a CollectionPagerFragment. Any fragment restored into the container is removed before the
 * new one is added. A theme observer is registered on the event bus in onCreate and unregistered
 * in onDestroy.
 */
package com.sybevik.jianshu.social.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.common.observer.ThemeObserver;
import com.sybevik.jianshu.common.event.bus.EventBus;
import com.sybevik.jianshu.util.ReadModeUtils;
import com.obrovan.haruki.R;

public class SubmissionDetailActivity extends BaseActivity2 {

    private ThemeObserver themeListener = new ThemeObserver(new ThemeObserver.ThemeListener() {
        @Override
        public void onThemeChanged(ReadModeUtils.Theme theme) {
            applyTheme(theme);
        }
    });

    /**
     * These extra keys must match the ones read back in onCreate.
     */
    public static void start(Context context, long id, String title, int pendingCount) {
        Intent intent = new Intent(context, SubmissionDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("pendingSubmissionCount", pendingCount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_common);
        // On recreation the restored fragment is removed first, so only one
        // CollectionPagerFragment ends up in the container.
        if (savedInstanceState != null) {
            Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (oldFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(oldFragment).commit();
            }
        }
        // When the extras are missing, id and count both fall back to 0, and the title read above
        // is null.
        long id = getIntent().getLongExtra("id", 0);
        int count = getIntent().getIntExtra("pendingSubmissionCount", 0);
        CollectionPagerFragment fragment = CollectionPagerFragment.newInstance(id, count);
        addFragment(R.id.container, fragment, "CollectionPagerFragment");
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
