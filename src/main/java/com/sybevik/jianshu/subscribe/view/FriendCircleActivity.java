/*
 * Screen that hosts one CircleFragment, adds a more-menu icon to the title bar and follows theme
 * changes. The more icon lazily builds a CircleMenu whose listener is this activity, so type
 * changes from the menu reach the fragment through onTypesChanged. A right-side title bar click
 * refreshes the fragment. On each resume the theme is read and, if it differs from the one
 * recorded at the last resume, applied, which also drops the cached menu so it is rebuilt.
 */
package com.sybevik.jianshu.subscribe.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.listener.TitlebarClickAdapter;
import com.sybevik.jianshu.util.LogUtils;
import com.sybevik.jianshu.util.PushSettings;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.obrovan.haruki.R;

import java.util.List;

public class FriendCircleActivity extends BaseActivity implements CircleMenu.CircleMenuListener {
    private CircleFragment circleFragment;

    /**
     * Started for a result with the caller's request code.
     */
    public static void launch(Activity activity, int requestCode) {

        Intent i = new Intent(activity, FriendCircleActivity.class);
        activity.startActivityForResult(i, requestCode);
    }

    private CircleMenu circleMenu;
    /**
     * Theme seen at the last resume; null until the first onResume.
     */
    private PushSettings.Theme currentTheme = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_common);


        // An existing fragment in the container is reused, so a fragment the manager already holds
        // is not added a second time.
        circleFragment = (CircleFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (circleFragment == null) {
            circleFragment = createFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, circleFragment)
                    .commit();
        }


        initTitlebar();
    }

    private void initTitlebar() {
        // Without a title bar no menu icon or click listeners are installed.
        if (titlebar != null) {

            final View actionView = titlebar.addIconMenu(R.drawable.zw_icon_more,
                    R.id.menu_more);
            titlebar.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {
                @Override
                public boolean onClick(View view) {
                    return false;
                }

                @Override
                public void onMenuClick(View view, int menuID) {

                    switch (menuID) {
                        case R.id.menu_more:
                            // Created on first click and kept until applyTheme clears it.
                            if (FriendCircleActivity.this.circleMenu == null) {
                                circleMenu = new CircleMenu(FriendCircleActivity.this);
                                circleMenu.setListener(FriendCircleActivity.this);
                            }
                            // Shown anchored to the more icon.
                            circleMenu.show(actionView);
                            break;
                        default:
                            break;
                    }
                }
            });


            // Clicks on the title bar's root view go to CircleTitlebarClickListener, whose right
            // click refreshes the fragment.
            if (titlebar.rootView != null) {
                titlebar.rootView.setOnClickListener(new CircleTitlebarClickListener());
            }
        }
    }

    private CircleFragment createFragment() {
        return CircleFragment.newInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Times the theme lookup; the duration is logged only when LogUtils reports debug mode.
        long nowTime = System.currentTimeMillis();
        PushSettings.Theme theme = PushSettings.getTheme(FriendCircleActivity.this);
        if (LogUtils.isDebug()) {
            LogUtils.info(this, "getTheme spend " + (System.currentTimeMillis() - nowTime));
        }

        // The first resume only records the theme; later ones apply it only on a change, e.g.
        // first resume stores theme A without applying it, and a later resume reading B applies B.
        if (this.currentTheme != null && this.currentTheme != theme) {
            applyTheme(theme);
        }
        this.currentTheme = theme;
    }

    @Override
    public void applyTheme(PushSettings.Theme themeEnum) {
        super.applyTheme(themeEnum);
        if (titlebar != null) {
            titlebar.onSwitchTheme(themeEnum);
        }
        // Dropping the cached menu makes the next more-icon click build a new one after the theme
        // change.
        circleMenu = null;
    }

    @Override
    public void onTypesChanged(List<String> newTypes) {
        if (circleFragment != null) {
            circleFragment.updateTypes(newTypes);
        }
    }

    /**
     * Only the right click acts, refreshing the fragment; title and left clicks are ignored.
     */
    private class CircleTitlebarClickListener extends TitlebarClickAdapter {

        @Override
        public void onTitleClick(View v) {
        }

        @Override
        public void onLeftClick(View v) {

        }

        @Override
        public void onRightClick(View v) {
            if (circleFragment != null) {
                circleFragment.refresh();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
