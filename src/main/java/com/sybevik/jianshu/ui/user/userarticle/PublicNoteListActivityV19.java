/*
 * Hosts two note-list fragments in one container and switches between them from a spinner in the
 * title bar. onCreate sets the layout and calls initView, which fills the spinner, wires the
 * title-bar icons and shows the non-paid list first. Each spinner choice creates its fragment on
 * first use and passes it to showFragment2. showFragment2 adds a fragment the first time and
 * afterwards only shows or hides it, so each list keeps its loaded rows. Activity results are
 * handed on to every attached fragment, and each list decides for itself whether to react.
 */
package com.sybevik.jianshu.ui.user.userarticle;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jsuser.R;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import jianshu.foundation.bus.BusinessBus;

public class PublicNoteListActivityV19 extends BaseJianShuActivity implements View.OnClickListener {

    /**
     * Created on demand by the spinner listener and null until the second tab is first chosen;
     * showFragment2 accepts that null as its hide argument.
     */
    private PublicNoteListFragment paidFragment;
    private PublicNoteListFragment publicFragment;
    private Spinner spinner;
    private ArrayAdapter<Object> adapter;
    /**
     * The fragment last shown; showFragment2 compares against it to skip redundant transactions.
     */
    private Fragment currentFragment;
    /**
     * Spinner labels; in onItemSelected, index 0 maps to the non-paid list and index 1 to the paid
     * list.
     */
    private ArrayList<String> tabNames = new ArrayList<String>() {{
        add("公开文章");
        add("只看付费");
    }};

    @Override
    protected boolean isAutoSwitchTheme() {
        return true;
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME mode, TypedValue colorAccent) {
        //在它fragment里去处理
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    protected void initView() {
        ImageView iv_rightIcon = getViewById(R.id.titlebar_right_icon);
        iv_rightIcon.setVisibility(View.VISIBLE);
        iv_rightIcon.setOnClickListener(this);

        ImageView actionBar_private_back = getViewById(R.id.titlebar_navigation);
        actionBar_private_back.setOnClickListener(this);
        spinner = (Spinner) getViewById(R.id.spinner);
        // The adapter is kept across initView calls, so the labels are added only once.
        if (adapter == null) {
            adapter = new ArrayAdapter<>(this, R.layout.textview3);
            adapter.setDropDownViewResource(R.layout.textview2);
            adapter.addAll(tabNames);
        }
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner reports the initial position 0 after its adapter is set; by then
                // initView has already shown publicFragment, so showFragment2 returns early.
                if (position == 0) {
                    if (publicFragment == null) {
                        publicFragment = PublicNoteListFragment.newInstance(false);
                    }
                    showFragment2(publicFragment, paidFragment);
                } else if (position == 1) {
                    if (paidFragment == null) {
                        paidFragment = PublicNoteListFragment.newInstance(true);
                    }
                    showFragment2(paidFragment, publicFragment);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Shows the non-paid list at once rather than waiting for the spinner's first selection
        // callback.
        publicFragment = PublicNoteListFragment.newInstance(false);
        showFragment2(publicFragment, paidFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null && fragmentManager.getFragments() != null) {
            // Results go to every fragment, shown or hidden, and each list checks the request and
            // result codes itself.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_note);
        initView();
    }

    /**
     * 显示一个fragment并隐藏另一个。
     */
    private void showFragment2(Fragment show, Fragment hide) {
        // Reselecting the visible tab does nothing; without this check a duplicate add or show
        // would be committed.
        if (currentFragment == show) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (show.isAdded()) {//之前添加过
            transaction.show(show);
        } else {
            transaction.add(R.id.fl, show);
        }
        // hide is null until the other tab's fragment exists, and a fragment that was never added
        // cannot be hidden.
        if (hide != null && hide.isAdded()) {
            transaction.hide(hide);
        }
        currentFragment = show;
        transaction.commit();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.titlebar_right_icon) {
            // Opens search scoped to the current user's id through the business bus, then logs the
            // search click with its origin.
            BusinessBus.post(this, "mainApps/to_search_activity_simple", String.valueOf(UserSessionManager.getInstance().getCurrentUserId()), true);
            EventTracker.trackContextListEvent(this, "click_object_search", EventTracker.toStringList(new String[]{"origin"}), EventTracker.toList(new String[]{"我的公开文章"}));
        } else if (id == R.id.titlebar_navigation) {
            onBackPressed();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


}
