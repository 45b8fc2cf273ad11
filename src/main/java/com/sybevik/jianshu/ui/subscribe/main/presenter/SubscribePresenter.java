/*
 * Fetches pages of the subscription feed for one tab index and fills a lazily created
 * SubscribeAdapter, telling the owning fragment whether to show progress, the normal view or the
 * failed view. A first-page load replaces the adapter's items. Later pages start from the
 * adapter's flip-over and reload callbacks and append items, using the last loaded item's
 * timestamp as the cursor. The index can change through setIndex and is read again at every
 * request and inside the success callback. Responses are applied only while the fragment reports
 * itself active.
 */
package com.sybevik.jianshu.ui.subscribe.main.presenter;

import android.content.Context;

import com.sybevik.jianshu.base.ContextHolder;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.PushingListEntity;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.ui.home.main.follow.FollowTabConfig;
import com.sybevik.jianshu.ui.messages.UnreadNotifications;
import com.sybevik.jianshu.ui.subscribe.main.adapters.SubscribeAdapter;
import com.sybevik.jianshu.ui.subscribe.main.fragment.SubscribeFragment;
import com.obrovan.jshulib.rxbus.events.IntArgEvent;

import jianshu.foundation.event.EventBus;
import jianshu.foundation.util.APIUtil;

public class SubscribePresenter extends ContextHolder<SubscribeFragment> {

    private SubscribeAdapter adapter;
    private UnreadNotifications unreadCounter = UnreadNotifications.getInstance();

    private boolean refreshing;
    private int index;

    public SubscribePresenter(Context context, SubscribeFragment value, int index) {
        super(context, value);
        this.index = index;
        SubscribeFragment fragment=value;
        String tag = fragment.TAG;
        // getAdapter creates the adapter here using the context stored by the superclass, so both
        // paging callbacks are attached before any load.
        getAdapter().setFlipOverCallback(new AutoFlipOverRecyclerAdapter.FlipOverCallback() {
            @Override
            public void onFlipOver(int loadedPage) {
                SubscribePresenter.this.loadMore(loadedPage);
            }
        });

        getAdapter().setReloadCallback(new AutoFlipOverRecyclerAdapter.ReloadCallback() {
            @Override
            public void onReload(int pageNum) {
                // The page number passed in is replaced by the adapter's next page, and loadMore
                // does not use its page argument for the URL.
                pageNum = getAdapter().getNextPage();
                loadMore(pageNum);
            }
        });
    }

    private void loadMore(int page) {
        SubscribeAdapter adapter = getAdapter();
        // This reads the last loaded data item. When there is none, the cursor becomes 0 and no
        // max parameter is sent.
        PushingListEntity.PushingEntity data = adapter.getItemAt(adapter.getPureItemCount()-1);
        // The next page starts just before the last loaded item
        long maxLastUpdatedAt = data == null ? 0 : data.last_updated_at - 1;

        // The page size is the adapter's page count, the same value the first-page URL uses. For
        // example, if the last item has last_updated_at 1000, the request asks for items up to
        // 999.
        String url = buildPageUrl(FollowTabConfig.getSubscriptionUrl(index), adapter.getPageCount(), maxLastUpdatedAt);
        requestList(url, false);
    }

    private void loadFirstPage() {
        // The first page carries only the count parameter and no timestamp cursor.
        String url = APIUtil.buildCommonUrl(APIUtil.appendCount(FollowTabConfig.getSubscriptionUrl(index), getAdapter().getPageCount()));
        requestList(url, true);
    }

    private void applyUnreadCount() {
        int count = unreadCounter.getUserActivitiesCount();
        getAdapter().setUnreadCount(count);
    }

    /**
     * The adapter is created on first use, and the same instance is reused after that.
     */
    public SubscribeAdapter getAdapter() {
        if (adapter == null) {
            adapter = new SubscribeAdapter(context);
        }
        return adapter;
    }

    /**
     * Unlike reloadIfOnline, this reload always switches the fragment to its normal view and
     * requests the first page, with no login check.
     */
    public void reloadList() {
        SubscribeFragment value = getValue();
        value.showNormalView();
        loadFirstPage();
    }

    public void updateUnreadCount() {
        applyUnreadCount();
    }

    public void reloadIfOnline() {
        if (LoginChecker.isLoggedIn()) {
            loadFirstPage();
        }
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * For lastUpdatedAt 999 the URL gets "&max_last_updated_at=999" after the count; a value of 0
     * or less adds no cursor, which makes the request match a first-page request.
     */
    private static String buildPageUrl(String url, int pageSize, long lastUpdatedAt) {
        url = APIUtil.appendCount(url, pageSize);
        if (lastUpdatedAt > 0) {
            url += ("&max_last_updated_at=" + lastUpdatedAt);
        }
        return APIUtil.buildCommonUrl(url);
    }

    private void requestList(String url, final boolean refresh) {
        // Only first-page loads show a progress indicator, and onCompleted hides it again under
        // the same condition.
        if (refresh) {
            getValue().showProgress();
        }
        ApiManager.getInstance().getPushingList(url, new DefaultHttpCallback<PushingListEntity>() {

            @Override
            public void onSuccess(PushingListEntity listEntity) {
                // The empty-result event is posted before the isActive check, so it is sent even
                // when the fragment is no longer active.
                if(refresh && FollowTabConfig.getInstance().isAllFilter(index) && (listEntity == null || listEntity.subscriptions ==null || listEntity.subscriptions.isEmpty())){
                    EventBus.getInstance().post(new IntArgEvent(2));
                }
                if (getValue().isActive() && listEntity != null) {
                    if (refresh) {
                        getValue().showNormalView();
                        SubscribeAdapter adapter = getAdapter();
                        // On a refresh the item list is replaced, not appended, and update loading
                        // is switched back on in the adapter.
                        adapter.setShouldLoadUpdates(true);
                        adapter.setItems(listEntity.subscriptions);
                    } else {
                        // A later page with no subscriptions list adds nothing and leaves the
                        // current items unchanged.
                        if (listEntity.subscriptions != null) {
                            getAdapter().addItems(listEntity.subscriptions);
                        }
                    }
                }
            }

            @Override
            public void onCompleted() {
                if(refresh) {
                    getValue().hideProgress();
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // A failed first load shows the failed view only when the list is empty, so items
                // already loaded stay visible. A failed later page is reported inside the adapter
                // instead.
                if (refresh) {
                    if (getAdapter().getItemCount() == 0) {
                        getValue().showFailedView();
                    }
                } else {
                    getAdapter().showLoadingFailed();
                }
            }
        });
    }

    /**
     * Only the unread count is reset; the items and the paging state are left as they are.
     */
    public void clearAndReset() {
        getAdapter().setUnreadCount(0);
    }
}
