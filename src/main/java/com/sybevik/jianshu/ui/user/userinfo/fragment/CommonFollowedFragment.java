/*
 * Lazily loaded fragment that lists one kind of followed item for a user in a RecyclerView,
 * loading it page by page. The arguments from newInstance give the user id, which onAttach
 * defaults to the signed-in user, and a followedType code. Type 1001 loads followed users through
 * requestUserFollowingListData; every other type goes through requestCommonFollowedListData. When
 * loading starts, the fragment logs a page view, calls initialStatus on the presenter and requests
 * page 1; later pages come from the adapter's flip-over callback. The presenter answers through
 * the UserListView methods, which replace or append items, and updateFollowState patches the
 * selected item from a returned object.
 */
package com.sybevik.jianshu.ui.user.userinfo.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.CollectionAndNotebookListRsp;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.userinfo.UserListView;
import com.sybevik.jianshu.ui.user.userinfo.adapter.CommonFollowedAdapter;
import com.sybevik.jianshu.ui.user.userinfo.presenters.CommonFollowedPresenter;
import com.obrovan.wireless.tracker.EventTracker;

import java.io.Serializable;
import java.util.List;

/**
 * 用户关注、 专题(我关注的、我订阅的)列表的Fragment
 */
public class CommonFollowedFragment extends LazyLoadFragment implements UserListView {

    /**
     * Bundle keys shared by newInstance and onAttach.
     */
    private static final String KEY_USER_ID = "KEY_USER_ID";
    private static final String KEY_FOLLOWED_TYPE = "KEY_FOLLOWED_TYPE";
    private FragmentActivity activity;
    private CommonFollowedPresenter presenter;
    private CommonFollowedAdapter adapter;

    private JSSwipeRefreshLayout refreshLayout;
    /**
     * The codes handled here are 1001 for users, 1002 for collections, and 1003 and 1004 for
     * notebooks.
     */
    private int followedType; // 区别列表中Item的内容
    private long userId; // 标记用户

    /**
     * No user id is stored, so onAttach falls back to the signed-in user's id.
     */
    public static CommonFollowedFragment newInstance(int followedType) {
        CommonFollowedFragment noteListInternalFragment = new CommonFollowedFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_FOLLOWED_TYPE, followedType);
        noteListInternalFragment.setArguments(args);
        return noteListInternalFragment;
    }

    public static CommonFollowedFragment newInstance(long userId, int followedType) {
        CommonFollowedFragment fragment = new CommonFollowedFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_USER_ID, userId);
        args.putInt(KEY_FOLLOWED_TYPE, followedType);
        fragment.setArguments(args);
        return fragment;
    }

    private void initPresenter() {
        // The presenter is created once and bound to the userId read in onAttach, so onAttach has
        // to run before initView.
        if (this.presenter == null) {
            this.presenter = new CommonFollowedPresenter(this, this.userId);
        }
    }

    private void trackPageView() {
        String event = "";
        // Only 1001 to 1003 have event names. Any other type, such as 1004, leaves event empty,
        // and nothing is logged.
        switch (this.followedType) {
            case 1001:
                event = "view_my_followings_page";
                break;
            case 1002:
                event = "view_my_collection_page";
                break;
            case 1003:
                event = "view_my_notebook_page";
                break;
        }

        if (!TextUtils.isEmpty(event)) {
            EventTracker.trackEventAndLog(activity, event);
        }
    }

    @Override
    public void showCollections(List<CollectionAndNotebookListRsp> mCollections, boolean isRefresh) {
        applyItems(isRefresh, mCollections);
    }

    @Override
    public void showUsers(List<UserRB> users, boolean isRefresh) {
        applyItems(isRefresh, users);
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showLoading() {
        showFailedView();
    }

    @Override
    public void hideLoading() {
        showFailedView();
    }

    @Override
    protected int getReplaceableViewId() {
        return R.id.refresh_view;
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue tv) {
        super.onSwitchTheme(theme, tv);
        // The background attribute is resolved from the activity's theme at switch time, so the
        // refresh layout follows the new theme. The adapter is then redrawn so its rows rebind.
        TypedValue typedValue = new TypedValue();
        Resources.Theme t = activity.getTheme();
        if (refreshLayout != null) {
            t.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            refreshLayout.setBackgroundResource(typedValue.resourceId);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without a KEY_USER_ID argument, the signed-in user's id is used. A missing type reads as
        // 0 from getInt.
        this.userId = getArguments().getLong(KEY_USER_ID, UserSessionManager.getInstance().getCurrentUserId());
        this.followedType = getArguments().getInt(KEY_FOLLOWED_TYPE);
        this.activity = getActivity();
    }

    @Override
    protected void initView(View v) {
        refreshLayout = (JSSwipeRefreshLayout) getViewById(R.id.refresh_view);
        // The base class receives the refresh layout it drives.
        setRefreshLayout(refreshLayout);
        initPresenter();

        RecyclerView recyclerView = (RecyclerView) getViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter is given followedType so it can render rows of the matching kind.
        adapter = new CommonFollowedAdapter(activity, followedType);
        adapter.setOnFlipOverListener(new AutoFlipOverRecyclerViewAdapter.FlipOverListener() {

            // The adapter reports which page it needs; page 1 comes from onStartLoadData and
            // onRetryClicked instead.
            @Override
            public void onFlipOver(int page) {
                requestFollowedDataList(page);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return createViewWithCache(inflater, container, R.layout.fragment_note_list_inernal);
    }

    @Override
    protected void onRetryClicked() {
        // A retry always starts again from page 1.
        requestFollowedDataList(1);
    }

    @Override
    protected void onStartLoadData() {
        trackPageView();
        // The field is read into a local before the null check, and the same pattern is used in
        // requestFollowedDataList.
        CommonFollowedPresenter presenter = this.presenter;
        if (presenter != null) {
            // initialStatus is called before page 1 is requested so that paging starts from the
            // beginning.
            presenter.initialStatus();
        }
        showProgress();
        requestFollowedDataList(1);
    }

    private void requestFollowedDataList(int page) {
        CommonFollowedPresenter presenter = this.presenter;
        if (presenter != null) {
            // 1001 uses the following-users request; every other code is passed on with its type.
            if (followedType != 1001) {
                presenter.requestCommonFollowedListData(page, followedType);
            } else {
                presenter.requestUserFollowingListData(page);
            }
        }
    }

    /**
     * 更新关注状态
     */
    public void updateFollowState(int followedType, Serializable returnObj) {
        int selectedPosition = adapter.getSelectedPosition();
        Object itemData = adapter.getItem(selectedPosition);

        // -1 means no row is selected, and then nothing is changed or redrawn.
        if (selectedPosition != -1) {
            // The switch uses the parameter rather than the field. Each case casts the selected
            // item to the type that code lists and copies values only when returnObj has the
            // expected class.
            switch (followedType) {
                case 1001:
                    UserRB user = (UserRB) itemData;
                    if (returnObj instanceof UserRB) {
                        user.is_following_user = ((UserRB) returnObj).is_following_user;
                    }
                    break;
                case 1002:
                    CollectionAndNotebookListRsp collectionData = (CollectionAndNotebookListRsp) itemData;
                    if (returnObj instanceof Collection) {
                        Collection returnCollection = ((Collection) returnObj);
                        // Collection names differ from the row's: is_subscribed becomes
                        // is_subscribing and title becomes name.
                        collectionData.is_subscribing = returnCollection.is_subscribed;
                        collectionData.subscribers_count = returnCollection.subscribers_count;
                        collectionData.name = returnCollection.title;
                    }
                    break;
                case 1003:
                    CollectionAndNotebookListRsp notebookData = (CollectionAndNotebookListRsp) itemData;
                    if (returnObj instanceof Notebook) {
                        Notebook returnNotebook = ((Notebook) returnObj);
                        notebookData.is_subscribing = returnNotebook.is_subscribing;
                        notebookData.subscribers_count = returnNotebook.subscribers_count;
                        notebookData.public_notes_count = returnNotebook.notes_count;
                        notebookData.name = returnNotebook.name;
                    }
                    break;
                case 1004:
                    notebookData = (CollectionAndNotebookListRsp) itemData;
                    if (returnObj instanceof Notebook) {
                        Notebook returnNotebook = ((Notebook) returnObj);
                        // For 1004 the subscription flag comes from is_subscribed(), while 1003
                        // reads the is_subscribing field.
                        notebookData.is_subscribing = returnNotebook.is_subscribed();
                        notebookData.subscribers_count = returnNotebook.subscribers_count;
                        notebookData.public_notes_count = returnNotebook.notes_count;
                        notebookData.name = returnNotebook.name;
                    }
                    break;
            }
            // The list is redrawn and the selection cleared, so a later call with no new selection
            // changes nothing.
            adapter.notifyDataSetChanged();
            adapter.setSelectedPosition(-1);
        }
    }

    private void applyItems(boolean isRefresh, List<? extends ResponseBean> data) {
        if (isRefresh) {
            // A refresh hides the progress view, replaces all items and then disables
            // pull-to-refresh. Later pages are appended to the items already shown.
            hideProgress();
            adapter.setItems(data);
            refreshLayout.setEnabled(false);
        } else {
            adapter.addItems(data);
        }

    }
}
