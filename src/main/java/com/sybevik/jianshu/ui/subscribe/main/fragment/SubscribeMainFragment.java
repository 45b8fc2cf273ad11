/*
 * Hosts the follow screen and swaps among three child pages: a subscription list, a
 * followed-serial list and a signed-out default page. onAttach reads the login flag and path that
 * newInstance stored, subscribes to two event bus streams and casts the host. initView then builds
 * the title bar and picks the first child page from the path. Later switches come from the
 * dropdown filter through onMenuItemSelected. All child swaps go through showFragment, which
 * commits the transaction and toggles the two containers. Bus subscriptions are released in
 * onDetach.
 */
package com.sybevik.jianshu.ui.subscribe.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.widget.PopupMenuBase;
import com.sybevik.jianshu.core.http.callback.RequestState;
import com.sybevik.jianshu.ui.serial.fragment.FollowedSerialFragment;
import com.sybevik.jianshu.ui.subscribe.main.OnSubscribeViewSwitchingListener;
import com.sybevik.jianshu.ui.subscribe.main.SubscribeFilterMenu;
import com.sybevik.jianshu.widget.BlackDropDownMenu;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.rxbus.events.IntHolder;
import com.obrovan.wireless.search.SearchActivity;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.disposables.Disposable;

import java.util.List;

import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;
import jianshu.foundation.util.LogUtil;

/**
 * Listens to the filter dropdown for page changes, to the view-switching callback, and to clicks
 * on the back button, which initView registers with this instance as the listener.
 */
public class SubscribeMainFragment extends BaseJianShuFragment
        implements SubscribeFilterMenu.FilterMenuListener, OnSubscribeViewSwitchingListener, View.OnClickListener {

    private View rootView;
    private ImageView searchButton;
    private TextView titleView;
    private View divider;
    /**
     * Created only in the signed-in branch of initView, so it stays null for signed-out users;
     * every use checks for null.
     */
    private SubscribeFilterMenu dropDownPresenter;
    private GuanZhuDefaultFragment defaultFragment;
    private SubscribeFragment subscribeFragment;
    private FollowedSerialFragment serialFragment;
    /**
     * Both disposables are created in onAttach and handed back to the bus in onDetach, so each
     * attach pairs with exactly one unsubscribe.
     */
    private Disposable refreshSubscription;
    private Disposable eventSubscription;
    /**
     * Taken from the attaching context; a context that does not implement SubscribeHost makes the
     * cast in onAttach throw ClassCastException.
     */
    private SubscribeHost host;
    private Activity activity;

    /**
     * Read from the arguments in onAttach, which runs before initView branches on it.
     */
    private boolean isLogin = false;
    /**
     * Stays true until the first onResume; the bus code 1 handler checks it and skips its
     * unread-count request until then.
     */
    private boolean firstResume = true;
    /**
     * Must be non-null when isLogin is true, because initView calls contains on it.
     */
    private String pathName;
    private ViewGroup subscribeContent;
    private ViewGroup novelContent;

    /**
     * If the subscription list is already visible, it only scrolls to top and refreshes. Otherwise
     * it restores the signed-in header and shows the list. Example: the serial page is showing and
     * subscribeFragment is null, so refreshSelf becomes false; a new list with flag 1 is created
     * and shown, and scrollToTopAndRefresh is not called on it.
     */
    private void refreshIfVisible() {
        boolean isVisible = isSubscribeVisible();
        if (LogUtil.isDebuggable()) LogUtil.logInfo(TAG, "subscribe visible " + isVisible);

        boolean refreshSelf = true;
        if (!isVisible) {
            showFollowHeader();
            // Evaluated before ensureSubscribeFragment, which would make the field non-null and so
            // always allow the refresh.
            refreshSelf = subscribeFragment != null;

            ensureSubscribeFragment(1);
            showFragment(subscribeFragment);
        }

        if (refreshSelf) {
            subscribeFragment.scrollToTopAndRefresh();
        }
    }

    /**
     * Fragment.isVisible is true only when the fragment is added, not hidden, and its view is
     * attached and visible, so a hidden list counts as not visible.
     */
    private boolean isSubscribeVisible() {
        return subscribeFragment != null && subscribeFragment.isVisible();
    }

    /**
     * Does nothing unless the list exists and is attached to this fragment's child manager.
     */
    private void requestSubscribeData() {
        if (subscribeFragment != null && subscribeFragment.isAdded()) {
            subscribeFragment.updateUnreadCount();
        }
    }

    /**
     * Can run more than once, from initView and from refreshIfVisible; each call installs new
     * click listeners that replace the earlier ones. In initView the title set here is then
     * overwritten by the path-specific text.
     */
    private void showFollowHeader() {
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SearchActivity.startFromOthers(getActivity(), true);
                        EventTracker.trackSearchClick(activity, "\u5173\u6ce8");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

        titleView.setText(R.string.all_follow);

        // Returns null if the layout has no such wrapper, so the dropdown trigger is attached only
        // when it exists.
        View titleWrapper = getViewById(R.id.title_wrapper);
        if (titleWrapper != null) {
            titleWrapper.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if (dropDownPresenter != null) {
                                dropDownPresenter.showMenu();
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
        }
    }

    /**
     * Clears the title's compound drawables and disables it, so signed-out users get a plain,
     * non-clickable title with no search button.
     */
    private void hideFollowHeader() {
        searchButton.setVisibility(View.GONE);
        titleView.setText(com.sybevik.jianshu.R.string.guan_zhu);
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        titleView.setEnabled(false);
        titleView.setClickable(false);
    }

    /**
     * Caches views, then picks the first page from pathName by substring match, tested in this
     * order: book, user, collection, notebook, push. Example: "/app/user/list" contains "/user",
     * so the list gets flag 4 and the dropdown selects adapter position 1. Flags and menu
     * positions are separate numberings.
     */
    @Override
    protected void initView(View rootView) {
        titleView = getViewById(com.sybevik.jianshu.R.id.title);
        searchButton = getViewById(R.id.iv_search_action);
        divider = getViewById(com.sybevik.jianshu.R.id.divider);
        subscribeContent = getViewById(R.id.subscribe_content);
        novelContent = getViewById(R.id.fragment_novel);

        getViewById(R.id.back_btn).setOnClickListener(this);

        if (isLogin) {
            showFollowHeader();
            // Adapter position of the dropdown entry to mark as selected; 0 is the fallback for
            // paths that match none of the branches.
            int index = 0;
            dropDownPresenter = new SubscribeFilterMenu(getContext(), titleView);
            dropDownPresenter.addListener(SubscribeMainFragment.this);

            if ("/book".equals(pathName) || pathName.contains("/book")) {
                // Created directly rather than looked up among existing children, unlike the
                // subscription list.
                serialFragment = FollowedSerialFragment.newInstance(1);
                showFragment(serialFragment);
                titleView.setText(R.string.just_load_novel);

                index = 4;
            } else if ("/user".equals(pathName) || pathName.contains("/user")) {
                ensureSubscribeFragment(4);
                showFragment(subscribeFragment);
                titleView.setText(R.string.just_load_user);

                index = 1;
            } else if ("/collection".equals(pathName) || pathName.contains("/collection")) {
                ensureSubscribeFragment(2);
                showFragment(subscribeFragment);
                titleView.setText(R.string.just_load_collection);

                index = 2;
            } else if ("/notebook".equals(pathName) || pathName.contains("/notebook")) {
                ensureSubscribeFragment(3);
                showFragment(subscribeFragment);
                titleView.setText(R.string.just_load_notebook);

                index = 3;
            } else if ("/push".equals(pathName) || pathName.contains("/push")) {
                ensureSubscribeFragment(5);
                showFragment(subscribeFragment);
                titleView.setText(R.string.just_load_push);

                index = 5;
            } else {
                ensureSubscribeFragment(1);
                showFragment(subscribeFragment);
                index = 0;
            }

            // Converts the adapter position into the item's menuId and selects it, so the
            // dropdown's highlighted entry matches the page chosen from the path. Guarded because
            // the menu or its adapter may not be built.
            if (dropDownPresenter.getMenu() != null
                    && dropDownPresenter.getMenu().getAdapter() != null) {
                PopupMenuBase.MenuItem2 menuItem =
                        (PopupMenuBase.MenuItem2) dropDownPresenter.getMenu().getAdapter().getItem(index);
                if (menuItem != null) {
                    int menuId = menuItem.menuId;
                    dropDownPresenter.selectMenuItem(menuId);
                }
            }
        } else {
            // Signed out: shows the default page in subscribe_content and tells the host to
            // disable its subscribe feature.
            hideFollowHeader();
            ensureDefaultFragment(false);
            showFragment(defaultFragment);
            host.setSubscribeEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The whole block is diagnostics, run only in debuggable builds.
        if (LogUtil.isDebuggable()) {
            LogUtil.logInfo(
                    TAG,
                    "onActivityResult requestCode:"
                            + requestCode
                            + " resultCode:"
                            + resultCode
                            + " data is null? "
                            + (data == null));
            boolean isDefaultVisible = defaultFragment == null ? false : defaultFragment.isVisible();
            boolean isSubVisible = subscribeFragment == null ? false : subscribeFragment.isVisible();
            LogUtil.logInfo(
                    TAG,
                    "Default visible "
                            + isDefaultVisible
                            + ", Subscribe visible "
                            + isSubVisible);
        }

        // Only a successful result for request code 16 resets the list's pages, and only if the
        // list has been created.
        if (requestCode == 16
                && resultCode == Activity.RESULT_OK
                && subscribeFragment != null) {
            subscribeFragment.resetPages();
        }
    }

    /**
     * Order matters: arguments must exist, so the fragment must be built through newInstance, or
     * getArguments() is null. The bus subscriptions are made here, before any view exists.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        isLogin = getArguments().getBoolean("isLogin", false);
        pathName = getArguments().getString("KEY_NAME");
        refreshSubscription =
                EventBus.getInstance()
                        .subscribeByType(
                                RequestState.class,
                                new SafeConsumer<RequestState>() {
                                    @Override
                                    public void consume(RequestState requestState) {
                                        // Any RequestState event triggers the refresh, whatever
                                        // its content.
                                        refreshIfVisible();
                                    }
                                });
        eventSubscription =
                EventBus.getInstance()
                        .subscribeByType(
                                IntHolder.class,
                                new SafeConsumer<IntHolder>() {
                                    @Override
                                    public void consume(IntHolder intHolder) {
                                        int code = intHolder.code;
                                        if (code == 1) {
                                            // Skipped before the first resume, because onResume
                                            // issues that first request itself.
                                            if (!firstResume) {
                                                requestSubscribeData();
                                            }
                                        } else if (code == 2) {
                                            // 一键回顶
                                            if (subscribeFragment != null
                                                    && subscribeFragment.isAdded()) {
                                                subscribeFragment.scrollToTopAndRefresh();
                                            }
                                        }
                                    }
                                });
        host = (SubscribeHost) context;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Registered on back_btn in initView; it delegates to the activity's back handling.
        getActivity().onBackPressed();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = getRootView(inflater, container, R.layout.fragment_subscribe_main);
    }

    @Override
    public void onDetach() {
        EventBus.getInstance().unsubscribe(refreshSubscription);
        EventBus.getInstance().unsubscribe(eventSubscription);
        // activity is cleared after super.onDetach(), so later code that uses it, such as the
        // theme switch, must not run once the fragment is detached.
        super.onDetach();
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            requestSubscribeData();
            firstResume = false;
        }
    }

    /**
     * Each resolveAttribute call overwrites the shared typedValue, so every lookup happens right
     * before its own use. The null checks cover calls that arrive before initView has cached the
     * views.
     */
    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        super.onSwitchTheme(theme, typedValue);
        Resources.Theme t = getContext().getTheme();

        if (subscribeContent != null) {
            t.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            subscribeContent.setBackgroundResource(typedValue.resourceId);
        }

        if (novelContent != null) {
            t.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            novelContent.setBackgroundResource(typedValue.resourceId);
        }

        View titleBarRoot = getViewById(R.id.title_bar_root);
        if (titleBarRoot != null) {
            t.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            titleBarRoot.setBackgroundResource(typedValue.resourceId);
        }

        // title
        if (titleView != null) {
            t.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            titleView.setTextColor(getResources().getColor(typedValue.resourceId));
        }

        // divider
        if (divider != null) {
            t.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true);
            divider.setBackgroundResource(typedValue.resourceId);
        }

        ImageView ivTitle = getViewById(com.sybevik.jianshu.R.id.iv_title);
        if (ivTitle != null) {
            t.resolveAttribute(com.sybevik.jianshu.R.attr.icon_dropdown, typedValue, true);
            ivTitle.setImageResource(typedValue.resourceId);
        }

        if (dropDownPresenter != null && dropDownPresenter.getMenu() != null) {
            int[] attr = new int[] {com.sybevik.jianshu.R.attr.bg_subscribe};
            // The popup background comes from a themed drawable attribute; the TypedArray must be
            // recycled after reading index 0.
            TypedArray a = activity.obtainStyledAttributes(attr);
            dropDownPresenter
                    .getMenu()
                    .getListPopWindows()
                    .setBackgroundDrawable(a.getDrawable(0));
            a.recycle();
        }
    }

    /**
     * The two argument keys must match the ones read in onAttach; a null pathName with isLogin
     * true makes initView throw.
     */
    public static SubscribeMainFragment newInstance(boolean isLogin, String pathName) {
        SubscribeMainFragment fragment = new SubscribeMainFragment();
        Bundle args = new Bundle();
        args.putBoolean("isLogin", isLogin);
        args.putString("KEY_NAME", pathName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Left empty; the only data requests shown here go through requestSubscribeData and
     * refreshIfVisible.
     */
    @Override
    protected void loadData() {}

    /**
     * Reuses a SubscribeFragment already in the child manager, for example one restored after
     * recreation, before creating one. defaultFlag is used only on creation. Example: called with
     * 4 when a restored list exists, it keeps that list and ignores 4.
     */
    private void ensureSubscribeFragment(int defaultFlag) {
        if (subscribeFragment == null) {
            SubscribeFragment subFragment = null;
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(i);
                    if (fragment instanceof SubscribeFragment) {
                        subFragment = (SubscribeFragment) fragment;
                        break;
                    }
                }
            }

            if (subFragment != null) {
                subscribeFragment = subFragment;
            } else {
                subscribeFragment = SubscribeFragment.newInstance(defaultFlag, true);
            }
        }
    }

    /**
     * Creates the page once and keeps it; the only caller passes false.
     */
    private void ensureDefaultFragment(boolean isLogin) {
        if (defaultFragment == null) {
            defaultFragment = GuanZhuDefaultFragment.newInstance(isLogin);
        }
    }

    /**
     * Hides every other child and shows the target in one transaction. commitAllowingStateLoss
     * avoids an exception after state is saved, at the cost of possibly losing that transaction. A
     * null fragment only hides the others.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // hide all other fragment
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment f : fragments) {
                if (f != null && f != fragment) {
                    transaction.hide(f);
                }
            }
        }

        if (fragment != null && !(fragment instanceof FollowedSerialFragment)) {
            if (!fragment.isAdded()) {
                // SubscribeFragment and the signed-out default page go into subscribe_content, and
                // FollowedSerialFragment into fragment_novel. The container that is not used is
                // set to GONE.
                transaction.add(R.id.subscribe_content, fragment);
                transaction.show(fragment);
                transaction.commitAllowingStateLoss();
            } else {
                transaction.show(fragment);
                transaction.commitAllowingStateLoss();
            }
            if (subscribeContent != null) {
                subscribeContent.setVisibility(View.VISIBLE);
            }
            if (novelContent != null) {
                novelContent.setVisibility(View.GONE);
            }
        } else if (fragment != null && fragment instanceof FollowedSerialFragment) {
            if (!fragment.isAdded()) {
                transaction.add(R.id.fragment_novel, fragment);
                transaction.show(fragment);
                transaction.commitAllowingStateLoss();
            } else {
                transaction.show(fragment);
                transaction.commitAllowingStateLoss();
            }
            if (subscribeContent != null) {
                subscribeContent.setVisibility(View.GONE);
            }
            if (novelContent != null) {
                novelContent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns without switching if the views are not built yet. Type 6 shows the serial page; any
     * other type shows the list and reloads it with that type. A list this method creates is built
     * with the type and then also given setIndexAndReload, and it is not looked up among existing
     * children first.
     */
    @Override
    public void onMenuItemSelected(BlackDropDownMenu.DropDownMenuItem menuItem) {
        if (titleView != null) {
            titleView.setText(menuItem.titleId);
        } else {
            return;
        }

        if (menuItem.type == 6) {
            if (serialFragment == null) {
                serialFragment = FollowedSerialFragment.newInstance(1);
            }
            showFragment(serialFragment);
        } else {
            if (subscribeFragment == null) {
                subscribeFragment = SubscribeFragment.newInstance(menuItem.type, true);
            }
            showFragment(subscribeFragment);
            subscribeFragment.setIndexAndReload(menuItem.type);
        }
    }

    /**
     * Implemented by the attaching activity; the only call shown disables subscribing when the
     * user is signed out.
     */
    public interface SubscribeHost {
        void setSubscribeEnabled(boolean enable);
    }
}
