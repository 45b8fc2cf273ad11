/*
 * Bottom-anchored dialog that lists who bought a note. newInstance stores the note id in the
 * arguments, and initViews finds the views. onActivityCreated then reads the id, attaches a
 * BoughtUserAdapter and starts the first load. Pull-to-refresh and the adapter's flip-over
 * callback both go through loadData, which requests 15 buyers per page. It then replaces or
 * appends the adapter's items and stops the spinner when the request completes.
 */
package com.sybevik.jianshu.jspay.pay;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.paid.BoughtUser;
import com.sybevik.jianshu.jspay.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class BoughtUserListDialog extends BaseDialogFragment
        implements SwipeRefreshLayout.OnRefreshListener, AutoFlipOverRecyclerViewAdapter.FlipOverListener {

    private JSSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private BoughtUserAdapter adapter;
    /**
     * Read from the "note_id" argument in onActivityCreated, and used by every request.
     */
    private long noteId;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_bought_user_list;
    }

    @Override
    public void initViews(View view) {
        TextView closeView = (TextView) view.findViewById(R.id.tv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        refreshLayout = (JSSwipeRefreshLayout) view.findViewById(R.id.refresh_layout_bought_user_list);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onActivityCreated() {
        setBackgroundTransparent();
        setGravity(Gravity.BOTTOM);
        setSize(1F, 0.6F);
        setAnim(R.style.PopupAnimation);

        // getArguments() is only filled when the dialog is built through newInstance; if the key
        // is missing, Bundle.getLong returns 0.
        noteId = getArguments().getLong("note_id");

        adapter = new BoughtUserAdapter();
        adapter.setOnFlipOverListener(this);
        recyclerView.setAdapter(adapter);

        // setRefreshing only shows the spinner and does not call the listener, so the first page
        // is requested by calling onRefresh directly.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getContext(), getTheme());
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onFlipOver(int pageIndex) {
        // The page to fetch is taken from adapter.getPageCount() inside loadData, and pageIndex
        // itself is not used.
        loadData(false);
    }

    public static BoughtUserListDialog newInstance(long noteId) {
        Bundle args = new Bundle();
        args.putLong("note_id", noteId);

        BoughtUserListDialog dialog = new BoughtUserListDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void loadData(final boolean isRefresh) {
        // A refresh always asks for page 1; a flip-over sends whatever adapter.getPageCount()
        // returns as the page number.
        int pageNum = isRefresh ? 1 : adapter.getPageCount();
        ApiManager.getInstance().getBoughtUsers(noteId, pageNum, 15, new DefaultHttpCallback<List<BoughtUser>>() {

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Clears the spinner that onActivityCreated or a swipe turned on.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(List<BoughtUser> result) {
                super.onSuccess(result);
                // A refresh replaces the list so that earlier rows go away; a flip-over appends
                // the new page after the rows already shown.
                if (isRefresh) {
                    adapter.setItems(result);
                } else {
                    adapter.addItems(result);
                }
            }
        });

    }

}
