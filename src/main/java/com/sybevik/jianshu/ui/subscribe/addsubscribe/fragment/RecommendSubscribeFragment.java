/*
 * Shows a paged list of recommended users and collections to follow in a DefaultAdapter, with
 * SubscribeRecommendPresenter as its data source. initView starts the first load, swipe refresh
 * and retry reload the first page, and adapter flip-over or reload requests the next page; the
 * presenter answers through showList, showMoreList, displayError and showLoadFailure. Follow
 * changes arrive as RequestState events from the EventBus between onAttach and onDetach, update a
 * running followCount and patch the item last passed to onItemClick. With the follow-tab argument
 * from newInstance, a bottom bar with a finish button is shown while the adapter's follow count
 * plus followCount is above zero; otherwise the toolbar gets a back button.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.base.fragment.titlebar.TitlebarBuilder;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.core.http.callback.RequestState;
import com.sybevik.jianshu.core.http.models.CollectionSource;
import com.sybevik.jianshu.core.http.models.DefaultEntity;
import com.sybevik.jianshu.core.http.models.UserSource;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters.DefaultAdapter;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.contract.SubscribeRecommendContract;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.contract.SubscribeRecommendView;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.presenters.SubscribeRecommendPresenter;
import com.sybevik.jianshu.ui.subscribe.main.fragment.SubscribeMainFragment;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.search.BaseRecyclerViewFragmentTemp;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;
import jianshu.foundation.util.LogUtil;

public class RecommendSubscribeFragment extends BaseRecyclerViewFragmentTemp implements SubscribeRecommendView, DefaultAdapter.OnItemActionListener {
    private Activity activity;
    private DefaultAdapter adapter;
    private SubscribeRecommendContract presenter;
    private Disposable eventSubscription;
    /**
     * Id and new state taken from the latest RequestState event; updateItemState matches the
     * clicked item's user or collection id against targetId.
     */
    private long targetId;
    private boolean targetSubscribed;
    /**
     * Index of the item last passed to onItemClick, 0 before any click; each follow event patches
     * only this row.
     */
    private int position;
    private boolean inFollowTab;
    private SubscribeMainFragment.SubscribeHost listener;
    private Toolbar toolbar;
    private View titleDivider, bottomDivider;
    private TextView toolbarTitle;
    private View statusHeightView;
    private FrameLayout bottomContainer;
    private Button subscribeButton;
    /**
     * Net follows counted from events since attach: +1 when an event is enabled, -1 when it is
     * not, never below 0. It is added to adapter.getFollowCount() to decide whether the bottom bar
     * shows.
     */
    private int followCount = 0;


    /**
     * Sends the presenter every non-zero item id and every non-empty source identity already in
     * the adapter, along with the next page index and page size. For example, loaded items with
     * ids 5, 0 and 7 give ids ["5", "7"].
     */
    private void loadNextPage() {
        List<String> ids = new ArrayList<>();
        List<String> channelIds = new ArrayList<>();
        for (int i = 0; i < getAdapter().getPureItemCount(); i++) {
            long id = getAdapter().getItem(i).id;
            if (id != 0) {
                ids.add(String.valueOf(id));
            }
            String channelId = getAdapter().getItem(i).getSource_identity();
            if (!TextUtils.isEmpty(channelId)) {
                channelIds.add(channelId);
            }
        }
        presenter.loadMore(getPageIndex(), getPageSize(), ids.toArray(new String[ids.size()]), channelIds.toArray(new String[channelIds.size()]));
    }

    @Override
    public void displayError() {
        // Presenter callbacks can arrive after the fragment is no longer active, so the adapter is
        // left untouched then.
        if (!isActive()) {
            return;
        }
        getAdapter().showLoadingFailed();
    }

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected void getTitleBar(TitlebarBuilder builder) {
        super.getTitleBar(builder);
        builder.setTextRes(1, R.string.tian_jia_guan_zhu);
        // Tapping the title bar scrolls the list to the top, and returning true consumes the
        // touch.
        builder.setTouchCallback(new TitlebarBuilder.TouchCallback() {
            @Override
            public boolean handleTouch(MotionEvent event) {
                scrollToTop();
                return true;
            }
        });
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        bottomContainer = view.findViewById(R.id.fl_bottom);
        // The presenter is created here, before the callbacks below that call it and before the
        // first loadList.
        presenter = new SubscribeRecommendPresenter(this);
        // getArguments() must be non-null, which holds when the fragment comes from newInstance.
        inFollowTab = getArguments().getBoolean("is_in_follow_tab", false);
        toolbar = view.findViewById(com.sybevik.jianshu.R.id.toolbar);
        statusHeightView = view.findViewById(R.id.view_status_height);
        titleDivider = view.findViewById(com.sybevik.jianshu.R.id.view_line);
        bottomDivider = view.findViewById(R.id.view_line_top);
        subscribeButton = view.findViewById(R.id.btn_follow_finish);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        // Flip-over and reload both ask for the next page; pull-to-refresh starts again from the
        // first page through loadList.
        getAdapter().setFlipOverCallback(new AutoFlipOverRecyclerAdapter.FlipOverCallback() {
            @Override
            public void onFlipOver(int position) {
                loadNextPage();
            }
        });
        getAdapter().setReloadCallback(new AutoFlipOverRecyclerAdapter.ReloadCallback() {
            @Override
            public void onReload(int position) {
                loadNextPage();
            }
        });
        getRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadList();
            }
        });
        presenter.loadList();
        // The adapter field is non-null here only because the getAdapter() calls above created it
        // lazily.
        adapter.setItemListener(this);
        if (inFollowTab) {
            // On Lollipop and later, the status-height view is resized to the status bar height,
            // which is read through the activity set in onAttach.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int statusBarHeight = DeviceUiUtils.getStatusBarHeight(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                view.findViewById(R.id.view_status_height).setLayoutParams(layoutParams);
            }
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // listener is set only when the host is MainActivity, so for other hosts the
                    // click just records the tracking event.
                    if (listener != null) {
                        listener.setSubscribeEnabled(true);
                    }
                    // Reports the same total that drives onFollowCountChanged:
                    // getFollowCount() plus followCount.
                    EventTracker.trackEventWithParam(activity, "regular_user_subscribe_collections", String.valueOf(adapter.getFollowCount() + followCount));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            toolbarTitle.setPadding(DeviceUiUtils.dpToPx(15.0F), 0, 0, 0);
            getAdapter().setHideRecommend(true);
        } else {
            toolbar.setNavigationIcon(activity.getResources().getDrawable(com.sybevik.jianshu.R.drawable.zw_icon_back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    activity.onBackPressed();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @Override
    protected void loadData() {
        // presenter is created in initView, so loadData does nothing if it runs before the view is
        // set up.
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public int getPageIndex() {
        return getAdapter().getNextPage();
    }

    @Override
    public int getPageSize() {
        return getAdapter().getPageCount();
    }

    /**
     * The presenter passed in is ignored; the field is assigned in initView.
     */
    @Override
    public void setPresenter(SubscribeRecommendContract presenter) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity or the cast throws, and a MainActivity host must also
        // implement SubscribeHost.
        activity = (Activity) context;
        if (activity instanceof MainActivity) {
            listener = (SubscribeMainFragment.SubscribeHost) context;
        }
        eventSubscription = EventBus.getInstance().subscribeByType(RequestState.class, new SafeConsumer<RequestState>() {
            @Override
            public void consume(RequestState event) {
                targetId = event.lastUpdated;
                targetSubscribed = event.enabled;
                // For example, two enabled events followed by three disabled ones move followCount
                // through 1, 2, 1, 0 and back to 0 instead of -1.
                if (event.enabled) {
                    followCount++;
                } else {
                    followCount--;
                    if (followCount <= 0) {
                        followCount = 0;
                    }
                }
                // The event is applied to the last clicked row; if that row's id differs from the
                // event's id, nothing changes.
                updateItemState(position);
                if (inFollowTab) {
                    // For example, 3 followed items in the adapter plus followCount 1 give 4, so
                    // the bottom bar becomes visible.
                    int followCount = adapter.getFollowCount() + RecommendSubscribeFragment.this.followCount;
                    onFollowCountChanged(followCount);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getRootView(inflater, container, R.layout.fragment_default);
    }

    @Override
    public void onDetach() {
        // Drops the event subscription made in onAttach so later RequestState events no longer
        // reach this fragment.
        if (eventSubscription != null) {
            EventBus.getInstance().unsubscribe(eventSubscription);
        }
        activity = null;
        super.onDetach();
    }

    @Override
    protected void onRetryClicked() {
        presenter.loadList();
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        super.onSwitchTheme(theme, typedValue);
        // resolveAttribute overwrites the shared typedValue, so each resourceId is read right
        // after its own resolve. The divider value is used for both dividers, and gray0 for both
        // the bottom container and the button text.
        Resources.Theme theme1 = activity.getTheme();
        if (toolbar != null) {
            theme1.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            toolbar.setBackgroundResource(typedValue.resourceId);
        }
        theme1.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true);
        if (titleDivider != null) {
            titleDivider.setBackgroundResource(typedValue.resourceId);
        }
        if (this.bottomDivider != null) {
            this.bottomDivider.setBackgroundResource(typedValue.resourceId);
        }
        if (toolbarTitle != null) {
            theme1.resolveAttribute(com.sybevik.jianshu.R.attr.text_color_1, typedValue, true);
            toolbarTitle.setTextColor(activity.getResources().getColor(typedValue.resourceId));
        }
        if (statusHeightView != null) {
            theme1.resolveAttribute(com.sybevik.jianshu.R.attr.view_status_bar_bg, typedValue, true);
            statusHeightView.setBackgroundResource(typedValue.resourceId);
        }
        theme1.resolveAttribute(com.sybevik.jianshu.R.attr.gray0, typedValue, true);
        if (bottomContainer != null) {
            bottomContainer.setBackgroundResource(typedValue.resourceId);
        }
        if (subscribeButton != null) {
            theme1.resolveAttribute(com.sybevik.jianshu.R.attr.gray0, typedValue, true);
            subscribeButton.setTextColor(activity.getResources().getColor(typedValue.resourceId));
        }
    }

    @Override
    public void showLoadFailure() {
        if (isActive()) {
            showFailedView();
        }
    }

    private void updateItemState(int position) {
        // The view's follow flag is changed only when the item's user or collection id equals
        // targetId. It then marks the adapter's pendingChange and redraws that row.
        DefaultEntity item = getAdapter().getItem(position);
        if (item.isTypeUser()) {
            UserSource user = item.user;
            if (user.id == targetId) {
                user.is_following_user = targetSubscribed;
                getAdapter().pendingChange = true;
                getAdapter().notifyItemChanged(this.position);
            }
        } else if (item.isTypeCollection()) {
            CollectionSource collection = item.collection;
            if (collection.id == targetId) {
                collection.is_subscribed = targetSubscribed;
                getAdapter().pendingChange = true;
                getAdapter().notifyItemChanged(this.position);
            }
        }
    }

    @Override
    protected DefaultAdapter getAdapter() {
        if (adapter == null) {
            adapter = new DefaultAdapter();
        }
        return adapter;
    }

    @Override
    public void showList(@Nullable List<DefaultEntity> items) {
        // A null list is ignored. An empty list shows the empty view without clearing the items
        // already in the adapter.
        if (!isActive() || items == null) return;
        if (LogUtil.isEnabled()) {
            LogUtil.logInfo(TAG, "size " + items.size());
        }
        if (items.size() == 0) {
            showEmptyView();
        } else {
            showNormalView();
            getAdapter().setItems(items);
            if (inFollowTab) {
                // The total is recalculated after new items replace the old ones, because the
                // adapter's follow count may have changed.
                int followCount = getAdapter().getFollowCount() + this.followCount;
                onFollowCountChanged(followCount);
            }
        }
    }

    /**
     * The only place that sets is_in_follow_tab, which initView reads.
     */
    public static RecommendSubscribeFragment newInstance(boolean isInFollowTab) {
        RecommendSubscribeFragment fragment = new RecommendSubscribeFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_in_follow_tab", isInFollowTab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showMoreList(@Nullable List<DefaultEntity> items) {
        // Later pages are appended; a null list is ignored, and an empty page changes nothing.
        if (!isActive() || items == null) return;
        getAdapter().addItems(items);
    }

    @Override
    public void onItemClick(int position) {
        this.position = position;
    }

    @Override
    public void onFollowCountChanged(int count) {
        // Outside the follow tab the count is ignored and the bottom container keeps its layout
        // visibility.
        if (inFollowTab) {
            if (count > 0) {
                bottomContainer.setVisibility(View.VISIBLE);
            } else {
                bottomContainer.setVisibility(View.GONE);
            }
        }
    }
}
