/*
 * Shows the user's browsing history as two tabbed pages in a ViewPager: a HistoryFragment of type
 * 0 under the today title and one of type 1 under the early title. initView builds both fragments
 * and hands them to HistoryPagerAdapter. The adapter's instantiateItem then writes back whichever
 * instance the FragmentManager returns, so the two fields refer to the fragments actually
 * attached. The clear-all button adds up both fragments' loaded counts and shows a toast when the
 * sum is zero; otherwise it asks for confirmation, and once the server call succeeds both
 * fragments are emptied.
 */
package com.sybevik.jianshu.ui.user.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.TabSpacingUtil;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.error.Error;
import com.sybevik.jianshu.core.http.models.BaseResponseModel;
import com.google.android.material.tabs.TabLayout;
import com.obrovan.haruki.R;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class HistoryActivity extends BaseJianShuActivity implements View.OnClickListener {

    /**
     * Created in initView and replaced in HistoryPagerAdapter.instantiateItem; null only before
     * initView has run.
     */
    private HistoryFragment earlyFragment;
    private HistoryFragment todayFragment;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Needs only a Context; no extras are passed because each page reads its type from its own
     * fragment arguments.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initView();
    }

    /**
     * 初始化View
     */
    @Override
    protected void initView() {
        // The base initView runs first, presumably setting up mViewBuilder, which the styling
        // calls below use.
        super.initView();
        viewPager = findViewById(R.id.history_viewpager);
        tabLayout = findViewById(R.id.tablayout_history);
        findViewById(R.id.nav_back).setOnClickListener(this);
        ((TextView) mViewBuilder.setUnusedAttr(R.id.tv_clear_all).setPressBackground().build()).setOnClickListener(this);
        mViewBuilder.setUnusedAttr(R.id.linear_top_bar).setCommonBgBackground().build();
        mViewBuilder.setUnusedAttr(R.id.nav_back).setPressBackground().build();
        mViewBuilder.setUnusedAttr(R.id.line_divider_tab).setListDividerBackground().build();
        mViewBuilder.setUnusedAttr(R.id.line_divider_titlebar).setListDividerBackground().build();

        // These instances are used when the manager has no fragment for a position yet. After a
        // restore the manager may return earlier instances instead, and instantiateItem overwrites
        // these fields with them.
        todayFragment = HistoryFragment.newInstance(0);
        earlyFragment = HistoryFragment.newInstance(1);

        viewPager.setAdapter(new HistoryPagerAdapter(getSupportFragmentManager()));
        // Must follow setAdapter, because setupWithViewPager builds one tab per page from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        TabSpacingUtil.setTabMarginsLater(tabLayout, 13, 13);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the back button and the clear-all text reach here; the click is reported to the
        // tracking helper whichever branch ran.
        int id = v.getId();
        if (id == R.id.nav_back) {
            onBackPressed();
        } else if (id == R.id.tv_clear_all) {
            confirmClearHistory();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    //确认清空历史数据
    private void confirmClearHistory() {
        // Guards the case where the fragments have not been created yet, so a click then does
        // nothing.
        if (todayFragment == null || earlyFragment == null) {
            return;
        }

        // tryLazyLoad returns each fragment's loaded record count. For example, 3 today plus 0
        // early gives 3 and opens the dialog, while 0 plus 0 only shows the toast.
        int count = todayFragment.tryLazyLoad() + earlyFragment.tryLazyLoad();

        if (count == 0) {
            SafeToast.showShort(HistoryActivity.this, getString(com.sybevik.jianshu.R.string.history_no_more_page));
            return;
        }

        // clearHistory runs only when the user confirms; cancelling leaves both lists as they are.
        DialogUtils.showConfirmDialog(HistoryActivity.this, "是否要清空所有浏览记录？",
                new DialogUtils.PositiveCallback() {
                    @Override
                    public void onPositiveClicked() {
                        clearHistory();
                    }
                });

    }

    /**
     * 清空浏览记录
     */
    private void clearHistory() {
        // The progress dialog stays up until the request succeeds or fails; both callbacks below
        // dismiss it.
        final CancelableProgressDialog progressDialog = new CancelableProgressDialog(this);
        progressDialog.show();

        // Server-side clear of all viewed history; the response is passed through wrapResponse and
        // bindUntilDestroy before the observer sees it.
        HttpClientManager.getApiService().clearViewedHistory()
                .compose(HttpClientManager.<Object>wrapResponse())
                .compose(this.<BaseResponseModel<Object>>bindUntilDestroy())
                .subscribe(
                        new BaseResponseObserver<Object>() {

                            @Override
                            public void onSuccess(Object o) {
                                progressDialog.dismiss();
                                // createHistorySpan empties each fragment's list and header
                                // locally, so the lists are not reloaded after clearing.
                                if (todayFragment != null) {
                                    todayFragment.createHistorySpan();
                                }
                                if (earlyFragment != null) {
                                    earlyFragment.createHistorySpan();
                                }
                                SafeToast.showShort(HistoryActivity.this, getString(com.sybevik.jianshu.R.string.history_clean));
                                // 记录清空浏览
                                EventTracker.trackEventAndLog(HistoryActivity.this, "empty_view_history");
                            }

                            @Override
                            public void onError(int status, String displayMsg,
                                                List<Error> errors) {
                                // The base observer's error handling runs first, then the dialog
                                // is closed; the lists are left untouched on failure.
                                super.onError(status, displayMsg, errors);
                                progressDialog.dismiss();
                            }
                        }
                );
    }

    /**
     * A fixed two-page adapter whose positions match the fragment types: 0 is today and 1 is
     * early.
     */
    private class HistoryPagerAdapter extends FragmentPagerAdapter {

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.today);
                case 1:
                    return getString(R.string.early);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must agree with the cases in getPageTitle and getItem, which return null for any
            // other position.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the FragmentManager has no fragment for
            // the position, so it returns the instances prebuilt in initView.
            switch (position) {
                case 0:
                    return todayFragment;
                case 1:
                    return earlyFragment;
                default:
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return an existing fragment rather than the one from getItem.
            // Storing it keeps confirmClearHistory and clearHistory working on the fragments that
            // are actually shown.
            HistoryFragment fragment = (HistoryFragment) super.instantiateItem(container, position);
            if (position == 0) {
                todayFragment = fragment;
            } else if (position == 1) {
                earlyFragment = fragment;
            }
            return fragment;
        }
    }
}
