/*
 * Shows the user's follow-page tab titles as a vertical list that can be reordered by dragging,
 * and writes the order back when the toolbar's complete button is tapped. onCreate first wires the
 * toolbar and finds the list in initView. It then calls initRecyclerView, which copies the titles
 * from FollowTabManager into a mutable list and hands that list to the adapter. Drags run through
 * an ItemTouchHelper built from ItemMoveCallback over that adapter, and onStartDrag forwards drag
 * requests to it. Restoring defaults refills the same list from a resource array, so a save
 * afterwards stores the default order.
 */
package com.sybevik.jianshu.ui.home.main.follow.orderfollowtab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.eventbus.events.FollowPageTabChangedEvent;
import com.sybevik.jianshu.common.view.dragsort.ItemMoveCallback;
import com.sybevik.jianshu.common.view.dragsort.OnStartDragListener;
import com.sybevik.jianshu.ui.home.main.follow.FollowTabManager;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.analytics.TrackingHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jianshu.foundation.bus.EventBus;

public class OrderFollowTabActivity extends BaseJianShuActivity implements View.OnClickListener, OnStartDragListener{
    private RecyclerView recyclerView;
    private List<String> tabTitles = new ArrayList<>();
    private TabOrderAdapter adapter;
    private ItemTouchHelper touchHelper;

    public static void start(Context context) {
        Intent intent = new Intent(context, OrderFollowTabActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_follow_tab);
        // initView must run first because it assigns recyclerView, which initRecyclerView
        // dereferences.
        initView();
        initRecyclerView();
    }

    @Override protected void initView() {
        TextView save = (TextView) findViewById(com.sybevik.jianshu.R.id.toolbar_tv);
        save.setText(getString(R.string.follow_page_order));
        findViewById(com.sybevik.jianshu.R.id.iv_nav).setOnClickListener(this);

        TextView add = (TextView) findViewById(com.sybevik.jianshu.R.id.toolbar_add);
        add.setVisibility(View.VISIBLE);
        add.setText(getString(com.sybevik.jianshu.R.string.complete));
        add.setTextColor(getResources().getColor(com.sybevik.jianshu.R.color.green_common));
        add.setOnClickListener(this);

        Toolbar mToolbar = (Toolbar) findViewById(com.sybevik.jianshu.R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        recyclerView = (RecyclerView) findViewById(R.id.rl);

        View restoreButton = findViewById(R.id.tv_restore);
        restoreButton.setOnClickListener(this);
    }

    private void initRecyclerView() {
        String[] titles = FollowTabManager.getInstance().getTabTitleArray();
        // A null title array gives an empty list instead of a crash. Either way the field holds a
        // fresh ArrayList, because a bare Arrays.asList result is fixed-size and
        // restoreDefaultOrder needs clear and addAll.
        if (titles == null) {
            tabTitles = new ArrayList<>();
        } else {
            tabTitles = new ArrayList<>(Arrays.asList(titles));
        }
        // The adapter is built with this same list object, which is why restoreDefaultOrder edits
        // it in place instead of assigning a new list to the field.
        adapter = new TabOrderAdapter(this, tabTitles);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        ItemTouchHelper.Callback callback = new ItemMoveCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sybevik.jianshu.R.id.iv_nav: {
                finish();
                break;
            }
            case com.sybevik.jianshu.R.id.toolbar_add: {
                // The != compares identity with the manager's list, not contents. When it passes,
                // the order is saved, a FollowPageTabChangedEvent is posted for subscribers and
                // the save is tracked. The screen closes in either case.
                if (null != tabTitles && tabTitles != FollowTabManager.getInstance().getTabTitleList()) {
                    FollowTabManager.getInstance().saveTabTitles(this, tabTitles);
                    EventBus.getInstance().post(new FollowPageTabChangedEvent());
                    TrackingHelper.trackEvent(this, "click_save_subscription_order");
                }
                finish();
                break;
            }

            case R.id.tv_restore:
                restoreDefaultOrder();
                break;

        }
        // Runs after every branch, including the two that call finish, so each click is reported.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void restoreDefaultOrder() {
        String[] defaultTitle = getResources().getStringArray(R.array.default_follow_tab_view_order);
        List<String> defaultTabOrders = new ArrayList<>(Arrays.asList(defaultTitle));
        // The list is refilled in place and then the adapter is told its whole data set changed.
        // The complete button saves whatever tabTitles holds at that moment.
        tabTitles.clear();
        tabTitles.addAll(defaultTabOrders);
        adapter.notifyDataSetChanged();
    }

    @Override public void onStartDrag(RecyclerView.ViewHolder holder) {
        // touchHelper is created in initRecyclerView, so a drag can start only after that has run.
        touchHelper.startDrag(holder);
    }
}
