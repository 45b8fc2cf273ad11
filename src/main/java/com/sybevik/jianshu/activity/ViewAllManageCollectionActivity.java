/*
 * Lists the collections for one note, page by page, and lets the current user include the note,
 * request its inclusion, or withdraw it from each collection. onCreate wires pull-to-refresh and
 * the adapter's load-more callbacks to loadCollections, which fetches 15 collections per page.
 * Page 1 replaces the list or shows the empty view, and later pages append. The inner adapter
 * binds each row. A tap on the option button picks one of three Volley requests from the
 * collection's note state and whether the user is an editor. On success the request changes that
 * Collection's state and redraws the button through updateStateView. The noteId from the launch
 * intent is shared by the activity and the adapter.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.BaseActivity3;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.base.adapter.LoadMoreRecyclerAdapter;
import com.sybevik.jianshu.entity.Collection;
import com.sybevik.jianshu.entity.CollectionSubmissionRB;
import com.sybevik.jianshu.entity.CollectionSubmissionState;
import com.sybevik.jianshu.entity.TimelineRB;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.ui.specialsubject.CollectionActivity;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.ImageLoader;
import com.sybevik.jianshu.util.JsonUtil;
import com.sybevik.jianshu.util.NumberUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.view.ViewHelper;
import com.sybevik.jianshu.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.widget.refreshview.CustomSwipeRefreshLayout;
import com.google.gson.Gson;
import com.obrovan.haruki.R;
import com.tencent.bugly.crashreport.inner.InnerAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 专题管理
 */
public class ViewAllManageCollectionActivity extends BaseActivity3 implements LoadMoreRecyclerAdapter.OnLoadMoreListener, LoadMoreRecyclerAdapter.OnLoadNextListener {

    /**
     * Holds Collection rows behind a header view and drives paging through the two load listeners
     * this activity implements.
     */
    private CollectionAdapter adapter;

    /**
     * Read from the "view_all_manage_note_id" extra. It is 0 when the extra is absent, and it goes
     * into every list, include, withdraw and submission request.
     */
    private long noteId;
    /**
     * Captured once when the activity instance is created, then sent as a string with each page
     * request.
     */
    private long userId = JSMainApplication.getInstance().getUserId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_manage_collection);
        noteId = getIntent().getLongExtra("view_all_manage_note_id", 0);

        CustomSwipeRefreshLayout refreshLayout = (CustomSwipeRefreshLayout) findView(R.id.refresh_view);
        // Hands the refresh layout to the base activity so its loading and content/empty helpers
        // can use it.
        setRefreshLayout(refreshLayout);

        RecyclerView mRecyclerView = (RecyclerView) findView(R.id.recyclerView);
        adapter = new CollectionAdapter(this, noteId);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);

        // Inflated against the RecyclerView for layout params but not attached, because the
        // adapter places it as a header row.
        View mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_tv, mRecyclerView, false);
        adapter.addHeaderView(mHeaderView);

        // Both the load-more and load-next callbacks end up in loadCollections with the page
        // number the adapter supplies.
        adapter.setOnLoadMoreListener((LoadMoreRecyclerAdapter.OnLoadMoreListener) this);
        adapter.setOnLoadNextListener((LoadMoreRecyclerAdapter.OnLoadNextListener) this);
        // The first page is requested right away. Page 1 is the case that decides between the
        // empty view and the content view.
        loadCollections(1);


        findViewById(R.id.titlebar_search_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchCollectionActivity.start(ViewAllManageCollectionActivity.this, noteId);
            }
        });


        // Pull-to-refresh asks for page 1 again, which replaces the adapter's items instead of
        // appending to them.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ViewAllManageCollectionActivity.this.loadCollections(1);
            }
        });
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.recyclerView;
    }

    /**
     * Skips the loading indicator once the activity is no longer alive, so late callbacks do not
     * touch a finished screen.
     */
    private void showProgress() {
        if (isActivityAlive()) {
            showLoading();
        }
    }

    private void hideProgress() {
        if (isActivityAlive()) {
            hideLoading();
        }
    }


    @Override
    public void loadPage(int nextPage) {
        loadCollections(nextPage);
    }

    @Override
    public void loadNextPage(int nextPage) {
        loadCollections(nextPage);
    }

    public void onClick_Back(View view) {
        this.onBackPressed();
    }

    /**
     * Requests one page of 15 collections for this user and note. Page 1 with zero results shows
     * the empty view. Page 1 with results shows the content and replaces the items. Any other page
     * appends; for example, page 3 returning 4 items adds 4 rows after the existing ones. The
     * progress indicator shown here is hidden in onFinish.
     */
    private void loadCollections(final int page) {
        showProgress();
        ApiClient.getInstance().getNoteCollections(String.valueOf(userId), String.valueOf(noteId),
                page, 15, new ApiCallback<List<Collection>>() {

                    @Override
                    public void onSuccess(List<Collection> model) {
                        // Results that arrive after the activity is gone are dropped, so the
                        // adapter is never touched then.
                        if (isActivityAlive()) {
                            if (page == 1) {
                                if (model.size() == 0) {
                                    //进入无数据页面
                                    showEmptyView();
                                } else {
                                    showContentView();
                                    adapter.setItems(model);
                                }
                            } else {
                                // A later page that comes back empty adds nothing and does not
                                // switch to the empty view.
                                adapter.addItems(model);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        hideProgress();
                    }
                });
    }

    /**
     * Uses request code 101, so the calling activity receives the result under that code.
     */
    public static void start(Activity activity, long noteId) {
        Intent intent = new Intent(activity, ViewAllManageCollectionActivity.class);
        intent.putExtra("view_all_manage_note_id", noteId);
        activity.startActivityForResult(intent, 101);
    }


    /**
     * Binds each Collection to a row and handles both row taps and option-button taps through one
     * listener. Each view's position tag leads the listener back to its item.
     */
    private class CollectionAdapter extends LoadMoreRecyclerAdapter implements View.OnClickListener {

        private Context context;
        private long noteId;
        private String infoFormat;
        /**
         * Captured when the adapter is built. isEditor compares against it to choose both the
         * button label and the action a tap sends.
         */
        private UserRB currentUser = JSMainApplication.getInstance().getCurrentUser();

        public CollectionAdapter(Context context, long noteId) {
            // Format string with two placeholders, filled in bindCollection with the formatted
            // note count and subscriber count.
            this.infoFormat = InnerAPI.context.getString(R.string.info_collection);
            this.context = context;
            this.noteId = noteId;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHolder(ViewGroup viewGroup, int viewType) {
            // Both holder callbacks delegate to the item-level methods, so every row uses the same
            // collection layout.
            return onCreateItem(viewGroup, viewType);
        }

        @Override
        protected void onBindHolder(RecyclerView.ViewHolder holder, int position) {
            onBindItem((BaseRecyclerAdapter.BaseViewHolder) holder, position);
        }

        @Override
        protected BaseRecyclerAdapter.BaseViewHolder onCreateItem(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_submission_to_collection, parent, false);
            return new CollectionViewHolder(view);
        }

        @Override
        protected void onBindItem(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            super.onBindItem(holder, position);
            Collection collection = (Collection) getItem(position);
            bindCollection((CollectionViewHolder) holder, collection, position);
        }

        /**
         * Position tags are set before the listeners so the shared onClick can call getItem with
         * them. The button's look comes from updateStateView, the only method that maps note state
         * to label, color and enabled flag.
         */
        private void bindCollection(CollectionViewHolder holder, Collection item, int position) {
            holder.titleView.setText(item.title);
            holder.stateView.setText(String.format(infoFormat, NumberUtil.format(item.notes_count), NumberUtil.format(item.subscribers_count)));

            holder.optionButton.setTag(position);
            updateStateView(item, holder.optionButton);
            // Asks for a thumbnail sized to the icon view's layout width.
            ImageLoader.load(InnerAPI.context, holder.iconView, item.getImageThumb(holder.iconView.getLayoutParams().width));

            holder.optionButton.setTag(position);
            holder.optionButton.setOnClickListener(this);

            holder.itemRoot.setTag(position);
            holder.itemRoot.setOnClickListener(this);
        }


        /**
         * Looks up the row's views once per inflated item so that rebinding does not repeat
         * findViewById.
         */
        private class CollectionViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
            private TextView titleView;
            private TextView stateView;
            private TextView auditInfoView;
            private TextView optionButton;
            private RelativeLayout itemRoot;
            private RoundedImageView iconView;

            private CollectionViewHolder(View itemView) {
                super(itemView);
                itemRoot = (RelativeLayout) itemView.findViewById(R.id.item_root);
                titleView = (TextView) itemView.findViewById(R.id.text_collection_title);
                stateView = (TextView) itemView.findViewById(R.id.text_submission_state);
                auditInfoView = (TextView) itemView.findViewById(R.id.text_collection_audit_info);
                optionButton = (TextView) itemView.findViewById(R.id.btn_submission_opt);
                iconView = (RoundedImageView) itemView.findViewById(R.id.img_collect_icon);
            }
        }


        /**
         * Maps the note's state in a collection to the option button. If there is no state and
         * contributions are allowed, the button reads shou_ru for an editor or tou_gao otherwise,
         * in green. If there is no state and contributions are not allowed, the button is hidden.
         * included gives yi_chu in the theme color. pending gives dai_shen_he in gray, disabled.
         * Any other state falls back to the green shou_ru/tou_gao label.
         */
        private void updateStateView(Collection item, TextView stateView) {
            // Recycled holders may have been hidden or disabled by an earlier bind, so visibility
            // and enabled state are reset on every call.
            stateView.setVisibility(View.VISIBLE);
            // Because of this reset, only the pending branch leaves the button disabled.
            stateView.setEnabled(true);

            if (item.collection_note_state == null) {
                if (item.can_contribute) {
                    if (item.isEditor(currentUser)) {
                        stateView.setText(R.string.shou_ru);
                    } else {
                        stateView.setText(R.string.tou_gao);
                    }

                    stateView.setTextColor(InnerAPI.context.getResources().getColor(R.color.green_common));
                    stateView.setBackgroundResource(R.drawable.selector_btn_green_frame);
                } else {
                    stateView.setVisibility(View.GONE);
                }
            } else {
                switch (item.collection_note_state) {
                case included:
                    stateView.setText(R.string.yi_chu);
                    stateView.setTextColor(InnerAPI.context.getResources().getColor(R.color.theme_color));
                    stateView.setBackgroundResource(R.drawable.selector_btn_theme_frame);
                    break;
                case pending:
                    stateView.setText(R.string.dai_shen_he);
                    stateView.setTextColor(InnerAPI.context.getResources().getColor(R.color.gray));
                    stateView.setBackgroundResource(R.drawable.selector_btn_gray_frame);
                    stateView.setEnabled(false);
                    break;
                // Reached for not_included and any other state value. It matches the contributable
                // null-state look so that a withdrawn note can be offered again.
                default:
                    if (item.isEditor(currentUser)) {
                        stateView.setText(R.string.shou_ru);
                    } else {
                        stateView.setText(R.string.tou_gao);
                    }

                    stateView.setTextColor(InnerAPI.context.getResources().getColor(R.color.green_common));
                    stateView.setBackgroundResource(R.drawable.selector_btn_green_frame);
                    break;
                }
            }
        }



        /**
         * Reads the position from the view's tag. An editor sends the note straight in when it has
         * no state or is not_included, and anyone else files a submission request in that case. An
         * included note is withdrawn. A pending note falls through with no action, and its button
         * is disabled anyway.
         */
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            final Collection collection = (Collection) getItem(position);

            switch (v.getId()) {
            case R.id.btn_submission_opt:
                if (collection.collection_note_state == null || collection.collection_note_state == CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included) {
                    if (collection.isEditor(currentUser)) {
                        submitCollection(collection, v);
                    } else {
                        requestSubmission(collection, v);
                    }

                } else {
                    if (collection.collection_note_state == CollectionSubmissionState.COLLECTION_NOTE_STATE.included) {
                        withdrawSubmission(collection, v);
                    }
                }

                break;
            case R.id.item_root:
                // Opens the collection screen, passing the numeric id as a string.
                CollectionActivity.start(ViewAllManageCollectionActivity.this, "" + collection.id);
                break;
            }
        }

        /**
         * Sends a DELETE for this note and collection. On response it shows a toast, sets the
         * state to not_included and redraws the tapped button, which then offers inclusion again.
         * The button is not disabled while the request runs.
         */
        private void withdrawSubmission(final Collection collection, final View actionView) {
            RequestQueue mQueue = VolleyHelper.getRequestQueue(InnerAPI.context);
            String url = ApiUrls.collectionNoteUrl("" + noteId, collection.id);

            ApiRequest request = new ApiRequest(Request.Method.DELETE, url, actionView, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ToastUtil.show(InnerAPI.context, ViewAllManageCollectionActivity.this.getString(R.string.repeal_success), -1);

                    collection.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included;
                    updateStateView(collection, (TextView) actionView);
                }
            }, new ApiErrorListener());

            request.setCallback(new ApiRequest.RequestCallback() {
                @Override
                public void onComplete(boolean success) {
                }
            });
            // Tags the request with the adapter's hash code, so all requests from this adapter
            // share one Volley tag and can be cancelled together.
            request.setTag(hashCode());
            mQueue.add(request);
            mQueue.start();
        }

        /**
         * An editor includes the note directly with a POST to the same note/collection URL used
         * for withdrawal. The button stays disabled until onComplete re-enables it, so repeated
         * taps cannot send duplicate requests.
         */
        private void submitCollection(final Collection collection, final View actionView) {
            RequestQueue mQueue = VolleyHelper.getRequestQueue(InnerAPI.context);
            String url = ApiUrls.collectionNoteUrl("" + noteId, collection.id);
            ViewHelper.setViewEnabled(actionView, false);
            ApiRequest request = new ApiRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Gson gson = new Gson();
                    TimelineRB.CollectionNoteObj obj = gson.fromJson(response, TimelineRB.CollectionNoteObj.class);
                    // Only a response that parses into a CollectionNoteObj marks the note
                    // included, redraws the button and logs the analytics event. Otherwise state
                    // and label stay as they were.
                    if (obj != null) {
                        collection.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE.included;
                        updateStateView(collection, (TextView) actionView);
                        ToastUtil.show(InnerAPI.context, R.string.shou_ru_cheng_gong, -1);

                        Analytics.onNoteIncluded(ViewAllManageCollectionActivity.this, "我管理的专题");
                    }
                }
            }, new ApiErrorListener());

            request.setCallback(new ApiRequest.RequestCallback() {
                @Override
                public void onComplete(boolean success) {
                    ViewHelper.setViewEnabled(actionView, true);
                }
            });
            request.setTag(hashCode());
            mQueue.add(request);
            mQueue.start();
        }

        /**
         * A non-editor asks for inclusion with a POST to the collection's submission URL, sending
         * note_id as a form field. A response that does not parse shows the failure toast.
         * Otherwise the returned state is copied into the Collection and the button is redrawn.
         */
        private void requestSubmission(final Collection collection, final View actionView) {
            RequestQueue mQueue = VolleyHelper.getRequestQueue(InnerAPI.context);
            String url = ApiUrls.collectionSubmissionUrl(collection.id);
            ViewHelper.setViewEnabled(actionView, false);
            ApiRequest request = new ApiRequest(Request.Method.POST, url, actionView, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    CollectionSubmissionRB data = JsonUtil.fromJson(response, null, CollectionSubmissionRB.class);
                    if (data == null) {
                        ToastUtil.show(InnerAPI.context, R.string.collection_submit_fail, -1);
                    } else {
                        String promptStr;
                        if (data.can_submission) {
                            // Example: submitted_count 3 and submissions_left 2 fill the two
                            // placeholders of prompt_can_submission. When submission is not
                            // allowed, only submitted_count is inserted.
                            promptStr = String.format(InnerAPI.context.getString(R.string.prompt_can_submission), data.submitted_count, data.submissions_left);
                        } else {
                            promptStr = String.format(InnerAPI.context.getString(R.string.prompt_can_not_submission), data.submitted_count);
                        }

                        // approved maps to included and pending maps to pending, and both show the
                        // count prompt. Any other state maps to not_included and shows the decline
                        // toast instead.
                        switch (data.state) {
                        case approved:
                            collection.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE.included;
                            ToastUtil.show(InnerAPI.context, promptStr, -1);
                            break;
                        case pending:
                            collection.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE.pending;
                            ToastUtil.show(InnerAPI.context, promptStr, -1);
                            break;
                        default:
                            collection.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included;
                            ToastUtil.show(InnerAPI.context, R.string.collection_submit_decline, -1);
                            break;
                        }
                        // Redraws after the state is set. A pending result therefore leaves the
                        // button disabled through updateStateView.
                        updateStateView(collection, (TextView) actionView);
                    }
                }
            }, new ApiErrorListener()) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>(1);
                    map.put("note_id", "" + noteId);
                    return map;
                }
            };
            request.setCallback(new ApiRequest.RequestCallback() {
                @Override
                public void onComplete(boolean success) {
                }
            });
            request.setTag(hashCode());
            mQueue.add(request);
            mQueue.start();
        }
    }
}
