/*
 * Shows the items one user follows as a set of tabs. start puts a user id and an index into the
 * intent, onCreate reads the id and builds the views, and setupViewPager gives the id to a
 * FollowedPagerAdapter whose pages back the tabs. onSwitchTheme recolors the title bar, divider,
 * tabs and pager from theme attributes whenever the theme changes. Results from screens opened by
 * the pages come back through onActivityResult, which turns the request code into a page type and
 * passes the returned item to that page's fragment.
 */
package com.sybevik.jianshu.ui.user.userinfo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.ui.user.userinfo.adapter.FollowedPagerAdapter;
import com.sybevik.jianshu.ui.user.usertab.TabTitleHelper;
import com.sybevik.jianshu.ui.user.userinfo.fragment.CommonFollowedFragment;
import com.obrovan.haruki.R;

import java.io.Serializable;

import jianshu.foundation.util.Theme;

public class FollowedCollectionandNoteBookandNovelActivity extends BaseActivity {
    private  TabLayout tabLayout;
    private  ViewPager viewPager;
    private  ImageButton navigationButton;
    private RelativeLayout titleRoot;
    private View divider,separateLine;
    private TextView titleView;
    private long userId;
    private FollowedPagerAdapter pagerAdapter;

    /**
     * Launches the screen for userId and stores index under KEY_INDEX next to the id.
     */
    public static void start(Context from, long userId, int index) {
        Intent intent = new Intent(from, FollowedCollectionandNoteBookandNovelActivity.class);
        intent.putExtra("KEY_USER_ID", userId);
        intent.putExtra("KEY_INDEX", index);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followed_collection_notebook_novel);
        // readUserId must run before initViews, because setupViewPager passes userId to the
        // adapter.
        readUserId();
        initViews();
    }

    private void initViews() {
        navigationButton = (ImageButton) findViewById(com.sybevik.jianshu.R.id.titlebar_navigation);
        titleView=(TextView) findViewById(com.sybevik.jianshu.R.id.titlebar_navigation_title);

        tabLayout = (TabLayout) findViewById(R.id.my_follow_tab);
        titleRoot=(RelativeLayout) findViewById(com.sybevik.jianshu.R.id.title_root);
        viewPager = (ViewPager) findViewById(R.id.my_follow_vp);
        divider=findViewById(R.id.divider);
        separateLine=findViewById(com.sybevik.jianshu.R.id.titlebar_separate_line);
        // The shared title bar's separator line is hidden, and this layout's own divider view is
        // used instead.
        separateLine.setVisibility(View.GONE);

        setupViewPager();

        navigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The title is fixed text followed by whatever TabTitleHelper derives from the launching
        // intent.
        titleView.setText("关注的专题/文集/连载"+TabTitleHelper.getTitleFromIntent(this,getIntent()));
    }



    private void setupViewPager() {
        // The adapter is created once and reused if setupViewPager runs again, but setUserId is
        // still applied on every call.
        if (pagerAdapter == null) {
            pagerAdapter = new FollowedPagerAdapter(getSupportFragmentManager());
        }
        pagerAdapter.setUserId(userId);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter, so the adapter has to be set on the
        // pager first.
        tabLayout.setupWithViewPager(viewPager);
        // This runs after setupWithViewPager so that the indicator adjustment applies to the tabs
        // just built.
        ViewUtils.adjustTabIndicator(tabLayout, ShortcutHelper.dp2px(40.0F));
    }


    private void readUserId() {
        Intent intent = getIntent();
        // A missing extra leaves userId at 0.
        userId = intent.getLongExtra("KEY_USER_ID", 0L);
    }

    @Override
    public void onSwitchTheme(Theme.ThemeMode themeEnum, TypedValue typedValue) {
        super.onSwitchTheme(themeEnum, typedValue);

        Resources.Theme theme=getTheme();

        // Each view is null-checked, so a theme switch that arrives before initViews has assigned
        // the fields skips those views instead of failing.
        if (titleRoot!= null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            titleRoot.setBackgroundResource(typedValue.resourceId);
        }
        if (titleView != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.text_color_1, typedValue, true);
            titleView.setTextColor(getResources().getColor(typedValue.resourceId));
        }
        if (divider != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true);
            divider.setBackgroundResource(typedValue.resourceId);
        }
        if (tabLayout != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.text_color_2, typedValue, true);
            // Unselected tabs use the theme's text_color_2, and the selected tab uses theme_color
            // in every theme mode.
            tabLayout.setTabTextColors(getResources().getColor(typedValue.resourceId), getResources().getColor(com.sybevik.jianshu.R.color.theme_color));
            // typedValue is reused, so each resolveAttribute call must come directly before the
            // resourceId read that depends on it.
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            tabLayout.setBackgroundResource(typedValue.resourceId);
        }



        if (viewPager != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            viewPager.setBackgroundResource(typedValue.resourceId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            Serializable result = data.getSerializableExtra("KEY_DATA");

            int type = 0;
            // A missing KEY_DATA payload leaves nothing to pass to a page, so the result is
            // dropped.
            if(result==null){
                return;
            }

            // map the request code to the page type of the adapter
            switch (requestCode) {
                // Request 2001 maps to page type 1001. Any request code other than 2001 or 2007
                // leaves type at 0, and that value is passed to getFragment as it is.
                case 2001:
                    type = 1001;
                    break;
                case 2007:
                    // Request 2007 depends on the notebook-type extra: BOOK maps to 1003 and NOTE
                    // to 1002, an empty value drops the result, and any other value leaves type at
                    // 0.
                    String resultType = data.getStringExtra("KEY_RESULT_PARAMS_NOTEBOOK_TYPE");
                    if(TextUtils.isEmpty(resultType)){
                        return;
                    }
                    switch (resultType){
                        case "KEY_RESULT_PARAMS_NOTEBOOK_TYPE_BOOK":
                            type = 1003;
                            break;
                        case "KEY_RESULT_PARAMS_NOTEBOOK_TYPE_NOTE":
                            type = 1002;
                            break;
                    }
                    break;
            }

            CommonFollowedFragment fragment = pagerAdapter.getFragment(type);
            // Because of this null check, a type with no fragment from getFragment drops the
            // result silently.
            if (fragment != null) {
                fragment.onItemUpdated(type, result);
            }
        }
    }
}
