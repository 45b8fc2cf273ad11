/*
 * Shows one category of notifications in a pull-to-refresh list that pages at the bottom. The
 * category, the type strings sent to the server and the all flag come from the fragment arguments
 * in onAttach. initView wires the refresh, item-click, load-more and reload listeners. requestData
 * fetches the first page and builds a fresh adapter for the category, while loadMore appends later
 * pages to that adapter's list. For the comment category, a reply returned through
 * onActivityResult is posted by sendComment along one of three request paths chosen by the item
 * type.
 */
package com.sybevik.jianshu.ui.messages.other.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.ListViewLisOnBottom;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.apiservices.GroupApiService;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.NotificationRB;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.sybevik.jianshu.core.http.models.notification.NotificationTypes;
import com.sybevik.jianshu.ui.messages.other.adapter.FollowNotifyAdapter;
import com.sybevik.jianshu.ui.messages.other.adapter.NotifyBaseAdapter;
import com.sybevik.jianshu.ui.messages.other.adapter.NotificationAdapter;
import com.sybevik.jianshu.ui.messages.other.adapter.NotifyCommentListAdapter;
import com.sybevik.jianshu.ui.messages.other.adapter.NotifyLikeListAdapter;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.sybevik.jianshu.util.login.LoginChecker;
import com.obrovan.haruki.R;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;

import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ParseUtil2;

public class MessageCommonListFragment extends LazyLoadFragment {
    /**
     * Selects the adapter and the click behavior. It is read from KEY_TYPE and must be set before
     * any data request, because createAdapter switches on it.
     */
    private NotificationTypes.TYPES type;
    /**
     * Each entry becomes its own types[] query parameter.
     */
    private ArrayList<String> types;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private ListViewLisOnBottom listView;
    private Activity activity;

    /**
     * Sent to the server as the all parameter on every page request.
     */
    private boolean showAll;
    /**
     * Replaced on every first-page load. loadMore appends to its list, so it must exist before the
     * list can page.
     */
    private NotifyBaseAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notify_common_list;
    }

    @Override
    protected int getReplaceableViewId() {
        return R.id.root_notify_common_list;
    }

    @Override
    protected void initView(View view) {
        this.rootView = view;
        initView();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the comment category handles returned replies; every other category ignores all
        // results.
        if (type != NotificationTypes.TYPES.COMMENT) {
            return;
        }
        // Requires request code 257 and RESULT_OK. The extras are read from data directly, so an
        // OK result is expected to carry an Intent.
        if (requestCode == 257) {
            if (resultCode == Activity.RESULT_OK) {
                String articleId = data.getStringExtra("article_id");
                long parentId = data.getLongExtra("KEY_ID", 0);
                ArrayList<String> tokenList = data.getStringArrayListExtra("token_list");
                String content = data.getStringExtra("KEY_DATA"); //此处用户评论文本
                // This local type is the timeline item type from KEY_DATA2 and shadows the
                // notification category field; sendComment uses it to pick the request path.
                TimelineRB.TYPE type = (TimelineRB.TYPE) data.getSerializableExtra("KEY_DATA2");
                sendComment(parentId, content, articleId, type, tokenList);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        Bundle bundle = this.getArguments();
        // Without arguments, types, showAll and type keep their defaults of null, false and null.
        if (bundle != null) {
            types = bundle.getStringArrayList("KEY_DATA");
            showAll = bundle.getBoolean("KEY_BOOLEAN");
            type = (NotificationTypes.TYPES) bundle.getSerializable("KEY_TYPE");
        }
        if (LogUtil.isDebuggable()) {
            LogUtil.logWarnFor(this, "getArguments URL =  tab = " + type);
        }
    }

    @Override
    protected void onRetryClicked() {
        // Both the retry button and the first lazy load run a full first-page request.
        requestData();
    }

    @Override
    protected void onStartLoadData() {
        requestData();
    }

    private void initView() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.root_notify_common_list);
        setRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);

        listView = (ListViewLisOnBottom) rootView.findViewById(R.id.list_notify_common);
        listView.setOnItemClickListener(itemClickListener);
        listView.setItemsCanFocus(true);
        listView.setupLoadMore(true, true, activity, loadMoreListener);
        // When a page fails to load, the list shows a reload control, and this listener retries
        // through loadMore.
        listView.setReloadMoreDataErrorListener(new ListViewLisOnBottom.OnReloadListener() {
            @Override
            public void onReload() {
                loadMore();
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = (new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Rapid clicks are tracked but do nothing else.
            if (ViewUtils.isRapidClick()) {
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
                return;
            }

            // Only follow notifications open a screen: the source user's profile, with the id
            // converted to a string. Other categories only track the click.
            if (type == NotificationTypes.TYPES.FOLLOW) {
                NotificationRB notificationRB = adapter.getData().get(position);
                TimelineRB timelineRB = (TimelineRB) notificationRB.notifiable.getObject();
                TimelineRB.UserObj source = (TimelineRB.UserObj) timelineRB.source.getObject();
                UserCenterActivity.startWithSource(activity, ParseUtil2.longToString(source.id), "");
            }
            SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
        }
    });

    private void createAdapter(List<NotificationRB> data, Activity context) {
        // type must be non-null, because switching on a null enum throws NullPointerException. The
        // default branch keeps the previous adapter.
        switch (type) {
            case FOLLOW:
                adapter = new FollowNotifyAdapter(data, context);
                break;
            case COMMENT:
                adapter = new NotifyCommentListAdapter(data, context);
                break;
            case LIKE:
                adapter = new NotifyLikeListAdapter(data, context);
                break;
            case OTHER:
                adapter = new NotificationAdapter(data, context);
                break;
            default:
                break;
        }
    }

    private void requestData() {
        // The list view's paging state is reset before every first-page request, including
        // pull-to-refresh.
        refreshLayout.setRefreshing(true);
        listView.resetLoadMore();
        // An IdentityHashMap compares keys by reference, so the literal keys count and all are
        // each stored once, while repeated types[] keys can coexist.
        IdentityHashMap params = new IdentityHashMap();
        // Each page asks for 10 items.
        params.put("count", String.valueOf(10));
        params.put("all", String.valueOf(showAll));
        if (types != null && !types.isEmpty()) {
            for (int i = 0; i < types.size(); i++) {
                // a new String instance per entry so the identity map keeps every "types[]" key
                params.put(new String("types[]"), types.get(i));
            }
        }

        ApiManager.getInstance().getNotificationRB(params, new DefaultHttpCallback<List<NotificationRB>>() {

            @Override
            public void onSuccess(List<NotificationRB> notifications) {
                // A null list leaves the views as they are.
                if (notifications == null) {

                } else {
                    // The empty view appears only when the page is empty and no rows are already
                    // shown. An empty refresh over existing rows takes the other branch and
                    // installs a new adapter with an empty list.
                    if (notifications.isEmpty() && (adapter == null || adapter.isEmpty())) {
                        showEmptyView();
                    } else {
                        showNormalView();
                        listView.updateUpToLastPage(notifications.size());
                        // resolveEntities runs before the adapter is built, so getObject has
                        // already been called on every source and target before getView first
                        // reads them.
                        resolveEntities(notifications);
                        createAdapter(notifications, activity);
                        listView.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onCompleted() {
                // Stops the refresh spinner that requestData started.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                // Only a first-page failure replaces the screen with the failed view; paging
                // failures show a reload button instead.
                showFailedView();
            }
        });
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            LogUtil.logFor(this, "--onRefresh--");
            requestData();
        }
    };

    ListViewLisOnBottom.OnBottomLoadListener loadMoreListener = new ListViewLisOnBottom.OnBottomLoadListener() {
        @Override
        public void onLoadMore(AbsListView absListView) {
            loadMore();
        }
    };

    private void loadMore() {
        IdentityHashMap params = new IdentityHashMap();
        params.put("count", String.valueOf(10));
        params.put("all", String.valueOf(showAll));
        // The page number comes from the list view's own paging state.
        params.put("page", String.valueOf(listView.getPage()));
        if (types != null && !types.isEmpty()) {
            for (int i = 0; i < types.size(); i++) {
                params.put(new String("types[]"), types.get(i));
            }
        }

        ApiManager.getInstance().getNotificationRB(params, new DefaultHttpCallback<List<NotificationRB>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onFailure(int code, String message) {
                listView.showReloadButton();
            }

            @Override
            public void onSuccess(List<NotificationRB> notifications) {
                // A null or empty page passes 0 to updateUpToLastPage and adds nothing.
                if (notifications == null || notifications.size() < 1)
                    listView.updateUpToLastPage(0);
                else {
                    resolveEntities(notifications);
                    listView.updateUpToLastPage(notifications.size());
                    // Appends straight into the adapter's own list and then notifies. The adapter
                    // is the one built by requestData and must exist, or this throws
                    // NullPointerException.
                    adapter.getData().addAll(notifications);
                    adapter.notifyDataSetChanged();
                    listView.setFinishLoad(true);
                }
            }
        });
    }

    /**
     * Calls getObject on each notification's notifiable, and on its source and target when
     * present, and discards the results, so any effect comes from getObject itself. Every
     * notifiable must resolve to a TimelineRB, or the cast throws ClassCastException.
     */
    private void resolveEntities(List<NotificationRB> notifications) {
        Iterator iterator = notifications.iterator();
        while (iterator.hasNext()) {
            NotificationRB notificationRB = (NotificationRB) iterator.next();
            TimelineRB timelineRB = (TimelineRB) notificationRB.notifiable.getObject();
            TimelineRB.Entity from = timelineRB.source;
            if (from != null)
                from.getObject();

            TimelineRB.Entity to = timelineRB.target;
            if (to != null)
                to.getObject();
        }
    }


    private void sendComment(long parentId, String comment, String articleId, TimelineRB.TYPE type, ArrayList<String> tokenList) {
        // Returns without posting when there is no activity, the fragment is not added, or the
        // article id is null or empty.
        if (activity == null || !isAdded() || TextUtils.isEmpty(articleId))
            return;

        if (!LoginChecker.requireLogin(activity))
            return;

        // A comment of only whitespace, such as three spaces, trims to empty and gets a toast
        // instead of a request.
        if (comment.trim().equals("")) {
            SafeToast.showResId(activity.getApplicationContext(), com.sybevik.jianshu.R.string.nei_rong_kong);
            return;
        }

        // Shown before branching on type, and dismissed only from the chosen request's completion
        // or error callback.
        final CancelableProgressDialog progressDialog = new CancelableProgressDialog(activity, false);
        progressDialog.show();

        // Comment replies use postCommentWithCallback with the picked tokens, BookComment uses
        // postCommentAsync, and PostComment calls the group service directly.
        if (type == TimelineRB.TYPE.Comment) {
            ApiManager.getInstance().postCommentWithCallback(articleId, parentId, comment, tokenList, new DefaultHttpCallback<ArticleComment>() {
                @Override
                public void onSuccess(ArticleComment entity) {
                    trackComment(parentId, entity.images);
                    // Passing null clears the saved draft stored under the parent id string.
                    AppPreferences.saveCommentContent(getActivity(), ParseUtil2.longToString(parentId), null);
                    SafeToast.showResId(activity, com.sybevik.jianshu.R.string.comment_success);
                }

                @Override
                public void onCompleted() {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            });
        } else if (type == TimelineRB.TYPE.BookComment) {
            // Book comments send an empty token list, so tokenList is not used on this path.
            Observable<ArticleComment> observable = ApiManager.getInstance().postCommentAsync(articleId, parentId, comment, new ArrayList<String>());
            ApiManager.getInstance().subscribeComment(observable, new DefaultHttpCallback<ArticleComment>() {
                @Override
                public void onSuccess(ArticleComment entity) {
                    trackComment(parentId, entity.images);
                    AppPreferences.saveCommentContent(getActivity(), ParseUtil2.longToString(parentId), null);
                    SafeToast.showResId(activity, com.sybevik.jianshu.R.string.comment_success);
                }

                @Override
                public void onCompleted() {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            });

        } else if (type == TimelineRB.TYPE.PostComment) {

            // The parent id and text go in a form map, while the article id and tokens are passed
            // as separate request arguments.
            HashMap<String, String> params = new HashMap<>();
            params.put("parent_id", ParseUtil2.longToString(parentId));
            params.put("content", comment);

            GroupApiService service = HttpClientManager.getDefaultRetrofit().create(GroupApiService.class);
            Observable<ArticleComment> observable = service.requestSendPostComment(articleId, params, tokenList);
            // wrapResponse is applied before subscribing. This path dismisses the dialog in both
            // onComplete and onError and does not call trackComment.
            observable.compose(HttpClientManager.<ArticleComment>wrapResponse())
                    .subscribe(new BaseResponseObserver<ArticleComment>() {
                @Override
                public void onComplete() {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }

                @Override
                public void onSuccess(ArticleComment result) {
                    AppPreferences.saveCommentContent(getActivity(), ParseUtil2.longToString(parentId), null);
                    SafeToast.showResId(activity, com.sybevik.jianshu.R.string.comment_success);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Reports a comment with its image count, which is 0 when images is null; for example, three
     * images report 3. Both branches of the conditional give an empty slug.
     */
    private void trackComment(long commendId, List<ArticleComment.MutiStatusImageModel> images) {
        String targetUserSlug = commendId == 0 ? "" : "";
        int imageCount = 0;
        if (images != null) {
            imageCount = images.size();
        }
        EventTracker.trackComment(activity, targetUserSlug, "", "",
                imageCount);
    }
}
