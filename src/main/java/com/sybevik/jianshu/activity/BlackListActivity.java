/*
 * Shows a paged list of users from the user-list endpoint, 15 per page, with pull-to-refresh and
 * loading on scroll to the bottom. Tapping a row opens that user's page. Loading the first page
 * resets the list view's paging and replaces the adapter. Later pages use the list view's page
 * counter and append to that adapter, so a non-empty first page must load before a next page can
 * be added.
 */
package com.sybevik.jianshu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.adapter.UserListAdapter;
import com.sybevik.jianshu.entity.CommonUser;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.JsonUtil;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.google.gson.reflect.TypeToken;
import com.obrovan.haruki.R;

import java.util.List;

public class BlackListActivity extends BaseActivity2 {

	private ListViewLisOnBottom userListView;
	private SwipeRefreshLayout refreshLayout;
	private UserListAdapter adapter;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
			// The clicked position indexes straight into the adapter's items.
			CommonUser user = (CommonUser) adapter.getItems().get(pos);
			UserCenterActivity.start(BlackListActivity.this, "" + user.id);
		}
	};

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			LogUtil.debug(this, "--onRefresh--");
			// A refresh reloads from page one, which also resets the list view's paging.
			loadFirstPage();
		}
	};

	ListViewLisOnBottom.OnScrollToBottomListener scrollToBottomListener = new ListViewLisOnBottom.OnScrollToBottomListener() {

		@Override
		public void toBottom(AbsListView view) {
			loadNextPage();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.common_refresh_list);
		initViews();
		// The first page is requested right after the views exist, so the list fills without a
		// manual refresh.
		loadFirstPage();
	}

	@Override
	protected void initViews() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipelayout_userlist);
		refreshLayout.setOnRefreshListener(refreshListener);
		userListView = (ListViewLisOnBottom) findViewById(R.id.listview_userlist);
		userListView.setOnItemClickListener(itemClickListener);
		userListView.setItemsCanFocus(true);

		// Registers scrollToBottomListener so that reaching the end of the list calls
		// loadNextPage.
		userListView.setListenerOnBottom(true, true, this, scrollToBottomListener);

	}

	private void loadFirstPage() {
		// Paging is reset before the request, so the next-page requests that follow count from the
		// start again.
		userListView.reset();
		final String url = ApiUrls.getUserListUrl(1, 15);
		Request<String> request = new ApiRequest(Request.Method.GET, url, refreshLayout, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleResponse(response);
			}

			public void handleResponse(String response) {

				// Parsing uses a Gson TypeToken for the generic list type. A null result leaves
				// the current list unchanged.
				List<CommonUser> list = (List<CommonUser>) JsonUtil.fromJson(response, url, new TypeToken<List<CommonUser>>() {
				}.getType());
				if (list != null) {
					// An empty first page shows the empty view without creating an adapter.
					if (list.size() == 0) {
						showEmptyView();
					} else {
						hideLoading();
						adapter = new UserListAdapter(list, BlackListActivity.this);
						userListView.setAdapter(adapter);
						// Passes the returned count and the page size of 15 to update the list
						// view's paging state.
						userListView.setUpTolastPage(list.size(), 15);
					}

				}
			}
		}, new ApiErrorListener());

		RequestQueue mQueue = VolleyHelper.getRequestQueue(this);
		// The request is registered with VolleyHelper, tagged with this activity, and added to the
		// shared queue, which is then started.
		VolleyHelper.addRequest(request);
		request.setTag(this);
		mQueue.add(request);
		mQueue.start();
	}

	@Override
	protected int getListViewId() {
		return R.id.listview_userlist;
	}

	private void loadNextPage() {
		// The page number comes from the list view's paging state, which setUpTolastPage and reset
		// keep up to date.
		final String url = ApiUrls.getUserListUrl(userListView.getPage(), 15);
		ApiRequest request = new ApiRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleResponse(response);
			}

			public void handleResponse(String response) {
				List<CommonUser> list = (List<CommonUser>) JsonUtil.fromJson(response, url, new TypeToken<List<CommonUser>>() {
				}.getType());
				if (list != null) {
					userListView.setUpTolastPage(list.size(), 15);
					// New users are appended to the existing adapter's items and the view is
					// refreshed. This needs the adapter created by a non-empty first page.
					adapter.getItems().addAll(list);
					adapter.notifyDataSetChanged();
				}
			}
		}, new ApiErrorListener());
		request.setCallback(new ApiRequest.RequestCallback() {
			@Override
			public void onFinished(boolean isSuccess) {
				// Reports whether the request succeeded to the list view when the next-page load
				// finishes.
				userListView.setFinishLoad(isSuccess);
			}
		});
		RequestQueue mQueue = VolleyHelper.getRequestQueue(this);
		VolleyHelper.addRequest(request);
		request.setTag(this);
		mQueue.add(request);
		mQueue.start();
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, BlackListActivity.class);
		context.startActivity(intent);
	}

}
