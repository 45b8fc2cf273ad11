/*
 * Shows a paged, pull-to-refresh list of users fetched from a URL passed in through the fragment
 * arguments, and for type 1 lets the profile owner remove a follower. onAttach reads the
 * arguments, onCreateView inflates the layout and wires listeners in initView, and onViewCreated
 * then calls requestData, which fetches the first 15 users and builds a fresh adapter. Later pages
 * come from loadNextPage, which appends to that adapter using the page number tracked by the list
 * view. Removals come either from the long-press menu or from an IntValueHolder event on the event
 * bus, and both edit the adapter's list in place and refresh it.
 */
package com.sybevik.jianshu.ui.user.userinfo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.ListViewLisOnBottom;
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.common.widget.dialogs.DividerContextMenuDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.adapter.FollowUserAdapter;
import com.obrovan.jshulib.response.ResponseSubscriber;
import com.obrovan.jshulib.rxbus.events.IntValueHolder;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;
import jianshu.foundation.util.APIUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ParseUtil2;

public class UserFollowingFragment extends BaseJianShuFragment implements AdapterView.OnItemLongClickListener {

    /**
     * Host activity saved in onAttach; used to build the adapter, open user pages and create
     * dialogs.
     */
    private Activity activity;

    /**
     * Base request address from the KEY_DATA argument; requestData and loadNextPage both build
     * their URL from it.
     */
    private String data;

    /**
     * Id of the user whose list this is; when set, long-press removal goes ahead only if it
     * matches the signed-in user.
     */
    private String userId;

    /**
     * From KEY_TYPE; the value 1 turns on follower removal (long press and event subscription),
     * and the value is also handed to the adapter.
     */
    private int type;

    private SwipeRefreshLayout refreshLayout;
    private ListViewLisOnBottom listView;
    private FollowUserAdapter adapter;

    private View rootView;
    /**
     * Event-bus subscription made only for type 1, released in onDestroy or before a new one
     * replaces it.
     */
    private Disposable disposable;

    private void initView() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipelayout_userlist);
        refreshLayout.setOnRefreshListener(refreshListener);
        listView = (ListViewLisOnBottom) rootView.findViewById(R.id.listview_userlist);
        listView.setItemsCanFocus(true);
        listView.setupLoadMore(true, true, activity, loadMoreListener);
        listView.setOnItemClickListener(itemClickListener);
        if (type == 1) {
            listView.setOnItemLongClickListener(this);
            // onCreateView can run again for the same fragment instance when its view is
            // recreated, so an earlier subscription is released first; otherwise two consumers
            // would act on the same event.
            if (disposable != null) {
                EventBus.getInstance().unsubscribe(disposable);
            }
            disposable = EventBus.getInstance().subscribeByType(IntValueHolder.class, new SafeConsumer<IntValueHolder>() {
                @Override
                public void consume(IntValueHolder event) {
                    if (event == null) return;
                    // remove the user whose id the event carries from the list
                    List<UserRB> data = adapter != null ? adapter.getData() : null;
                    if (data != null && !data.isEmpty()) {
                        // Matching stops at the first hit, so one entry is removed even if an id
                        // repeats, and the removal happens after the loop so the list is not
                        // changed while it is being iterated. Nothing happens while the adapter is
                        // still null, before the first page arrives.
                        UserRB deletedUser = null;
                        for (UserRB user : data) {
                            if (event.getCount() == user.id) {
                                deletedUser = user;
                                break;
                            }
                        }
                        if(deletedUser != null){
                            adapter.getData().remove(deletedUser);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
        // The reload button that the list shows after a failed page load retries the same next
        // page.
        listView.setReloadMoreDataErrorListener(new ListViewLisOnBottom.OnReloadListener() {

            @Override
            public void onReload() {
                loadNextPage();
            }
        });
    }

    ListViewLisOnBottom.OnBottomLoadListener loadMoreListener = new ListViewLisOnBottom.OnBottomLoadListener() {

        @Override
        public void onLoadMore(AbsListView view) {
            loadNextPage();
        }

    };

    /**
     * Uses the same base URL and page size (15) as requestData, plus a page parameter; for
     * example, if listView.getPage() returns 3, the URL ends in &page=3. The users are appended to
     * the existing adapter rather than replacing it.
     */
    private void loadNextPage() {
        String url = APIUtil.buildCommonUrl(data);
        url = APIUtil.appendCount(url, 15);
        url += "&page=" + listView.getPage();
        ApiManager.getInstance().getSuggestedUsers(url, new DefaultHttpCallback<List<UserRB>>() {

            @Override
            public void onSuccess(List<UserRB> body) {
                listView.updateUpToLastPage(body.size());
                adapter.getData().addAll(body);
                adapter.notifyDataSetChanged();
                listView.setFinishLoad(true);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onFailure(int errorCode, String reason) {
                super.onFailure(errorCode, reason);
                // The reload button lets the user retry this page; it is wired in initView.
                listView.showReloadButton();
            }
        });
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            requestData();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A rapid repeat tap skips navigation but is still reported to the analytics helper,
            // like a normal tap.
            if (ViewUtils.isRapidClick()) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }

            UserRB user = adapter.getData().get(position);
            UserCenterActivity.startWithSource(activity, user.id + "","关注");
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    /**
     * Reloads from the start: the load-more state is reset, no page parameter is sent, and a
     * non-empty result replaces the adapter with a new one holding only these users. An empty
     * result shows the empty view and leaves the previous adapter in place. The refresh spinner is
     * switched on here and off in onCompleted.
     */
    private void requestData() {
        listView.resetLoadMore();

        String url = APIUtil.buildCommonUrl(data);
        url = APIUtil.appendCount(url, 15);
        refreshLayout.setRefreshing(true);
        ApiManager.getInstance().getSuggestedUsers(url, new DefaultHttpCallback<List<UserRB>>() {
            @Override
            public void onSuccess(List<UserRB> body) {
                if (body.size() < 1) {
                    showEmptyView();
                } else {
                    showNormalView();
                    LogUtil.logVerboseFor(this, " body size = " + body.size());
                    listView.updateUpToLastPage(body.size());
                    adapter = new FollowUserAdapter(body, activity, type);
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onCompleted() {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int errorCode, String reason) {
                super.onFailure(errorCode, reason);
            }
        });
    }

    /**
     * Runs before onCreateView, so data, userId and type are set before initView and requestData
     * read them. Missing arguments leave them null and 0, which keeps removal off.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        Bundle args = getArguments();
        if (args != null) {
            data = args.getString("KEY_DATA");
            userId = args.getString("KEY_ID");
            type = args.getInt("KEY_TYPE");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.common_refresh_list_old, container, false);
        initView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (disposable != null) {
            EventBus.getInstance().unsubscribe(disposable);
        }
        super.onDestroy();
    }

    /**
     * Offers a single remove-follower menu item for the pressed user, then a confirmation dialog;
     * only a confirmed choice calls cancelSubmission with the user's id. On success the user
     * leaves the list, a toast shows and an event is tracked. Returns false, letting the press
     * fall through, when no user is at the position or when userId is set but is not the signed-in
     * user's id. A null userId skips that check. Otherwise it returns true to consume the press.
     */
    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
        final UserRB user = (UserRB) parent.getItemAtPosition(position);
        if (user == null) return false;
        if (userId != null) {
            if (!UserSessionManager.getInstance().isUserId(ParseUtil2.parseLongOrDefault(userId)))
                return false;
        }
        DividerContextMenuDialog dialog = new DividerContextMenuDialog(activity, new ContextMenuDialog.MenuClickListener() {
            @Override
            public void onContextMenuItemClicked(ContextMenuDialog.MenuItem2 item, final Dialog dialog) {
                DialogUtils.showConfirmDialog(parent.getContext(), "", getString(R.string.confirm_to_remove_fans)
                        , getString(R.string.ok), getString(com.sybevik.jianshu.R.string.cancel), true, new DialogUtils.PositiveCallback() {

                            @Override
                            public void onPositiveClicked() {
                                // This is the context-menu dialog passed into the menu callback,
                                // not the confirmation; it is closed before the request starts.
                                dialog.dismiss();
                                ApiManager.getInstance().cancelSubmission(String.valueOf(user.id), new ResponseSubscriber<ResponseBean>() {
                                    @Override
                                    public void onFailure(int status, String reason) {
                                        super.onFailure(status, reason);
                                    }

                                    @Override
                                    public void onSuccess(ResponseBean body) {
                                        super.onSuccess(body);
                                        // Removes by object rather than by the position captured
                                        // at long press, so the right row goes even if the list
                                        // shifted while the request was pending.
                                        adapter.getData().remove(user);
                                        adapter.notifyDataSetChanged();
                                        SafeToast.showShort(parent.getContext(), parent.getContext().getString(com.sybevik.jianshu.R.string.fans_has_been_removed));
                                        EventTracker.trackEventAndLog(parent.getContext(), "remove_follower");
                                    }

                                    @Override
                                    public void onCompleted() {

                                    }
                                });
                            }
                        }, new DialogUtils.NegativeCallback() {
                            @Override
                            public void onNegativeCallback() {
                                dialog.dismiss();
                            }
                        });
            }
        });
        ArrayList<ContextMenuDialog.MenuItem2> items = new ArrayList<>();
        ContextMenuDialog.MenuItem2 cancelItem = new ContextMenuDialog.MenuItem2();
        // The menu holds one item; its code and position travel with it, while the click handler
        // acts on the user captured above.
        cancelItem.code = com.sybevik.jianshu.R.id.menu_edit;
        cancelItem.title = getString(com.sybevik.jianshu.R.string.remove_fans);
        cancelItem.data = position;
        items.add(cancelItem);
        dialog.addItems(items);
        dialog.show();
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts only here, after initView has found the list and refresh views
        // that requestData uses.
        requestData();
    }
}
