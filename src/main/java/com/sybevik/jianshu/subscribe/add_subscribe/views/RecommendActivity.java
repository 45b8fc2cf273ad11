/*
 * Screen showing one kind of recommendation. start passes a type extra, and onCreate uses it to
 * choose both the fragment's title and the presenter's source filter: 2 for collections, 1 for
 * users. The fragment is added first and then given a RecommendPresenter. The theme observer stays
 * registered from onCreate until onDestroy.
 */
package com.sybevik.jianshu.subscribe.add_subscribe.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.common.observer.ThemeObserver;
import com.sybevik.jianshu.common.event.bus.EventBus;
import com.sybevik.jianshu.subscribe.add_subscribe.presenter.RecommendPresenter;
import com.sybevik.jianshu.util.ReadModeUtils;
import com.obrovan.haruki.R;

public class RecommendActivity extends BaseActivity2 {

    private ThemeObserver themeListener = new ThemeObserver(new ThemeObserver.ThemeListener() {
        @Override
        public void onThemeChanged(ReadModeUtils.Theme theme) {
            applyTheme(theme);
        }
    });

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, RecommendActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // After recreation the restored fragment is removed, so the new one is not stacked on top
        // of it.
        if (savedInstanceState != null) {
            Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (oldFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(oldFragment).commit();
            }
        }
        RecommendFragment recommendFragment;
        // 1 = recommended users, 2 = recommended collections
        int type = getIntent().getIntExtra("type", 1);
        // A missing extra defaults to 1, which shows users. Any value other than 1 or 2 adds no
        // fragment and leaves the container empty.
        if (type == 2) {
            recommendFragment = RecommendFragment.newInstance(R.string.jianshu_recommend_collection);
            showFragment(recommendFragment);
            new RecommendPresenter(recommendFragment, new String[]{"collection"});
        } else if (type == 1) {
            recommendFragment = RecommendFragment.newInstance(R.string.jianshu_recommend_user);
            showFragment(recommendFragment);
            new RecommendPresenter(recommendFragment, new String[]{"user"});
        }
        EventBus.getInstance().register(themeListener);
    }

    /**
     * Every fragment added here uses the same tag, RecommendFragment.
     */
    private void showFragment(Fragment f){
        getSupportFragmentManager().beginTransaction().add(R.id.container, f, "RecommendFragment").commit();
    }

    @Override
    protected void onDestroy() {
        // This unregisters the observer from onCreate, so theme events stop reaching this activity
        // after it is destroyed.
        EventBus.getInstance().unregister(themeListener);
        super.onDestroy();
    }
}
