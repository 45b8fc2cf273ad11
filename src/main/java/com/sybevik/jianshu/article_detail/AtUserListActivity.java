/*
 * Lets the user pick another user and returns that user's nickname to the calling activity. On
 * open it loads a default user list. A keyword submitted through the search button or the
 * keyboard's search action starts a paged search, and later pages are fetched as the list reaches
 * its bottom. Every request goes through one lazily created Volley queue and is tagged with the
 * activity's hashCode, so onDestroy can cancel them. Tapping a row returns RESULT_OK with the
 * nickname under "nickName"; back or the navigation button returns RESULT_CANCELED.
 */
package com.sybevik.jianshu.article_detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.AppBaseActivity;
import com.sybevik.jianshu.adapter.UserListAdapter2;
import com.sybevik.jianshu.entity.SearchRB;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrovan.haruki.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class AtUserListActivity extends AppBaseActivity implements
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
	private static final String TAG = AtUserListActivity.class.getSimpleName();

	private RequestQueue requestQueue;
	private EditText searchEditText;
	private UserListAdapter2 userAdapter;
	private ListViewLisOnBottom userListView;
	/**
	 * The last non-empty keyword submitted. It stays null until the first search, so reaching the
	 * bottom before any search makes loadSearchResults return without a request.
	 */
	private String searchKeyword;
	private MyProgressDialog progressDialog;
	private View searchButton;
	public static void start(Activity activity, int requestCode) {
		Intent i = new Intent(activity, AtUserListActivity.class);
		activity.startActivityForResult(i, requestCode);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_at_user_list);
		searchEditText = (EditText) findViewById(R.id.edit_search_content);
		searchEditText.setOnEditorActionListener(this);
		searchButton=findViewById(R.id.img_search);
		progressDialog = new MyProgressDialog(this, false);
		userAdapter = new UserListAdapter2(null,null, this, 4);
		userListView = (ListViewLisOnBottom) findViewById(R.id.user_list);
		userListView.setOnItemClickListener(this);
		userListView.setListenerOnBottom(true, true, this,
				new ListViewLisOnBottom.OnScrollToBottomListener() {
					@Override
					public void toBottom(final AbsListView view) {
						// For example, getPage() returning 1 requests page 2 using the stored
						// keyword.
						int page = userListView.getPage() + 1;
						loadSearchResults(searchKeyword, page, searchButton);
						LogUtil.d(TAG, "page " + page);
					}
				});
		userListView.setAdapter(userAdapter);
		loadUserList();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's position indexes the adapter directly to get the tapped user's nickname.
		String nickName = userAdapter.getUser(position).getNickname();
		returnSelectedUser(nickName);
	};

	@Override
	public void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_navigation:
			cancelAndClose();
			break;
		case R.id.img_search:
			search();
			break;
		default:
			break;
		}
	}

	private void search() {
		String keyword = searchEditText.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			// An empty keyword only shows a toast; the previous keyword and list stay as they are.
			ToastUtil.show(AtUserListActivity.this, "请输入要搜索的用户名", 1);
		} else {
			searchKeyword = keyword;
			loadSearchResults(searchKeyword, 1, searchButton);
		}
	}

	@Override
	public void onBackPressed() {
		cancelAndClose();
	}

	/**
	 * Fetches the default list as a JSON array of UserRB and appends it to the adapter. A parse
	 * error is logged and swallowed, and onFinish hides the progress dialog either way.
	 */
	private void loadUserList() {
    	showProgress();
		 String url =ApiUrls.getUserListUrl();
		 ApiRequest request = new ApiRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			    if(LogUtil.isDebug()){
			    	Log.e("response_at_list", "..."+response);
			    }
				try {
                    List<UserRB> dataList = new Gson().fromJson(response,
							new TypeToken<List<UserRB>>() {
							}.getType());
					userAdapter.addAll(dataList);
					// 15 matches the page size requested in buildSearchUrl.
					userListView.setUpTolastPage(dataList.size(), 15, true);
				} catch (Exception e) {
					LogUtil.d(TAG, KeyboardUtils.getStackTrace(e));
				}
			}
		}, new ApiErrorListener());
		request.setRequestCallback(new ApiRequest.RequestCallback(){
			@Override
			public void onFinish(boolean isSuccess) {
				hideProgress();
			}
		});
		request.setTag(hashCode());
		RequestQueue requestQueue = getRequestQueue();
		requestQueue.add(request);
	}
	
	/**
	 * Page 1 shows progress, hides the title views and replaces the adapter data. Later pages
	 * append quietly, and the progress dialog is hidden only for page 1, where it was shown.
	 */
	private void loadSearchResults(String keyWord, final int page, final View actionView) {
		if (keyWord == null) {
			return;
		}
		if (page == 1) {
		    showProgress();
		   hideTitleViews();
		}

		String url = buildSearchUrl(keyWord, page);
		ApiRequest request = new ApiRequest(Request.Method.GET, url, actionView, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				try {
					SearchRB searchResult = new Gson().fromJson(response,
							SearchRB.class);
					List<UserRB> dataList = searchResult.results.getObjects();
					if (page == 1) {
						userAdapter.setData(dataList);
					} else {
						userAdapter.addAll(dataList);
					}
					userListView.setUpTolastPage(dataList.size(), 15, true);
				} catch (Exception e) {
					LogUtil.d(TAG, KeyboardUtils.getStackTrace(e));
				}
			}

		}, new ApiErrorListener());
		request.setRequestCallback(new ApiRequest.RequestCallback(){
			@Override
			public void onFinish(boolean isSuccess) {
				if (page == 1) {
					hideProgress();
				}
			}
		});
		request.setTag(hashCode());
		RequestQueue requestQueue = getRequestQueue();
		requestQueue.add(request);
	}


	/**
	 * A null keyword becomes empty, and the keyword is URL-encoded as UTF-8, so "a b" becomes
	 * "a+b". Users are requested 15 per page.
	 */
	private String buildSearchUrl(String keyWord, int page) {
		if (keyWord == null) keyWord = "";
		SearchRB.TYPE searchType = SearchRB.TYPE.user;
		try {
			keyWord = URLEncoder.encode(keyWord, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ApiUrls.getSearchUrl(searchType.name(), keyWord, 15, page);
	}

	/**
	 * 获取 requestQueue
	 */
	private RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = VolleyHelper.newRequestQueue(this);
		}
		return requestQueue;
	}

	@Override
	protected void onDestroy() {
		if (requestQueue != null) {
			// Boxed so that equals compares it with the Integer that setTag(hashCode()) stored on
			// each request.
			final Integer tag = hashCode();
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return tag.equals(request.getTag());
				}
			});
			// Runs only if a queue was created; tagged requests are cancelled first, then the
			// queue stops.
			requestQueue.stop();
		}
		super.onDestroy();
	}

	private void cancelAndClose() {
		setResult(RESULT_CANCELED);
		// Calls super directly, because this class's onBackPressed calls cancelAndClose and would
		// recurse.
		super.onBackPressed();
	}

	private void returnSelectedUser(String userNickName) {
		Intent i = new Intent();
		i.putExtra("nickName", userNickName);
		// Sets the result before finishing so the caller receives the nickname in
		// onActivityResult.
		setResult(RESULT_OK, i);		
		super.onBackPressed();
	}

    private void hideTitleViews(){
        findViewById(R.id.tv_title).setVisibility(View.GONE);
        findViewById(R.id.line_below_text).setVisibility(View.GONE);

    }
	private void showProgress() {
		// The guard stops a second show when another load begins while the dialog is already
		// visible.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only the keyboard's search action is consumed; returning false for other actions leaves
		// their default handling in place.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			search();
			handled = true;
		}
		return handled;
	}
}
