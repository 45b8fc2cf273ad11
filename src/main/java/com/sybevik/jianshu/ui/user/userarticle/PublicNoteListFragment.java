/*
 * Shows the signed-in user's published notes as a paged, pull-to-refresh list, in a non-paid or
 * paid-only mode held in paidOnly and exposed through isPaid(). A PublishedArticlePresenterImpl
 * created with this fragment does the loading and note actions and reports back through the
 * PublishedArticleView callbacks here, which switch between the list, an empty layout and a retry
 * layout. Page 1 comes from presenter.start(), which runs on first load, pull-to-refresh, retry,
 * header switching, editor events and returning activity results. Later pages come from the
 * adapter's flip-over and reload listeners. Long-pressing a row opens a context menu, and the note
 * chosen there is kept so a later notebook-picker result can be applied to it.
 */
package com.sybevik.jianshu.ui.user.userarticle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.rxjava.events.OnEditorNoteChangedEvent;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.common.widget.dialogs.DividerContextMenuDialog;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.common.view.CommonHeadSwitcherViewNew;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PublicNoteListFragment extends LazyLoadFragment implements PublishedArticleView {
    private JSSwipeRefreshLayout refreshLayout;
    private UserArticleAdapter adapter;
    private LinearLayout rootLayout;
    private LinearLayout retryLayout;
    private PublishedArticlePresenterImpl presenter;
    /**
     * The note the last context-menu choice applied to; kept so handleNotebookResult can update it
     * when the notebook result arrives.
     */
    private CommonNote selectedNote = null;
    /**
     * Set from the newInstance argument in onAttach and changed later by the header switcher.
     */
    private boolean paidOnly;
    private CommonHeadSwitcherViewNew headSwitcher;
    /**
     * Host activity captured in onAttach and cleared in onDetach, so listener code that runs after
     * detach receives null.
     */
    private Activity activity;
    /**
     * Editor-event subscription opened in onAttach and released in onDetach.
     */
    private Disposable disposable;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_public_note;
    }

    @Override
    protected int getReplaceableViewId() {
        return R.id.recyclerView;
    }

    @Override
    public void hideProgress() {
        // Views are touched only while the fragment is active, because a presenter callback can
        // arrive after that.
        if (!isActive()) return;
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        rootLayout = getViewById(R.id.rootView);
        // The empty-state layout starts hidden and is revealed only by showEmptyView.
        rootLayout.setVisibility(View.INVISIBLE);
        retryLayout = getViewById(R.id.ll_retry);
        refreshLayout = getViewById(R.id.refresh_view);
        headSwitcher = getViewById(R.id.head_switcher);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (presenter != null) {
                    presenter.start();
                }
            }
        });
        // Built with this fragment as its view; every load and action result returns through the
        // callbacks below.
        presenter = new PublishedArticlePresenterImpl(this);
        initRecycle();
        initHeaderSwitcher();
        // Starts a new article through the business bus, using the activity saved in onAttach.
        view.findViewById(R.id.btn_editor).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                BusinessBus.post(activity, "editor/launch_for_new_article");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        view.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.start();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    /**
     * The adapter drives paging: when the list reaches its end it asks for the next page, and
     * after a failed page it asks for that page again, both at the adapter's page size.
     */
    private void initRecycle() {
        adapter = new UserArticleAdapter(activity);
        adapter.setListener(itemActionListener);
        adapter.setOnFlipOverListener(new AutoFlipOverRecyclerViewAdapter.FlipOverListener() {
            @Override
            public void onFlipOver(int currentPage) {
                if (presenter != null) {
                    presenter.loadPage(currentPage, getPageSize());
                }
            }
        });
        adapter.setOnReloadListener(new AutoFlipOverRecyclerViewAdapter.ReloadListener() {
            @Override
            public void onReload(int page) {
                if (presenter != null) {
                    presenter.loadPage(page, getPageSize());
                }
            }
        });
        RecyclerView recyclerView = getViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getPageSize() {
        return adapter.getPageCount();
    }

    @Override
    public boolean isPaid() {
        return paidOnly;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Trace: request 2170 with result 3002 reloads and then opens the posted article; any
        // request with result 3001 reloads and opens the publish-share screen; both read the note
        // id extra, defaulting to -1.
        if ((requestCode == 2170 && (resultCode == 3003 || resultCode == 3002))
                || resultCode == 3001) {
            if (presenter != null) {
                presenter.start();
            }

            if (resultCode == 3002) {
                long postedArticleId = data.getLongExtra("editor_below_19_extra_note_id", -1);
                BusinessBus.post(activity, "article/callArticleDetailActivity", String.valueOf(postedArticleId), "release");
            }

            if (resultCode == 3001) {
                long postedArticleId = data.getLongExtra("editor_below_19_extra_note_id", -1);
                BusinessBus.post(activity, "editor/CallPublishNoteShareActivity", postedArticleId);
            }
        } else if (requestCode == 2190) {
            if (data != null) {
                handleNotebookResult(data);
            }
        } else if (requestCode == 2140 && resultCode == 3003) {
            if (presenter != null) {
                presenter.start();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity; any other Context fails this cast.
        activity = (Activity) context;
        if (getArguments() != null) {
            // Without arguments paidOnly keeps its default false, giving the non-paid list.
            paidOnly = getArguments().getBoolean("KEY_BOOLEAN");
        }
        disposable = EventBus.getInstance().subscribeByType(OnEditorNoteChangedEvent.class, new SafeConsumer<OnEditorNoteChangedEvent>() {
            @Override
            public void consume(OnEditorNoteChangedEvent event) {
                // Reloads only for three event types: a note set public, or a note made private or
                // deleted from a note list.
                if (OnEditorNoteChangedEvent.TYPE_SET_NOTE_PUBLIC == event.getType() ||
                        OnEditorNoteChangedEvent.TYPE_PRIVATE_FROM_NOTE_LIST == event.getType() ||
                        OnEditorNoteChangedEvent.TYPE_DELETE_FROM_NOTE_LIST == event.getType()) {
                    if (presenter != null) {
                        presenter.start();
                    }
                }
            }
        });
    }


    @Override
    public void onDetach() {
        // Ends the subscription opened in onAttach, so editor events stop triggering reloads after
        // detach.
        EventBus.getInstance().unsubscribe(disposable);
        super.onDetach();
        activity = null;
    }

    @Override
    public void onRequestNoteListSuccess(int page, List<CommonNote> noteList) {
        // Stops the refresh indicator first; hideProgress does its own active check.
        hideProgress();
        if (!isActive()) return;
        // Page 1 replaces the whole list and later pages append. An empty first page clears the
        // adapter and shows the empty view.
        if (page == 1) {
            if (noteList.size() == 0) {
                adapter.setItems(noteList);
                showEmptyView();
            } else {
                showNormalView();
                adapter.setItems(noteList);
            }
        } else {
            // Later pages never change the empty or failure view; they only extend the list.
            adapter.addItems(noteList);
        }
    }

    @Override
    protected void onStartLoadData() {
        super.onStartLoadData();
        // Logs the page view each time loading starts, then fetches page 1.
        EventTracker.trackEventAndLog(getContext(), "view_my_public_note_page");
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME mode, TypedValue colorAccent) {
        super.onSwitchTheme(mode, colorAccent);
        // Rows are redrawn so their colours follow the new theme.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setPresenter(ArticlePresenter presenter) {
    }

    /**
     * Entry point for reloading page 1 from outside the fragment.
     */
    public void refreshData() {
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void showEmptyView() {
        // Retry is hidden so that only the empty state shows.
        rootLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showFailedView() {
        rootLayout.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNormalView() {
        // Both overlays are hidden, so the list itself shows.
        super.showNormalView();
        rootLayout.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showProgress() {
        if (!isActive()) return;
        refreshLayout.setRefreshing(true);
    }

    private void initHeaderSwitcher() {
        // The count comes from the cached current user, or 0 when no user is available.
        UserRB userRB = UserSessionManager.getInstance().getCurrentUser();

        //设置切换列表
        headSwitcher.setRightMenuList(new Pair<>("公开", "付费"));
        setTitleCount(userRB == null ? 0 : userRB.public_notes_count);

        //添加切换事件
        headSwitcher.setOnHeaderSwitcherClickListener(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String s) {
                // paidOnly is true only when the tapped label equals the second label of the pair.
                // Example: tapping the first label sets false, reloads, and shows the
                // article-count title again.
                paidOnly = TextUtils.equals("付费", s);
                if (presenter != null) {
                    presenter.start();
                }
                if (headSwitcher != null) {
                    headSwitcher.setLeftTitleVisible(!paidOnly);
                }
                // Returning null satisfies Function1<String, Unit> when called from Java.
                return null;
            }
        });
    }

    private void setTitleCount(int number) {
        if (headSwitcher != null) {
            // Example: 12 becomes "12" followed by the article suffix.
            headSwitcher.setLeftTitleText(number + "篇文章");
        }
    }

    @Override
    public void onDeleteResult(long noteId, boolean success) {
        if (success) {
            SafeToast.showShort(getActivity(), getString(R.string.delete_success));
            if (isActive()) {
                // findPositionById gives -1 when the note is no longer in the loaded list, and
                // then nothing is removed; removing the last row switches to the empty view.
                int position = adapter.findPositionById(noteId);
                if (position != -1) {
                    adapter.removeItem(position);
                    if (adapter.isEmpty()) {
                        showEmptyView();
                    }
                }
            }
        }
    }

    @Override
    public void onUpdateResult(long noteId, boolean success) {
        // A successful update also drops the row from this list, with the same -1 and empty-list
        // handling as deletion.
        if (success) {
            SafeToast.showShort(getActivity(), getString(R.string.set_success));
            if (isActive()) {
                int position = adapter.findPositionById(noteId);
                if (position != -1) {
                    adapter.removeItem(position);
                    if (adapter.isEmpty()) {
                        showEmptyView();
                    }
                }
            }
        }
    }

    /**
     * Each menu item stores its row position in data, and menuListener reads it back to find the
     * note.
     */
    private UserArticleAdapter.OnNoteActionListener itemActionListener = new UserArticleAdapter.OnNoteActionListener() {

        private ContextMenuDialog.MenuItem2 createMenuItem(int code, String title, int position) {
            ContextMenuDialog.MenuItem2 menuItem = new ContextMenuDialog.MenuItem2();
            menuItem.code = code;
            menuItem.title = title;
            menuItem.data = position;
            return menuItem;
        }

        @Override
        public void onItemClick(int position) {
            CommonNote selectedNote = adapter.getItem(position);
            String articleId = String.valueOf(selectedNote.id);
            BusinessBus.post(activity, "article/callArticleDetailActivityForResult", "" + articleId, "我的-公开文章");
        }

        @Override
        public void onItemLongClick(int position) {
            final CommonNote selectedNote = adapter.getItem(position);
            if (selectedNote == null) {
                return;
            }
            // Paid notes get three items: edit, pin or unpin, and notebook. Free notes also get
            // delete, contribution management and make private, six items in all.
            boolean isPaid = selectedNote.paid;
            DividerContextMenuDialog dialog = new DividerContextMenuDialog(activity, menuListener);
            ArrayList<ContextMenuDialog.MenuItem2> dataSet = new ArrayList<>();
            dataSet.add(createMenuItem(R.id.menu_edit, getString(R.string.edit), position));
            //置顶功能
            dataSet.add(createMenuItem(R.id.set_top, getString(selectedNote.is_top ? R.string.unstick_top : R.string.stick_top), position));
            if (!isPaid) { //免费文章
                dataSet.add(createMenuItem(R.id.delete, getString(R.string.delete), position));
                dataSet.add(createMenuItem(R.id.contribution_manage, getString(R.string.contribution_manage), position));
                dataSet.add(createMenuItem(R.id.set_as_private, getString(R.string.set_private), position));
            }
            dataSet.add(createMenuItem(R.id.menu_notebook_setting, getString(R.string.set_editor_notebook), position));
            dialog.addItems(dataSet);
            dialog.show();
        }
    };

    private ContextMenuDialog.MenuClickListener menuListener = new ContextMenuDialog.MenuClickListener() {
        @Override
        public void onContextMenuItemClicked(ContextMenuDialog.MenuItem2 menuItem, Dialog dialog) {
            // Re-reads the note by the stored position; a null item returns at once.
            int position = (int) menuItem.data;
            selectedNote = adapter.getItem(position);
            if (selectedNote == null) {
                return;
            }
            if (menuItem.code == R.id.menu_edit) { //编辑文章
                // KitKat and newer use the editor route with mode 2; older devices take the
                // separate below-19 route.
                if (DeviceUiUtils.isAtLeastKitKat()) {
                    BusinessBus.post(activity, "editor/launch_for_public_private_article", 2, selectedNote.id);
                } else {
                    BusinessBus.post(getActivity(), "editor/launch_for_result_below_v19", selectedNote.id, false);
                }
            } else if (menuItem.code == R.id.set_top) {
                // Pinning toggles the current state; onShareStateChanged receives the outcome.
                presenter.setNoteShared(position, selectedNote.id, !selectedNote.is_top);
            } else if (menuItem.code == R.id.delete) {  //删除文章
                confirmDelete(selectedNote.id);
            } else if (menuItem.code == R.id.contribution_manage) { //投稿管理
                BusinessBus.post(activity, "mainApps/callSubmissionManageActivity", selectedNote.id, paidOnly);
            } else if (menuItem.code == R.id.set_as_private && presenter != null) {
                presenter.hideNote(selectedNote.id);
            } else if (menuItem.code == R.id.menu_notebook_setting) { //切换文集
                // A note id of 0 is sent as an empty string and any other id as its decimal text.
                BusinessBus.post(activity, "mainApps/startSelectBook", selectedNote.notebook_id, selectedNote.id == 0 ? "" : String.valueOf(selectedNote.id));
            }
            dialog.dismiss();
        }
    };

    /**
     * The flag is stored under the same key that onAttach reads back.
     */
    public static PublicNoteListFragment newInstance(boolean isPaid) {
        PublicNoteListFragment fragment = new PublicNoteListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_BOOLEAN", isPaid);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void confirmDelete(final long noteId) {
        // Deletion runs only after the user confirms; cancelling does nothing.
        DialogUtils.showConfirmDialog(activity, getString(R.string.shan_chu_wen_zhang),
                getString(R.string.shan_chu_wen_zhang_alert_msg),
                getString(R.string.shan_chu), getString(R.string.qu_xiao), new DialogUtils.PositiveCallback() {
                    @Override
                    public void onPositiveClicked() {
                        if (presenter != null) {
                            presenter.deleteNote(noteId);
                        }
                    }
                }, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onNegativeCallback() {
                    }
                });
    }


    /**
     * Index of the pinned row, or -1; recomputed by updateTopNote on each change.
     */
    public int topNotePosition = -1;

    /**
     * 置顶文章
     */
    @Override
    public void onShareStateChanged(int position, boolean shard, boolean success) {
        // A failed pin change leaves the list and flags untouched and shows no message.
        if (!success)
            return;
        updateTopNote(position, shard);
        if (shard) {
            SafeToast.showShort(getActivity(), getString(R.string.stick_success));
        } else {
            SafeToast.showShort(getActivity(), getString(R.string.unstick_success));
        }
    }

    @Override
    public void showLoadError(int page, int status, String message) {
        if (!isActive()) return;
        // A first-page failure with nothing loaded replaces the list with the retry layout;
        // otherwise the loaded rows stay and the footer reports the failure.
        if (page == 1 && adapter.getItemCount() <= 0) {
            showFailedView();
        } else {
            adapter.showFooterViewAsLoadingFailed();
        }
    }

    /**
     * Leaves at most one row pinned. Example: row 2 is pinned and the user pins row 5, so the scan
     * finds 2, clears it, sets row 5 and redraws. Unpinning row 2 finds 2, clears it, then sets it
     * false again.
     */
    private void updateTopNote(int position, boolean isShard) {
        if (adapter == null) {
            return;
        }
        topNotePosition = -1;
        if (topNotePosition == -1) { // 没有置顶文章的时候，找到置顶的文章
            List<CommonNote> notes = adapter.getAllItems();
            // If several rows are flagged, the scan keeps the last pinned index.
            for (int i = 0; i < notes.size(); i++) {
                CommonNote note = notes.get(i);
                if (note != null && note.is_top) {
                    topNotePosition = i;
                }
            }
        }
        if (topNotePosition != -1) { //之前有一篇置顶的文章
            adapter.getAllItems().get(topNotePosition).is_top = false;
        }
        adapter.getAllItems().get(position).is_top = isShard;
        topNotePosition = position;
        adapter.notifyDataSetChanged();
    }

    private void handleNotebookResult(final Intent data) {
        // Needs a note chosen from the context menu; with none there is nothing to move.
        if (selectedNote == null) {
            return;
        }
        final long notebookId = data.getLongExtra("RESULT_NOTE_BOOK_ID", -1);
        // A missing extra gives -1, so absent or non-positive ids are ignored, as is picking the
        // note's current notebook.
        if (notebookId <= 0) {
            return;
        }
        if (selectedNote.notebook_id == notebookId) {
            return;
        }
        // Sends the note id and notebook id as strings; only on success is the local note updated
        // and the chosen name shown when it is present.
        ApiManager.resetPassword(String.valueOf(selectedNote.id), String.valueOf(notebookId), new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean bean) {
                selectedNote.notebook_id = notebookId;
                String notebookName = data.getStringExtra("RESULT_NOTE_BOOK_NAME");
                if (!TextUtils.isEmpty(notebookName)) {
                    SafeToast.showShort(activity, "已选择文集《" + notebookName + "》");
                }
            }
        });
    }

}
