package com.sybevik.jianshu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.ui.home.main.adapter.MainPagerAdapter;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.jshulib.view.CollapsibleView;

import jianshu.foundation.bus.BusinessBus;

/**
 * The main screen: the pages of MainPagerAdapter (home, follow, serial, messages, user) over a bottom
 * tab bar, one tab a page. The home page collapses and expands the tab bar through CollapsibleView.
 */
public class MainActivity extends BaseJianShuActivity implements CollapsibleView {

    private static final String KEY_DATA = "KEY_DATA";

    private ViewPager viewPager;
    private ViewGroup tabBar;
    private AppLaunchHelper launchHelper;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    public static void launch(Context context) {
        start(context);
    }

    /**
     * data is a link handed on from the splash (its KEY_DATA); it is opened over the main screen.
     */
    public static void startWithData(Context context, String data) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(KEY_DATA, data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.vp_main);
        tabBar = (ViewGroup) findViewById(R.id.ll_main_tabs);
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            final int position = i;
            tabBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position, false);
                }
            });
        }
        selectTab(0);
        String data = getIntent().getStringExtra(KEY_DATA);
        if (!TextUtils.isEmpty(data)) {
            UrlRouter.openUrl(this, data);
        }
        launchHelper = new AppLaunchHelper(this);
        launchHelper.runLaunchTasks();
    }

    @Override
    public void onBackPressed() {
        // A full-screen or tiny-window video player takes the back key first.
        if ((Boolean) BusinessBus.post(this, "video/on_backpressed")) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        launchHelper.destroy2();
        super.onDestroy();
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void setExpanded(boolean animation) {
        tabBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setCollapsed(boolean animation) {
        tabBar.setVisibility(View.GONE);
    }

    @Override
    public boolean isShowing() {
        return tabBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void dismiss() {
        setCollapsed(false);
    }
}
