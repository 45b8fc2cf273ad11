/*
 * Shows a user's collections in a tabbed pager. start() puts the UserRB in the intent under
 * "KEY_ID" and logs a page-view event. onCreate reads the user back, finishing if it is absent,
 * then initView sets up the toolbar, a ViewPager fed by UserCollectionPagerAdapter keyed by the
 * user id, and the tabs. The toolbar add button opens collection creation with request code 4353.
 * Returned results are either broadcast as EmptyEventB or forwarded to the first page's fragment.
 */
package com.sybevik.jianshu.ui.user.collection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.user.collection.adapters.UserCollectionPagerAdapter;
import com.sybevik.jianshu.ui.user.usertab.TabTitleHelper;
import com.google.android.material.tabs.TabLayout;
import com.obrovan.jshulib.rxbus.events.EmptyEventB;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.event.EventBus;

public class UserCollectionsActivity extends BaseJianShuActivity implements View.OnClickListener {

    private UserRB user;
    private UserCollectionPagerAdapter pagerAdapter;

    /**
     * The caller passes the full UserRB, and it travels as a serializable extra.
     */
    public static void start(Activity context, UserRB user) {
        Intent intent = new Intent(context, UserCollectionsActivity.class);
        intent.putExtra("KEY_ID", user);
        context.startActivity(intent);

        EventTracker.trackEventWithParam(context,"view_collection_page","我的");
    }

    private void getDataFromIntent() {
        user = (UserRB) getIntent().getSerializableExtra("KEY_ID");
        // finish() does not stop onCreate from continuing, so initView repeats the null check to
        // avoid touching a missing user.
        if (null == user) {
            finish();
        }
    }

    @Override
    protected void initView() {
        if (null == user) {
            return;
        }
        mViewBuilder.setUnusedAttr(R.id.root);
        mViewBuilder.setCommonBgBackground();
        mViewBuilder.build();
        mViewBuilder.setUnusedAttr(R.id.view_line);
        mViewBuilder.setDefaultBackground();
        mViewBuilder.build();
        ViewPager viewPager = (ViewPager) findViewById(com.obrovan.haruki.R.id.viewpager);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(2);
        TabLayout tabLayout = (TabLayout) findViewById(com.obrovan.haruki.R.id.tab_layout);
        pagerAdapter = new UserCollectionPagerAdapter(String.valueOf(user.id), getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        mViewBuilder.setUnusedAttr(R.id.toolbar);
        mViewBuilder.setCommonBgBackground();
        Toolbar toolbar = (Toolbar) mViewBuilder.build();
        tabLayout.setupWithViewPager(viewPager);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        ImageView ivBack = (ImageView) findViewById(R.id.iv_nav);
        ivBack.setImageResource(R.drawable.zw_icon_back);
        TextView tvTitle = (TextView) findViewById(R.id.toolbar_tv);
        // The title is the collections label followed by TabTitleHelper's text for the user's
        // editable-collection count.
        String title = getString(com.obrovan.haruki.R.string.zhuan_ti) + TabTitleHelper.getTitleForCount(this,user.editable_collections_count);
        tvTitle.setText(title);
        ivBack.setOnClickListener(this);
        findViewById(R.id.toolbar_add).setOnClickListener(this);

        setFirstTabMargin(tabLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled or other results are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // 4353 is the request code onClick passes to CreateCollectionActivity.start. A
                    // successful create is broadcast so listeners can refresh.
                    case 4353:
                        EventBus.getInstance().post(new EmptyEventB());
                        break;

                    case 109:
                        // Request codes 109 and 10 are handed on to the fragment at page 0, if the
                        // adapter has one.
                        if (pagerAdapter != null && pagerAdapter.getItem(0) != null) {
                            pagerAdapter.getItem(0).onActivityResult(requestCode, resultCode, data);
                        }
                        break;
                    case 10:
                        if (pagerAdapter != null && pagerAdapter.getItem(0) != null) {
                            pagerAdapter.getItem(0).onActivityResult(requestCode, resultCode, data);
                        }
                        break;
                }
                break;

        }

    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_nav) {
            finish();
        } else if (id == R.id.toolbar_add) {
            CreateCollectionActivity.start(this, 4353);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.obrovan.haruki.R.layout.activity_managed_by_user);
        getDataFromIntent();
        initView();
    }

    /**
     * Only the tab at index 0 gets a 50dp right margin. Child 0 of the TabLayout is the strip that
     * holds the tab views. This runs after setupWithViewPager so the tabs exist; with zero tabs it
     * does nothing.
     */
    private void setFirstTabMargin(TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (i == 0) {
                View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
                p.setMargins(0, 0, DeviceUiUtils.dpToPx(50), 0);

                tab.requestLayout();
            }
        }
    }

}
