/*
 * Shows, in a dialog along the bottom of the screen, the paged list of users who bought a note.
 * The note id travels in the fragment arguments. initData sizes the window, attaches
 * BoughtUserAdapter and starts the first load. Pull-to-refresh and the adapter's next-page signal
 * both lead to loadBoughtUsers, which replaces or appends items and stops the refresh spinner in
 * onCompleted.
 */
package com.sybevik.jianshu.ui.articleV2.pay;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.dialog.BaseDialogFragment;
import com.sybevik.jianshu.common.base.adapter.NoteListAdapter;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.paid.BoughtUser;
import com.obrovan.haruki.R;

import java.util.List;

public class BoughtUserListDialog extends BaseDialogFragment
        implements SwipeRefreshLayout.OnRefreshListener, NoteListAdapter.OnNextPageListener {

    private RecyclerView recyclerView;
    private JSSwipeRefreshLayout refreshLayout;
    private BoughtUserAdapter adapter;
    private long noteId;

    public static BoughtUserListDialog newInstance(long noteId) {
        Bundle bundle = new Bundle();
        // Read back under the same key in initData, so the two keys must stay in sync.
        bundle.putLong("note_id", noteId);
        BoughtUserListDialog dialog = new BoughtUserListDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog using the fragment's theme, so its look comes from that theme and from
        // the window settings in initData.
        return new Dialog(getContext(), getTheme());
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_bought_user_list;
    }

    @Override
    public void initView(View rootView) {
        TextView tvClose = (TextView) rootView.findViewById(R.id.tv_close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        refreshLayout = (JSSwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout_bought_user_list);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void initData() {
        initWindow();
        setGravity(Gravity.BOTTOM);
        // Passes scale factors 1.0 and 0.6 to setWindowScale. With bottom gravity, the dialog sits
        // along the lower edge.
        setWindowScale(1.0f, 0.6f);
        setWindowAnimations(com.sybevik.jianshu.R.style.PopupAnimation);

        noteId = getArguments().getLong("note_id");
        adapter = new BoughtUserAdapter();
        adapter.setOnNextPageListener(this);
        recyclerView.setAdapter(adapter);

        // The spinner is turned on by hand because calling onRefresh directly does not go through
        // the swipe gesture.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        loadBoughtUsers(true);
    }

    @Override
    public void onLoadMore(int currentPage) {
        // The page to fetch is taken from adapter.getNextPage() inside loadBoughtUsers.
        loadBoughtUsers(false);
    }

    public void loadBoughtUsers(final boolean isRefresh) {
        // A refresh always starts from page 1: a pull after three pages fetches page 1 and
        // replaces the list. Otherwise the adapter supplies the next page. Each request asks for
        // 15 users.
        final int page = isRefresh ? 1 : adapter.getNextPage();
        CommentApi.getInstance().getBoughtUsers(noteId, page, 15, new SimpleCallback<List<BoughtUser>>() {
            @Override
            public void onSuccess(List<BoughtUser> model) {
                super.onSuccess(model);
                if (isRefresh) {
                    adapter.setItems(model);
                } else {
                    adapter.addItems(model);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                refreshLayout.setRefreshing(false);
            }
        });
    }

}
