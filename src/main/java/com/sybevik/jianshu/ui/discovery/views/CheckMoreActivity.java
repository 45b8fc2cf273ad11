/*
 * Shows a refreshable, paged feed loaded from one API path passed in the intent. onCreate reads
 * the path and an optional title, builds the views and adapter, subscribes to error events, and
 * asks a HomeFlowPresenter to load. The presenter answers through the FlowView callbacks, which
 * replace, append or prepend adapter items and toggle the refresh spinner. Pull-to-refresh, page
 * flips, reloads, retries and error events all go back to the same presenter. onDestroy drops the
 * event subscription.
 */
package com.sybevik.jianshu.ui.discovery.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.models.FeedTraceEvent;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.discover.flow.FlowView;
import com.sybevik.jianshu.discover.presenter.HomeFlowPresenter;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.flow.HomePagerAdapter;
import com.obrovan.jshulib.rxbus.events.CodeHolder;
import com.obrovan.jshulib.rxbus.events.ErrorCodeHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.disposables.Disposable;

import java.util.List;

import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;

public class CheckMoreActivity extends BaseJianShuActivity
        implements AutoFlipOverRecyclerViewAdapter.FlipOverListener,
        SwipeRefreshLayout.OnRefreshListener,
        AutoFlipOverRecyclerViewAdapter.ReloadListener,
        FlowView,
        View.OnClickListener {

	private LinearLayout rootLayout;
	private RecyclerView recyclerView;
	private JSSwipeRefreshLayout refreshView;
	private ImageButton navButton;
    private TextView titleText;

	private HomePagerAdapter adapter;
	private HomeFlowPresenter presenter;

	/**
	 * The API path the presenter loads; an empty value makes the activity finish.
	 */
	private String requestApi;
	private String definedTitle;
	/**
	 * Handle of the error-event subscription, kept so onDestroy can unsubscribe it.
	 */
	private Disposable disposable;

	private void getDataFromIntent() {
		Intent intent = getIntent();
		requestApi = intent.getStringExtra("CHECKMORE_REQUEST_API");
		definedTitle = intent.getStringExtra("CHECKMORE_DEFINED_TITLE");

		// finish only marks the activity to close, so onCreate still runs the remaining setup
		// after this.
		if (TextUtils.isEmpty(requestApi)) finish();
	}

	private void initData() {
		// Every posted ErrorCodeHolder triggers a full refresh of this feed until the subscription
		// is released.
		disposable = EventBus.getInstance().subscribeByType(ErrorCodeHolder.class, new SafeConsumer<ErrorCodeHolder>() {
			@Override
			public void consume(ErrorCodeHolder codeHolder) {
				onRefresh();
			}
		});
	}

	private void releaseSubscription() {
		EventBus.getInstance().unsubscribe(disposable);
	}

	private void requestData() {
		// start puts no title extra, so screens opened through it show the default title text.
		if (TextUtils.isEmpty(definedTitle)) {
			titleText.setText("用户更多");
		} else {
			titleText.setText(definedTitle);
		}

		// The presenter is only created here. onRefresh, onFlipOver, onReload and onRetryClicked
		// use it without a null check, so requestData must have run first.
		if (presenter == null) {
			presenter = new HomeFlowPresenter(this);
		}

		presenter.loadWithCategory(requestApi);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkmore_layout);

		// Order matters: initView must run before requestData, which writes titleText. The error
		// subscription is also in place before the first load starts.
		getDataFromIntent();

		initView();
		initData();

		requestData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseSubscription();
	}

	@Override
	protected void initView() {
		rootLayout = (LinearLayout) findViewById(R.id.checkmore_root_ly);
		recyclerView = (RecyclerView) findViewById(com.sybevik.jianshu.R.id.recyclerView);
		refreshView = (JSSwipeRefreshLayout) findViewById(com.sybevik.jianshu.R.id.refresh_view);
		navButton = (ImageButton) findViewById(com.sybevik.jianshu.R.id.titlebar_navigation);
        titleText = (TextView) findViewById(com.sybevik.jianshu.R.id.titlebar_navigation_title);

		// The adapter reports feed items with this page's trace event.
		adapter = new HomePagerAdapter(this, recyclerView, new FeedTraceEvent("信息流更多内容二级页面", 5001));
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator()); // Item项增加、删除、刷新或移动的时候及设置默认动画
		recyclerView.setHasFixedSize(true);

		refreshView.setRefreshing(false);
		refreshView.setOnRefreshListener(this);
		adapter.setOnFlipOverListener(this);
		adapter.setOnReloadListener(this);

		navButton.setOnClickListener(this);
	}

	@Override
	public void onFlipOver(int currentPage) { // 加载更多
		presenter.loadMore();
	}

	@Override
	public void onRefresh() {
		// The list jumps to the top first so the refreshed first page is visible.
		recyclerView.scrollToPosition(0);
		presenter.refresh();
	}

	@Override
	public void onReload(int currentPage) {
		presenter.loadMore();
	}

	@Override
	public void showFlows(boolean isRefresh, List<Flow> feedVoList) { // 处理刷新结果
		// A non-empty result replaces all items. An empty result on refresh posts a CodeHolder
		// event instead, and an empty load-more result changes nothing.
		if (feedVoList != null && feedVoList.size() > 0) {
			adapter.setItems(feedVoList);
		} else if (isRefresh) {
			EventBus.getInstance().post(new CodeHolder(3));
		}
	}

	@Override
	public void appendFlows(List<Flow> feedVoList) {
		// Unlike showFlows and prependFlows, an empty list is still passed to addItems here.
		if (feedVoList != null) {
			adapter.addItems(feedVoList);
		}
	}

	@Override
	public void prependFlows(List<Flow> feedVoList) {
		if (feedVoList != null && feedVoList.size() > 0) {
			// Items are inserted at index 0 of the list returned by getAllItems, then the whole
			// list is redrawn with notifyDataSetChanged.
			adapter.getAllItems().addAll(0, feedVoList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void showLoadFailed() {
		showFailedView();
	}

	@Override
	public void stopRefreshing() {
		if (refreshView != null) {
			refreshView.setRefreshing(false);
		}
	}

	@Override
	public void startRefreshing() {
		if (refreshView != null && !refreshView.isRefreshing()) {
			refreshView.setRefreshing(true);
		}
	}

	@Override
	protected void onRetryClicked() {
		// Retry repeats the first load for the same path instead of calling refresh.
		presenter.loadWithCategory(requestApi);
	}

	@Override
	public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
		super.onSwitchTheme(theme, typedValue);
		// Only the root background is re-resolved from the theme; the refresh view restyles itself
		// through refreshTheme.
		getTheme().resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
		rootLayout.setBackgroundResource(typedValue.resourceId);

		if (refreshView != null) refreshView.refreshTheme();
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		if (v.getId() == com.sybevik.jianshu.R.id.titlebar_navigation) {
			finish();
		}
		// The analytics click is recorded for every click, whether or not the activity finishes.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	public static void start(Context context, String requestApi) {
		Intent intent = new Intent(context, CheckMoreActivity.class);
		intent.putExtra("CHECKMORE_REQUEST_API", requestApi);
		context.startActivity(intent);
	}

}
