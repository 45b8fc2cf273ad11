/*
 * Hosts a FriendCircleFragment in the common container and reuses one that the fragment manager
 * already holds rather than adding a second. On each resume it reads the current theme from
 * EditorSettings. When that theme differs from the one seen at the previous resume, it runs
 * onThemeChanged, which calls the base class and then the inherited themeSwitcher. Type lists
 * reported through OnTypesChangedListener are passed on to the fragment.
 */
package com.sybevik.jianshu.subscribe.friend_circle.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.util.EditorSettings;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ReadModeUtils;
import com.obrovan.haruki.R;

import java.util.List;

public class FriendCircleActivity extends BaseActivity2 implements FriendCirclePresenter.OnTypesChangedListener {

    private FriendCircleFragment fragment;
    private FriendCirclePresenter presenter;

    //当前主题
    private ReadModeUtils.Theme currentTheme = null;

    /**
     * Starts for a result, so the caller gets requestCode back in its own onActivityResult when
     * this screen closes.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FriendCircleActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_common);

        // After a configuration change the fragment manager restores the fragment itself, so
        // looking it up first keeps a second copy from being stacked in R.id.container.
        fragment = (FriendCircleFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = createFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    private FriendCircleFragment createFragment() {
        FriendCircleFragment fragment = FriendCircleFragment.newInstance();
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The timing only feeds the debug log below and has no effect on theme handling.
        long time =  System.currentTimeMillis();
        ReadModeUtils.Theme theme = EditorSettings.getCurrentTheme(this); //获取系统的主题，和上次一样就不变化
        if(LogUtil.isLoggable()) {
            LogUtil.log(this, "getTheme spend " + (System.currentTimeMillis() - time));
        }

        // currentTheme is null on the first resume, so the starting theme never triggers a switch;
        // only a theme changed between two resumes, for example in another screen, does.
        if(currentTheme != null && currentTheme != theme) {  //主题已经改变了
            onThemeChanged(theme);
        }
        currentTheme = theme;
    }

    @Override
    public void onThemeChanged(ReadModeUtils.Theme themeEnum) {
        super.onThemeChanged(themeEnum);
        if(themeSwitcher != null) {
            themeSwitcher.onSwitchTheme(themeEnum);
        }
        presenter = null;
    }

    @Override
    public void onTypesChanged(List<String> ids) {
        // fragment is null only until onCreate assigns it, so an earlier callback is ignored.
        if(fragment != null) {
            fragment.updateTypes(ids);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
