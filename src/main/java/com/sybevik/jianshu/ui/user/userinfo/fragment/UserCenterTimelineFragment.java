/*
 * Shows one user's timeline in a RecyclerView and loads it lazily. onStartLoadData from
 * LazyLoadFragment fetches a first page of 15 entries, and the adapter's flip-over callback pages
 * further back. userId comes from the "KEY_USER_ID" argument read in onAttach. dataLoaded becomes
 * true only after a non-null first page arrives, and it gates loadMore, so paging can't begin
 * before the list has its first page. The adapter's reload callback repeats the first-page
 * request.
 */
package com.sybevik.jianshu.ui.user.userinfo.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.TimelineRequestModel;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.notification.NotificationTypes;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.userinfo.adapter.UserTimeLineAdapter;

import java.util.Arrays;
import java.util.List;

public class UserCenterTimelineFragment extends LazyLoadFragment implements AutoFlipOverRecyclerViewAdapter.FlipOverListener, AutoFlipOverRecyclerViewAdapter.ReloadListener {
    private String userId;
    private RecyclerView recyclerView;
    private UserTimeLineAdapter adapter;
    /**
     * Set only in requestData's success path and never reset, so paging stays enabled after a
     * reload.
     */
    private boolean dataLoaded;

    public static UserCenterTimelineFragment newInstance(String userId) {
        UserCenterTimelineFragment f = new UserCenterTimelineFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_USER_ID", userId);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Scans from the end for the last timeline-type entry, because other flow types may trail the
     * list, and uses its id as the paging cursor.
     */
    private void loadMore() {
        if (!dataLoaded) return;

        // With no data there is no cursor, so no request is sent.
        if (null != adapter.getData() && adapter.getData().size() > 0) {
            TimelineRequestModel requestModel = new TimelineRequestModel();
            requestModel.count = 15;
            Flow flow = null;
            for (int i = adapter.getData().size() - 1; i >= 0; i--) {
                if (adapter.getData().get(i).getFlowObject().isTimeLineType()) {
                    flow = adapter.getData().get(i);
                    break;
                }
            }
            // If no entry is timeline-type there is no id to page from, and the call ends.
            if (null == flow) return;
            long maxId = flow.getFlowObject().getTimeLineRB().id;
            // Subtracting one excludes the last shown item. For example, a last id of 1000
            // sends max_id 999. This is taken from the last timeline entry in the list.
            requestModel.max_id = String.valueOf(maxId - 1);
            String[] types = NotificationTypes.getAllFeedTypes();
            // Each page asks for every feed type from NotificationTypes. Results are appended to
            // the adapter, and failures get DefaultHttpCallback's default handling.
            ApiManager.getInstance().getTimeline(userId, requestModel, Arrays.asList(types), new DefaultHttpCallback<List<Flow>>() {
                @Override
                public void onFailure(int i, String error) {
                    super.onFailure(i, error);
                }

                @Override
                public void onSuccess(List<Flow> flows) {
                    adapter.addItems(flows);
                }
            });
        }
    }

    /**
     * The first page is sent without a max_id. setItems replaces whatever the adapter held, which
     * is what onReload relies on when it calls this method.
     */
    private void requestData() {
        TimelineRequestModel requestModel = new TimelineRequestModel();
        requestModel.count = 15;
        String[] types = NotificationTypes.getAllFeedTypes();
        ApiManager.getInstance().getTimeline(userId, requestModel, Arrays.asList(types), new DefaultHttpCallback<List<Flow>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onSuccess(List<Flow> data) {
                // A null result leaves both dataLoaded and the list unchanged.
                if (null == data) {
                    return;
                }
                dataLoaded = true;
                adapter.setItems(data);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_center_timeline;
    }

    @Override
    protected int getReplaceableViewId() {
        return R.id.root_layout;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        recyclerView = (RecyclerView) getViewById(R.id.recycler_timeline);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new UserTimeLineAdapter(getActivity());
        // The fragment receives the adapter's flip-over and reload callbacks, so the adapter
        // drives loadMore and requestData.
        adapter.setOnFlipOverListener(this);
        adapter.setOnReloadListener(this);
        adapter.setEnableEmptyView(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        // userId stays null when no arguments were set.
        if (null != bundle) {
            userId = bundle.getString("KEY_USER_ID");
        }
    }

    @Override
    public void onFlipOver(int position) {
        loadMore();
    }

    @Override
    public void onReload(int position) {
        requestData();
    }

    @Override
    protected void onStartLoadData() {
        super.onStartLoadData();
        requestData();
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        super.onSwitchTheme(theme, typedValue);
        Resources.Theme currentTheme = getActivity().getTheme();

        // common_bg_height is resolved once and applied to both timeline edge views, after which
        // the adapter restyles its own rows.
        currentTheme.resolveAttribute(R.attr.common_bg_height, typedValue, true);
        getViewById(R.id.view_top_timeline).setBackgroundResource(typedValue.resourceId);
        getViewById(R.id.view_bottom_timeline).setBackgroundResource(typedValue.resourceId);

        adapter.notifyThemeChanged(theme);
    }
}
