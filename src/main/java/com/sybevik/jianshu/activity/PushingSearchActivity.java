/*
 * Searches subscribable sources by keyword and lists the results 15 per page. The search IME
 * action or startSearch URL-encodes the input text and loads page 1 behind a progress dialog.
 * Reaching the list bottom loads the page the list reports, using the same stored keyword and no
 * dialog. A page-1 response replaces the adapter's items, while later pages append to them.
 * Tapping a result takes the id before the colon in its source identity and opens the user,
 * notebook or collection screen for that id.
 */
package com.sybevik.jianshu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.entity.PushingListEntity;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.network.DefaultErrorListener;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.ConnectivityUtils;
import com.sybevik.jianshu.util.ImageOptionsUtil;
import com.sybevik.jianshu.util.LogUtils;
import com.sybevik.jianshu.util.ToastUtils;
import com.sybevik.jianshu.util.VolleyUtils;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.sybevik.jianshu.widget.MyProgressDialog;
import com.sybevik.jianshu.widget.ViewHolder;
import com.sybevik.jianshu.widget.rounded_imageview.RoundedImageView;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrovan.haruki.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PushingSearchActivity extends BaseActivity {

    private EditText searchInput;
    private MyProgressDialog progressDialog;
    private ListViewLisOnBottom resultList;
    private ResultAdapter resultAdapter;
    /**
     * Holds the encoded form of the last search. Paging reuses it, so later pages follow that
     * query even if the input text has changed since.
     */
    private String keyword;

    public static void start(Context context) {
        Intent i = new Intent(context, PushingSearchActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushing_search);
        initViews();
        addActions();
    }

    private void addActions() {
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. Returning true consumes it, and any other
                // action falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });

    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.edit_search_content);
        resultList = (ListViewLisOnBottom) findViewById(R.id.list);
        resultList.setListenerOnBottom(true, true, this, new ListViewLisOnBottom.OnScrollToBottomListener() {

            @Override
            public void toBottom(AbsListView view) {
                int page = resultList.getPage();
                // Passes false so bottom loads never show the progress dialog.
                loadPage(keyword, page, false);
            }
        });
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PushingListEntity.PushingEntity entity = resultAdapter.getItemAt(position);
                // The kinds are checked in the order user, notebook, collection, and the first
                // match wins. An identity matching none of them does nothing. For example,
                // "42:user" opens the user screen with id "42".
                if (entity.source_identity.contains(":user")) {
                    String userId = entity.source_identity.split(":")[0];
                    UserPushingDetailActivity.start(PushingSearchActivity.this, userId, entity.name, "关注", true);
                } else if (entity.source_identity.contains(":notebook")) {
                    String notebookId = entity.source_identity.split(":")[0];
                    NotebookActivity.start(PushingSearchActivity.this, notebookId, entity.source_identity, "关注", true);
                } else if (entity.source_identity.contains(":collection")) {
                    String collectionId = entity.source_identity.split(":")[0];
                    CollectionActivity.launchWithUnread(PushingSearchActivity.this, collectionId, entity.source_identity, "关注", true);
                }
            }
        });
    }

    public void startSearch(View v) {
        search();
    }

    private void search() {
        keyword = encodeKeyword();
        // Only empty text is rejected. A lone space encodes to "+" and is searched, and a failed
        // encoding also yields "" and lands here.
        if (keyword.length() <= 0) {
            ToastUtils.show(this, "请输入搜索关键字", 0);
        } else {
            loadPage(keyword, 1, true);
        }
    }

    public void back(View v) {
        super.onBackPressed();
    }

    /**
     * Encodes as UTF-8 form data. For example, "a b" becomes "a+b". It returns "" if the encoding
     * is refused.
     */
    private String encodeKeyword() {
        String s = searchInput.getText().toString();
        String enc = "";
        try {
            enc = URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return enc;
    }

    private void loadPage(String key, final int page, final boolean showProgress) {
        // The page size 15 matches the counts passed to setUpTolastPage below.
        String url = ApiUrls.pushingSearchUrl(key, page, 15);
        LogUtils.debug(logTag, "url " + url);
        if (showProgress) {
            showProgress();
        }
        ApiRequest request = new ApiRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
				handleResponse((String)o);
            }
			
			public void handleResponse(String response) {
                LogUtils.debug(logTag, "response " + response);
				try {
					List<PushingListEntity.PushingEntity> dataList = new Gson().fromJson(response, new TypeToken<List<PushingListEntity.PushingEntity>>() {
					}.getType());
					// The adapter is created lazily on the first page-1 response and kept for
					// later searches.
					if (page <= 1) {
						if (resultAdapter == null) {
							resultAdapter = new ResultAdapter();
							resultList.setAdapter(resultAdapter);
						}

						// An empty first page shows a toast, clears the old results and reports
						// the load as unfinished.
						if (isEmpty(dataList)) {
							ToastUtils.show(PushingSearchActivity.this, "没有找到~", 0);
							resultAdapter.replaceItems(dataList);
							resultList.setFinishLoad(false);
						} else {
							resultAdapter.replaceItems(dataList);
							resultList.setUpTolastPage(dataList.size(), 15, true);
						}
					} else if (!isEmpty(dataList)) {
						resultAdapter.appendItems(dataList);
						resultList.setUpTolastPage(dataList.size(), 15, true);
					}
				} catch (Exception e) {
                    LogUtils.debug(logTag, ConnectivityUtils.stackTraceOf(e));
                    ToastUtils.show(PushingSearchActivity.this, "加载失败", 0);
				}
			}
        }, new DefaultErrorListener());
        request.setOnFinishListener(new ApiRequest.ApiRequestCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                // The dialog is hidden only by the request that showed it, and the list learns
                // whether the load succeeded.
                if (showProgress) {
                    hideProgress();
                }
                resultList.setFinishLoad(isSuccess);
            }
        });
        RequestQueue queue = VolleyUtils.getRequestQueue(this);
        // Requests go to the shared queue from VolleyUtils, tagged with this activity's hashCode.
        request.setTag(hashCode());
        queue.add(request);
        queue.start();
    }

    private boolean isEmpty(List<PushingListEntity.PushingEntity> data) {
        return data == null || data.size() == 0;
    }

    private void showProgress() {
        // The dialog is created once and reused, and it is not shown a second time while already
        // visible.
        if (progressDialog == null) {
            progressDialog = new MyProgressDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    /**
     * Owns its own item list. replaceItems and appendItems copy entries into it rather than
     * keeping the caller's list.
     */
    private class ResultAdapter extends BaseAdapter {
        private List<PushingListEntity.PushingEntity> items = new ArrayList<PushingListEntity.PushingEntity>();
        private d_2 imageLoader = d_2.a();
        private c_2 placeholder = ImageOptionsUtil.createOptions(R.drawable.tx_image_3);
        private int avatarSize = ConnectivityUtils.dpToPx(40.0F);
        private LayoutInflater inflater = LayoutInflater.from(PushingSearchActivity.this);

        public void replaceItems(List<PushingListEntity.PushingEntity> dataList) {
            // A null or empty list simply clears the items, which is how an empty first page
            // removes old results.
            items.clear();
            if (dataList != null && dataList.size() > 0) {
                items.addAll(dataList);
            }
            notifyDataSetChanged();
        }

        public void appendItems(List<PushingListEntity.PushingEntity> dataList) {
            // The caller must pass a non-null list. loadPage checks isEmpty before calling this.
            items.addAll(dataList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public PushingListEntity.PushingEntity getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, because the items carry no id of their own here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused as is, so every field below is set again for each position.
            if (view == null) {
                view = inflater.inflate(R.layout.item_pushing_search_result, viewGroup, false);
            }
            PushingListEntity.PushingEntity item = getItemAt(i);
            ViewHolder holder = ViewHolder.get(view);
            RoundedImageView image = holder.getView(R.id.avatar);
            // Any identity containing "notebook" gets the fixed notebook icon. All others load a
            // remote avatar.
            if (item.source_identity.contains("notebook")) {
                image.setImageDrawable(getResources().getDrawable(R.drawable.wenji_icon_for_search));
            } else {
                loadAvatar(item.image, image);
            }
            TextView tvName = holder.getView(R.id.tv_name);
            tvName.setText(item.name);
            return view;
        }

        private void loadAvatar(String url, ImageView img) {
            if (null != url) {
                // Resizes the URL to a 40dp square in pixels. A null URL is passed to imageLoader
                // unchanged, with the placeholder options.
                url = ApiUrls.resizeImageUrl(url, avatarSize, avatarSize);
            }
            imageLoader.a(url, img, placeholder);
        }
    }

    /**
     * Tag for debug logs, set to the class's simple name.
     */
    private static final String logTag = PushingSearchActivity.class.getSimpleName();
}
