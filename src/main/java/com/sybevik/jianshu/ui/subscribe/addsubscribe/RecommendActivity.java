/*
 * Hosts a RecommendFragment for one kind of recommendation, chosen by the int "type" extra. A
 * value of 2 lists collections and 1 lists users; each is paired with a RecommendPresenter given
 * the matching source name. Restore handling and the theme observer's lifetime follow the same
 * pattern as the add-subscription screen.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.base.BaseActivity3;
import com.sybevik.jianshu.support.observer.EventBasket;
import com.sybevik.jianshu.support.observer.events_observer.ThemeChangeObserver;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.presenter.RecommendPresenter;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.fragment.RecommendFragment;
import com.obrovan.haruki.R;
import jianshu.foundation.util.ThemeConstants;

public class RecommendActivity extends BaseActivity3 {
    private ThemeChangeObserver themeObserver = new ThemeChangeObserver(new ThemeChangeObserver.OnThemeChangedListener() {
        @Override
        public void onThemeChange(ThemeConstants.ThemeEnum theme) {
            onSwitchTheme(theme);
        }
    });

    /**
     * type selects the list: 1 for users, 2 for collections; any other value leaves the container
     * empty.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, RecommendActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // On recreation the restored fragment is removed so that only the one added below sits in
        // the container.
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }

        // A missing extra falls back to 1, so the user list is the default. Example: start(ctx, 2)
        // gives the collection title and source array {"collection"}, while 3 matches neither
        // branch and no fragment or presenter is made.
        int type = getIntent().getIntExtra("type", 1);

        RecommendFragment recommendFragment;
        if (type == 2) {
            recommendFragment = RecommendFragment.newInstance(R.string.jianshu_recommend_collection);
            addFragment(recommendFragment);
            new RecommendPresenter(recommendFragment, new String[]{"collection"});
        } else if (type == 1) {
            recommendFragment = RecommendFragment.newInstance(R.string.jianshu_recommend_user);
            addFragment(recommendFragment);
            new RecommendPresenter(recommendFragment, new String[]{"user"});
        }

        // Registered after the fragment is set up and removed in onDestroy.
        EventBasket.getInstance().register(themeObserver);
    }

    /**
     * Both branches add under the same tag and container, so only the type check in onCreate
     * decides which list appears.
     */
    private void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "RecommendFragment").commit();
    }

    @Override
    protected void onDestroy() {
        EventBasket.getInstance().unregister(themeObserver);
        super.onDestroy();
    }
}
