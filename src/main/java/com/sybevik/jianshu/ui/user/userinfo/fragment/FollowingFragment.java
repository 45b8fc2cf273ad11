/*
 * Shows a paged list of users fetched from a URL passed in the fragment arguments, with
 * pull-to-refresh, loading more on scroll to the bottom, and a retry after a failed load-more.
 * onAttach reads the arguments, onCreateView wires the listeners, and onViewCreated requests the
 * first page. That first request creates the adapter whose item list later pages, removals and bus
 * events all change in place. When the list type is FANS_TYPE, a long press offers removing the
 * user through a confirm dialog and an HTTP call. RemoveFansEvent posts on RxBus also drop
 * matching rows, and onDestroy releases that subscription.
 */
package com.sybevik.jianshu.ui.user.userinfo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.sybevik.jianshu.base.adapter.UserListAdapter;
import com.sybevik.jianshu.common.base.dialog.ContextMenuDialog;
import com.sybevik.jianshu.common.base.dialog.DialogHelper;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.util.ClickUtil;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.core.http.HttpManager;
import com.sybevik.jianshu.core.http.callback.RequestCallback;
import com.sybevik.jianshu.core.http.callback.RequestListCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.support.rxbus.events.RemoveFansEvent;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.sybevik.jianshu.utils.UrlUtil;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.sybevik.jianshu.widget.dialogs.ContextMenuWithDividerDialog;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import jianshu.foundation.bus.EventSubscriber;
import jianshu.foundation.bus.RxBus;
import jianshu.foundation.util.Logger;

/**
 * 关注
 */
public class FollowingFragment extends BaseJianShuFragment implements AdapterView.OnItemLongClickListener {
    /**
     * Only this listType value enables the long-press removal menu and the RemoveFansEvent
     * subscription; any other value gives a plain clickable list.
     */
    private static final int FANS_TYPE = 1;
    private SwipeRefreshLayout refreshLayout;
    private View rootView;
    /**
     * 关注数据
     */
    private String dataUrl;
    private Activity activity;
    private UserListAdapter adapter;
    private ListViewLisOnBottom listView;
    /**
     * Read from KEY_TYPE; compared with FANS_TYPE and handed to each new adapter.
     */
    private int listType;

    /**
     * Kept so the subscription can be released before a new one is made and again in onDestroy.
     */
    private Disposable removeFansSubscription;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for later use as the context for the list view, adapter, dialogs and activity
        // launches.
        this.activity = activity;
        Bundle bundle = getArguments();
        // With no arguments, dataUrl stays null and listType stays 0, so the list is not treated
        // as fans.
        if (bundle != null) {
            dataUrl = bundle.getString("KEY_DATA");
            listType = bundle.getInt("KEY_TYPE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.common_refresh_list, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipelayout_userlist);
        refreshLayout.setOnRefreshListener(refreshListener);

        listView = rootView.findViewById(R.id.listview_userlist);
        listView.setItemsCanFocus(true);
        // Reaching the bottom calls scrollToBottomListener, which loads the next page.
        listView.setListenerOnBottom(true, true, activity, scrollToBottomListener);
        listView.setOnItemClickListener(itemClickListener);
        if (listType == FANS_TYPE) {
            listView.setOnItemLongClickListener(this);
            // If initViews runs again on this instance, the earlier subscription is released
            // first, so only one handler removes rows per event.
            if (removeFansSubscription != null) {
                RxBus.getInstance().unsubscribe(removeFansSubscription);
            }
            removeFansSubscription = RxBus.getInstance().subscribe(RemoveFansEvent.class, new EventSubscriber<RemoveFansEvent>() {
                @Override
                public void onEvent(RemoveFansEvent model) {
                    if (model != null) {
                        // Events that arrive before a non-empty first page has created the adapter
                        // are ignored.
                        if (adapter == null || adapter.getItems().isEmpty()) {
                            return;
                        }
                        List<UserRB> dataList = adapter.getItems();
                        UserRB clickEntry = null;
                        for (UserRB userRB : dataList) {
                            // Matches by id, and only the first match is taken; an event for user
                            // 42 removes the first row whose id is 42.
                            if (model.getUserId() == userRB.id) {
                                clickEntry = userRB;
                                break;
                            }
                        }

                        if (clickEntry != null) {
                            // The removal happens after the loop, not while iterating over the
                            // same list.
                            adapter.getItems().remove(clickEntry);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
        // The retry shown after a failed load-more asks for the same page again.
        listView.setReloadMoreDataErrorListener(new ListViewLisOnBottom.ReloadMoreData() {
            @Override
            public void onReload() {
                loadNextPage();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first request waits until the view exists, because loadFirstPage uses listView.
        loadFirstPage();
    }

    private void loadFirstPage() {
        // Paging state is reset here, so pull-to-refresh also starts again from the first page.
        listView.reset();
        String url = dataUrl;
        url = UrlUtil.appendCommonParams(url);

        // Page size 15, the same as in loadNextPage, so page numbers line up with the first load.
        url = UrlUtil.appendCount(url, 15);
        HttpManager.getInstance().getUserList(url, new RequestListCallback<List<UserRB>>() {
            @Override
            public void onSuccess(List<UserRB> body) {
                // An empty result shows the empty view and leaves any earlier adapter as it was.
                if (body.size() < 1) {
                    showEmptyView();
                } else {
                    showContentView();
                    Logger.d(this, " body size = " + body.size());
                    listView.setUpTolastPage(body.size());
                    // Each successful first load replaces the adapter, so a refresh drops rows
                    // appended from later pages.
                    adapter = new UserListAdapter(body, activity, listType);
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onCompleted() {
                // The refresh spinner is cleared in onCompleted rather than in onSuccess.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void loadNextPage() {
        String url = dataUrl;
        url = UrlUtil.appendCommonParams(url);
        url = UrlUtil.appendCount(url, 15);
        // The page number comes from listView; for example, the URL becomes dataUrl plus the
        // common params, a count of 15 and "&page=2".
        url += "&page=" + listView.getPage();

        HttpManager.getInstance().getUserList(url, new RequestListCallback<List<UserRB>>() {
            @Override
            public void onSuccess(List<UserRB> body) {
                listView.setUpTolastPage(body.size());
                // Appends to the same list the adapter holds, then redraws it.
                adapter.getItems().addAll(body);
                adapter.notifyDataSetChanged();
                listView.setFinishLoad(true);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Shows the load-more error view, whose retry leads back to loadNextPage.
                listView.showLoadingMoreErrorView();
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * 点击条目
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rapid repeat taps are dropped so that one tap opens one screen.
            if (ClickUtil.isFastDoubleClick()) {
                return;
            }

            UserRB userRB = adapter.getItems().get(position);
            // Opens the user center with the row's numeric id turned into a string and a fixed
            // label.
            UserCenterActivity.launch(activity, userRB.id + "", "\u5173\u6ce8");
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh runs the full first-page load, which resets paging and rebuilds the
            // adapter.
            loadFirstPage();
        }
    };

    /**
     * 加载列表更多数据监听器
     */
    ListViewLisOnBottom.OnScrollToBottomListener scrollToBottomListener = new ListViewLisOnBottom.OnScrollToBottomListener() {
        @Override
        public void toBottom(AbsListView view) {
            loadNextPage();
        }
    };

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
        // The row object is taken from the parent at the pressed position.
        final UserRB item = (UserRB) parent.getItemAtPosition(position);
        if (item == null) {
            // Returning false leaves the long press unhandled.
            return false;
        }

        // Any menu item click opens the removal confirmation; the chosen item is not checked.
        final ContextMenuWithDividerDialog dialog = new ContextMenuWithDividerDialog(activity, new ContextMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(ContextMenuDialog.MenuItem menuItem, final Dialog dialog) {
                DialogHelper.showConfirmDialog(parent.getContext(), "", getString(R.string.confirm_to_remove_fans), getString(R.string.ok), getString(com.sybevik.jianshu.R.string.cancel), true, new DialogHelper.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming closes the context menu passed to the callback before the
                        // removal request is sent.
                        dialog.dismiss();
                        HttpManager.getInstance().removeFans(String.valueOf(item.id), new RequestCallback<ResponseBean>() {
                            @Override
                            public void onSuccess(ResponseBean body) {
                                // On success this exact row object is removed locally; no
                                // RemoveFansEvent is posted from here.
                                adapter.getItems().remove(item);
                                adapter.notifyDataSetChanged();
                                ToastUtil.show(parent.getContext(), parent.getContext().getString(R.string.fans_has_been_removed));
                                AnalyticsHelper.onEvent(parent.getContext(), "remove_follower");
                            }

                            @Override
                            public void onFailure(int errorCode, String msg) {
                                // On failure only the base handling runs, and the row stays in the
                                // list.
                                super.onFailure(errorCode, msg);
                            }

                            @Override
                            public void onCompleted() {

                            }
                        });
                    }
                }, new DialogHelper.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling the confirmation also closes the context menu.
                        dialog.dismiss();
                    }
                });
            }
        });
        ArrayList<ContextMenuDialog.MenuItem> items = new ArrayList<>();

        ContextMenuDialog.MenuItem menuItem = new ContextMenuDialog.MenuItem();
        // The only entry in the menu; its id and position are set but not read by the click
        // listener.
        menuItem.itemId = R.id.menu_edit;
        menuItem.title = getString(R.string.remove_fans);
        menuItem.position = position;
        items.add(menuItem);

        dialog.addItems(items);
        dialog.show();

        // Returning true consumes the long press, so the item click listener does not also fire.
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases the bus subscription so no events reach this fragment after it is destroyed.
        if(removeFansSubscription != null){
            RxBus.getInstance().unsubscribe(removeFansSubscription);
        }
        super.onDestroy();
    }

}
