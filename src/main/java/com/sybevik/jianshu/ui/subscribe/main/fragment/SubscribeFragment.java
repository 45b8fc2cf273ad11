/*
 * Hosts the pull-to-refresh, paged subscription feed for one follow tab and hands all loading to a
 * SubscribePresenter. The tab index and default-tab flag are read from the arguments in onCreate,
 * and the presenter is built from them together with the activity captured in onAttach. The list
 * adapter is owned by the presenter and returned through getAdapter, so adapter access is only
 * valid after onCreate. Two bus events are handled: FlagHolder scrolls to the top and reloads,
 * while RequestState either reloads or opens the menu of a matching item. When a visible,
 * non-default tab using the all filter ends up empty, it also posts IntArgEvent(2).
 */
package com.sybevik.jianshu.ui.subscribe.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.core.http.callback.RequestState;
import com.sybevik.jianshu.core.http.models.PushingListEntity;
import com.sybevik.jianshu.ui.home.main.follow.FollowTabConfig;
import com.sybevik.jianshu.ui.subscribe.main.OnSubscribeViewSwitchingListener;
import com.sybevik.jianshu.ui.subscribe.main.adapters.SubscribeAdapter;
import com.sybevik.jianshu.ui.subscribe.main.presenter.SubscribePresenter;
import com.obrovan.jshulib.rxbus.events.FlagHolder;
import com.obrovan.jshulib.rxbus.events.IntArgEvent;
import com.obrovan.jshulib.search.BaseRecyclerViewFragmentTemp;

import java.util.List;
import java.util.regex.Pattern;

import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;

public class SubscribeFragment extends BaseRecyclerViewFragmentTemp {

	private Activity activity;
	private int index = 0;
	private boolean isDefaultTab = false;
    private SubscribePresenter presenter;

	private void registerEvents() {
		registerRxBusEvent(FlagHolder.class, new SafeConsumer<FlagHolder>() {
            @Override
            public void consume(FlagHolder event) {
                scrollToTopAndRefresh();
            }
        });

		// When enabled, the list scrolls to the top and reloads. Otherwise, the first item whose
		// source_identity contains lastUpdated as a whole number gets its menu shown. For example,
		// 42 matches "u_42" but not "1423".
		registerRxBusEvent(RequestState.class, new SafeConsumer<RequestState>() {
            @Override
            public void consume(RequestState event) {
                // A null event is ignored instead of being treated as disabled.
                if (event == null) return;

                if (event.enabled) {
                    scrollToTopAndRefresh();
                } else {
                    if (getAdapter() != null) {

                        List<PushingListEntity.PushingEntity> allData = getAdapter().getAllItems();
                        if (allData != null && !allData.isEmpty()) {
                            PushingListEntity.PushingEntity updateItem = null;
                            for (PushingListEntity.PushingEntity item : allData) {
                                if (!event.enabled) {
                                    // A new pattern is compiled for each item and quoted, so the
                                    // number is matched literally as text.
                                    if (Pattern.compile("(?<!\\d)" + Pattern.quote(String.valueOf(event.lastUpdated)) + "(?!\\d)").matcher(item.source_identity).find()) {
                                        updateItem = item;
                                        break;
                                    }
                                }
                            }
                            // Only the first match gets its menu opened; when nothing matches, no
                            // menu is shown.
                            if (updateItem != null) {
                                getAdapter().showItemMenu(updateItem);
                            }
                        }

                        // This check runs whether or not a match was found. It posts
                        // IntArgEvent(2), the same event the presenter posts after an empty first
                        // page, but only when the tab is visible, not the default tab, filtered to
                        // all and has no items.
                        if (!isDefaultTab && isVisible()&& FollowTabConfig.getInstance().isAllFilter(index) && (getAdapter().getAllItems() == null || getAdapter().getAllItems().isEmpty())) {
                            EventBus.getInstance().post(new IntArgEvent(2));
                        }
                    }
                }
            }
        });
	}

	/**
	 * The new index is used by the next URL the presenter builds, and the reload happens only for
	 * a logged-in user.
	 */
	public void setIndexAndReload(int index) {
        presenter.setIndex(index);
        presenter.reloadIfOnline();
    }
	
	@Override
	protected void initView(View view) {
		super.initView(view);

        // A pull-to-refresh reloads the first page without the login check that reloadIfOnline
        // performs.
        getRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.reloadList();
            }
        });
	}

	/**
	 * Only the adapter's unread count is set back to zero; the loaded items stay in place.
	 */
	public void resetPages() {

        presenter.clearAndReset();
	}

	public void updateUnreadCount() {
        presenter.updateUnreadCount();
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity captured here becomes the presenter's context in onCreate, so onAttach has
        // to run first, as the fragment lifecycle ensures.
        activity = (Activity) context;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, index stays 0 and isDefaultTab stays false.
            index = args.getInt("KEY_INDEX");
            isDefaultTab = args.getBoolean("KEY_BOOLEAN");
        }

        // The presenter is built before registerEvents so that the event handlers and getAdapter
        // have a presenter to use.
        presenter = new SubscribePresenter(activity, this, index);
        presenter.setRefreshing(isDefaultTab);

        Fragment parent = getParentFragment();
        if (parent instanceof OnSubscribeViewSwitchingListener) {
            OnSubscribeViewSwitchingListener listener = (OnSubscribeViewSwitchingListener) parent;
        }
        registerEvents();
    }


    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
	}

	/**
	 * The keys written here are the ones onCreate reads back.
	 */
	public static SubscribeFragment newInstance(int index, boolean isDefaultTab) {
    	SubscribeFragment fragment = new SubscribeFragment();
    	Bundle bundle = new Bundle();
    	bundle.putInt("KEY_INDEX", index);
    	bundle.putBoolean("KEY_BOOLEAN", isDefaultTab);
    	fragment.setArguments(bundle);
    	return fragment;
	}
	

	@Override
	public void onRefreshPage() {
		scrollToTopAndRefresh();
	}

    @Override
    protected void onRetryClicked() {
        presenter.reloadIfOnline();
    }

    @Override
    protected void onStartLoadData() {
        presenter.reloadIfOnline();
    }

    /**
     * The list is scrolled first and then the first page is reloaded. The null check covers calls
     * made before onCreate has created the presenter.
     */
    public void scrollToTopAndRefresh() {
        scrollToTop();
        if (presenter != null) {
            presenter.reloadList();
        }
    }

    /**
     * The return type is narrowed to SubscribeAdapter so callers get its specific methods, such as
     * getAllItems and showItemMenu.
     */
    @Override
    protected SubscribeAdapter getAdapter() {
        return presenter.getAdapter();
    }
}
