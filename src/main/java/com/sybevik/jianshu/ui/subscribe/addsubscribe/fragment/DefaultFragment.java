/*
 * Shows the paged list of subscription suggestions, either as a standalone screen with a back
 * arrow or inside MainActivity's follow tab with a bottom bar that opens recommendations. The
 * fragment acts as the presenter's view: the adapter's next-page and reload callbacks and
 * pull-to-refresh call the presenter, which answers through showData, appendData and the error
 * methods. A FollowChangedEvent subscription, live from onAttach to onDetach, updates the follow
 * flag of the row last reported through setCurrentPosition. It also keeps a running follow count
 * that decides whether the bottom bar is visible.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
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

import com.sybevik.jianshu.base.AutoFlipOverFragment;
import com.sybevik.jianshu.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.base.widgets.MenuProvider;
import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.common.widget.RefreshView;
import com.sybevik.jianshu.core.http.events.FollowChangedEvent;
import com.sybevik.jianshu.ui.home.main.MainActivity;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.adapter.SubscribeAdapter;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.contract.SubscribeContract;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.entities.DefaultEntity;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.presenter.SubscribePresenter;
import com.sybevik.jianshu.ui.subscribe.main.fragment.SubscribeMainFragment;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.EventBus;
import jianshu.foundation.util.Logger;
import jianshu.foundation.util.ThemeConstants;

import rx.Subscription;
import rx.functions.Action1;

public class DefaultFragment extends AutoFlipOverFragment<DefaultEntity> implements SubscribeAdapter.OnItemActionListener
        , SubscribeContract.SubscribeView {

    /**
     * Built in initViews and used for every load, refresh and release; setPresenter leaves it
     * untouched.
     */
    private SubscribeContract.Presenter presenter;
    private FrameLayout bottomLayout;
    private Toolbar toolbar;
    private View statusHeightView;
    private View lineView;
    /**
     * Held from onAttach to onDetach; initViews, applyTheme and the click handlers read it, so
     * they need the fragment to be attached.
     */
    private Activity activity;
    private SubscribeAdapter adapter;
    private Button openRecommendButton;
    private TextView toolbarTitle;
    private boolean isInFollowTab;

    /**
     * Position of the row last acted on, plus the id and state from the latest follow event;
     * refreshItem changes that one row only when its user or collection id equals followedId.
     */
    private int currentPosition;
    private long followedId;
    private boolean followedState;
    private Subscription subscription;
    private View bottomLineView;
    /**
     * Set only when the host is MainActivity, which is cast to the listener; otherwise it stays
     * null and the open-recommend click only sends the analytics event.
     */
    private SubscribeMainFragment.OnOpenRecommendListener callback;

    // Follows made from this list, added to the adapter's count for the bottom bar
    private int followCount = 0;

    /**
     * Both adapter hooks return the same lazily made instance, so paging and the base list share
     * one adapter.
     */
    @Nullable
    @Override
    protected AutoFlipOverRecyclerViewAdapter createFlipAdapter() {
        return getAdapterInstance();
    }

    @Override
    protected BaseRecyclerViewAdapter buildAdapter() {
        return getAdapterInstance();
    }

    /**
     * The flag is read back in initViews: true gives the follow-tab layout with a status-bar
     * spacer and bottom bar, false gives a back arrow in the toolbar.
     */
    public static DefaultFragment newInstance(boolean isInFollowTab) {
        DefaultFragment fragment = new DefaultFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_in_follow_tab", isInFollowTab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, R.layout.fragment_default);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is an Activity; any other Context makes it throw.
        activity = (Activity) context;
        if (activity instanceof MainActivity) {
            callback = (SubscribeMainFragment.OnOpenRecommendListener) context;
        }
        subscription = EventBus.getInstance().register(FollowChangedEvent.class, new Action1<FollowChangedEvent>() {
            @Override
            public void call(FollowChangedEvent onFollowChangedEvent) {
                followedId = onFollowChangedEvent.id;
                followedState = onFollowChangedEvent.isFollowed;
                // followCount is kept at zero or above. Example: follow, follow, unfollow,
                // unfollow, unfollow gives 1, 2, 1, 0, 0, so the bar total
                // adapter.getFollowedCount() + followCount never falls below the adapter's own
                // count.
                if (onFollowChangedEvent.isFollowed) {
                    followCount++;
                } else {
                    followCount--;
                    if (followCount <= 0) followCount = 0;
                }

                // The event carries no position, so the row checked is the one last set through
                // setCurrentPosition.
                refreshItem(currentPosition);
                if (isInFollowTab) {
                    updateFollowBadge(adapter.getFollowedCount() + followCount);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        // Stops follow events from reaching a detached fragment whose activity field is about to
        // become null.
        if (subscription != null) EventBus.getInstance().unregister(subscription);
        activity = null;
        super.onDetach();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected void setupMenu(MenuProvider provider) {
        super.setupMenu(provider);
        // Menu id 1 carries the add-follow label; any touch on the menu runs onMenuClicked and is
        // consumed.
        provider.addMenuItem(1, R.string.tian_jia_guan_zhu);
        provider.setOnMenuTouchListener(new MenuProvider.OnMenuTouchListener() {
            @Override
            public boolean onMenuTouch(MotionEvent motionEvent) {
                onMenuClicked();
                return true;
            }
        });
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        bottomLayout = (FrameLayout) rootView.findViewById(R.id.fl_bottom);
        presenter = new SubscribePresenter(this);
        // getArguments() must be non-null, which holds when the fragment comes from newInstance.
        isInFollowTab = getArguments().getBoolean("is_in_follow_tab", false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        statusHeightView = rootView.findViewById(R.id.view_status_height);
        lineView = rootView.findViewById(R.id.view_line);
        bottomLineView = rootView.findViewById(R.id.view_line_bottom);
        openRecommendButton = (Button) rootView.findViewById(R.id.btn_open_recommend);
        toolbarTitle = (TextView) rootView.findViewById(R.id.toolbar_title);
        // Next-page and reload both rebuild the request from the rows already loaded; the page
        // numbers passed in are ignored, because loadSubscribeData reads them from the adapter.
        getAdapterInstance().setOnLoadNextPageListener(new AutoFlipOverRecyclerViewAdapter.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage(int nextPage) {
                loadSubscribeData();
            }
        });
        getAdapterInstance().setOnReloadListener(new AutoFlipOverRecyclerViewAdapter.OnReloadListener() {
            @Override
            public void onReload(int currPage) {
                loadSubscribeData();
            }
        });
        setOnRefreshListener(new RefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
        // adapter is non-null here because getAdapterInstance has already run above.
        adapter.setOnItemActionListener(this);

        if (isInFollowTab) {
            // From Lollipop on, the spacer is sized to the status bar height so the toolbar sits
            // below it; older versions keep the height set in the layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AssetUtil.getStatusBarHeight(activity));
                rootView.findViewById(R.id.view_status_height).setLayoutParams(llParams);
            }
            openRecommendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) callback.onOpenRecommend(true);

                    // The analytics value is the same total that drives the bottom bar, sent as
                    // text. Example: 3 follows counted by the adapter plus 2 from events sends
                    // "5".
                    Analytics.onEvent(activity, "regular_user_subscribe_collections", adapter.getFollowedCount() + followCount + "");
                }
            });
            // The follow tab has no navigation icon, so the title gets 15dp of left padding
            // instead.
            toolbarTitle.setPadding(AssetUtil.dp2px(15.0F), 0, 0, 0);
            getAdapterInstance().setInFollowTab(true);
        } else {
            // Outside the follow tab, the back arrow passes the click to the activity's back
            // handling.
            toolbar.setNavigationIcon(activity.getResources().getDrawable(R.drawable.zw_icon_back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }

    /**
     * Collects the ids of every loaded row, skipping zero ids and empty identities, and passes
     * both arrays with the adapter's page count and current page to the presenter. The arrays can
     * differ in length. Example: rows with ids 5, 0, 9 and identities "a", "", "b" give ids
     * {"5","9"} and identities {"a","b"}.
     */
    private void loadSubscribeData() {
        List<String> ids = new ArrayList<>();
        List<String> identityIds = new ArrayList<>();
        for (int i = 0; i < getAdapterInstance().getDataCount(); i++) {
            long id = getAdapterInstance().getItem(i).id;
            if (id != 0) {
                ids.add(String.valueOf(id));
            }
            String source_identity = getAdapterInstance().getItem(i).getSource_identity();
            if (!TextUtils.isEmpty(source_identity)) {
                identityIds.add(source_identity);
            }
        }

        presenter.loadSubscriptions(getPageCount(), getCurrentPage(), ids.toArray(new String[ids.size()]), identityIds.toArray(new String[identityIds.size()]));
    }

    @Override
    public void setPresenter(SubscribeContract.Presenter presenter) {

    }

    /**
     * Creates the adapter on the first call and returns that same instance afterwards, so it
     * exists before initViews uses it.
     */
    protected SubscribeAdapter getAdapterInstance() {
        if (adapter == null) adapter = new SubscribeAdapter();
        return adapter;
    }

    @Override
    public void showLoadMoreError() {
        // Results can arrive after the view is torn down, so these callbacks check isViewActive
        // first.
        if (isViewActive()) {
            getAdapterInstance().setLoadMoreFailed();
        }
    }

    @Override
    public void showRefreshError() {
        if (isViewActive()) {
            // Retry calls refresh, the same path as pull-to-refresh.
            showRetryView(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.refresh();
                }
            });
        }
    }

    @Override
    public int getPageCount() {
        return getAdapterInstance().getPageCount();
    }

    @Override
    public int getCurrentPage() {
        return getAdapterInstance().getCurrentPage();
    }

    @Override
    public void showData(@Nullable List<DefaultEntity> defaultEntityList) {
        // A null list changes nothing and an empty list shows the empty view. Otherwise the rows
        // replace the adapter's items and, in the follow tab, the bottom bar is recomputed from
        // the new rows plus followCount.
        if (!isViewActive()) return;

        if (defaultEntityList == null) return;
        if (Logger.isDebug()) Logger.debug(TAG, "size " + defaultEntityList.size());
        if (defaultEntityList.size() == 0) {
            showEmptyView();
        } else {
            showContentView();
            getAdapterInstance().setItems(defaultEntityList);
            if (isInFollowTab) {
                updateFollowBadge(adapter.getFollowedCount() + followCount);
            }
        }
    }

    @Override
    public void appendData(@Nullable List<DefaultEntity> defaultEntityList) {
        if (!isViewActive()) return;

        // Rows are appended as given; an empty page does not switch to the empty view.
        if (defaultEntityList == null) return;
        getAdapterInstance().addItems(defaultEntityList);
    }

    @Override
    protected void releasePresenter() {
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void applyTheme(ThemeConstants.ThemeEnum newTheme) {
        super.applyTheme(newTheme);

        // One TypedValue is reused for every attribute, so each resource id is read right after
        // its own resolveAttribute call.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();

        if (toolbar != null) {
            theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            toolbar.setBackgroundResource(typedValue.resourceId);
        }

        theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
        if (lineView != null) {
            lineView.setBackgroundResource(typedValue.resourceId);
        }
        if (bottomLineView != null) {
            bottomLineView.setBackgroundResource(typedValue.resourceId);
        }

        if (toolbarTitle != null) {
            theme.resolveAttribute(R.attr.text_color_1, typedValue, true);
            // text_color_1 and gray0 are read as color resources for text, not as backgrounds.
            toolbarTitle.setTextColor(activity.getResources().getColor(typedValue.resourceId));
        }

        if (statusHeightView != null) {
            theme.resolveAttribute(R.attr.view_status_bar_bg, typedValue, true);
            statusHeightView.setBackgroundResource(typedValue.resourceId);
        }

        theme.resolveAttribute(R.attr.gray0, typedValue, true);
        if (bottomLayout != null) {
            bottomLayout.setBackgroundResource(typedValue.resourceId);
        }

        if (openRecommendButton != null) {
            theme.resolveAttribute(R.attr.gray0, typedValue, true);
            openRecommendButton.setTextColor(activity.getResources().getColor(typedValue.resourceId));
        }
    }

    @Override
    public void updateFollowBadge(int count) {
        // The count only matters in the follow tab; there, a total above zero shows the bar and
        // zero or less hides it.
        if (isInFollowTab) {
            if (count > 0) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    private void refreshItem(int position) {
        // Returns early for a position outside the loaded rows, including the initial 0 when the
        // list is empty.
        if (position < 0 || position >= getAdapterInstance().getDataCount()) return;
        DefaultEntity entity = getAdapterInstance().getItem(position);
        // Only TYPE_USER and TYPE_COLLECTION rows are matched, and other row types are left as
        // they are. The model is changed in place and the row redrawn; position and
        // currentPosition are equal here, because refreshItem is called only with currentPosition.
        if (entity.isTypeUser()) {
            if (entity.user.id == followedId) {
                entity.user.is_following_user = followedState;
                getAdapterInstance().notifyItemChanged(currentPosition);
            }
        } else if (entity.isTypeCollection()) {
            if (entity.collection.id == followedId) {
                entity.collection.is_subscribed = followedState;
                getAdapterInstance().notifyItemChanged(currentPosition);
            }
        }
    }
}
