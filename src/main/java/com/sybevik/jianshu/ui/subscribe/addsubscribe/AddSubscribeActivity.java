/*
 * Hosts the add-subscription screen: it puts a DefaultFragment, made outside the follow tab, into
 * the shared container layout, wires a SubscribePresenter to it, and keeps the activity's theme in
 * step with theme-change events. The theme observer is registered in onCreate and removed in
 * onDestroy, so the registration lasts only as long as the activity.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.base.BaseActivity3;
import com.sybevik.jianshu.support.observer.EventBasket;
import com.sybevik.jianshu.support.observer.events_observer.ThemeChangeObserver;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.presenter.SubscribePresenter;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.fragment.DefaultFragment;
import com.obrovan.haruki.R;
import jianshu.foundation.util.ThemeConstants;

public class AddSubscribeActivity extends BaseActivity3 {

    /**
     * Forwards each theme change to onSwitchTheme; it is added to and removed from EventBasket in
     * step with the activity's lifetime.
     */
    private ThemeChangeObserver themeObserver = new ThemeChangeObserver(new ThemeChangeObserver.OnThemeChangedListener() {
        @Override
        public void onThemeChange(ThemeConstants.ThemeEnum theme) {
            onSwitchTheme(theme);
        }
    });

    /**
     * No extras are sent, so the fragment is always made with isInFollowTab false and shows a back
     * arrow.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AddSubscribeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // On recreation the fragment manager restores the old fragment in the container; removing
        // it first keeps the fresh one added below from stacking on top of it.
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
        DefaultFragment fragment = DefaultFragment.newInstance(false);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "DefaultFragment").commit();
        new SubscribePresenter(fragment);
        EventBasket.getInstance().register(themeObserver);
    }

    @Override
    protected void onDestroy() {
        EventBasket.getInstance().unregister(themeObserver);
        super.onDestroy();
    }
}
