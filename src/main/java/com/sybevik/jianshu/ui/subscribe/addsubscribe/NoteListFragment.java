/*
 * Shows a paged, pull-to-refresh list of notes. Loading is delegated to a PageLoader given through
 * setPageLoader, and showNotes, setNotes and appendNotes are the entry points that fill the
 * adapter. Data is requested when the view is built, or on the first page selection when the view
 * sits in a LazyViewPager. A long press opens a context menu to edit, delete after confirmation,
 * change sharing, manage submissions or publish a note. Delete and publish show a progress dialog
 * that their callbacks or the cancel button close, and results from an opened note are copied back
 * into the row last tapped.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.common.widget.dialogs.DividerContextMenuDialog;
import com.sybevik.jianshu.common.widget.recyclerview.PageRecyclerView;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ArticleRB;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.UpdatedNote;
import com.sybevik.jianshu.ui.submission.SubmissionManageActivity;
import com.sybevik.jianshu.ui.user.collection.adapters.NoteListAdapter;
import com.sybevik.jianshu.widget.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.LogUtil;

public class NoteListFragment extends BaseJianShuFragment implements LazyViewPager.OnPageSelectedListener {

    protected PageRecyclerView recyclerView;

    protected JSSwipeRefreshLayout refreshLayout;

    protected NoteListAdapter noteAdapter;

    /**
     * updateLoadState copies this flag into the recycler view's finish-load state.
     */
    public boolean finished;

    private String noteFromTag;
    /**
     * onAttach overwrites this with the argument, which the shorter newInstance overloads set to
     * false.
     */
    private boolean showLongPress = true;
    private CancelableProgressDialog progressDialog;
    private String nickName;
    private PageLoader pageLoader;

    /**
     * Stays null until setPageLoader is called; until then refreshNotes does nothing.
     */
    private PAGE_TYPE pageType;
    /**
     * Ensures onPageSelected starts the first request only once.
     */
    private boolean pageRequested = false;

    /**
     * Holds the adapter index of the row waiting for a note result; -1 means no row is waiting.
     */
    private int pendingPosition = -1;

    /**
     * The overloads default to no long-press menu and no nick name. The values travel as arguments
     * and are read back in onAttach.
     */
    public static NoteListFragment newInstance(String noteFromTag) {
        return newInstance(noteFromTag, false);
    }

    public static NoteListFragment newInstance(String noteFromTag, boolean showLongPress) {
        return newInstance(noteFromTag, showLongPress, null);
    }

    public static NoteListFragment newInstance(String noteFromTag, boolean showLongPress, String nickName) {
        NoteListFragment instance = new NoteListFragment();
        Bundle args = new Bundle();
        args.putString("note_from_tag", noteFromTag);
        args.putBoolean("is_show_long_press", showLongPress);
        args.putString("nick_name", nickName);
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return com.obrovan.haruki.R.layout.layout_note_list;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        progressDialog = new CancelableProgressDialog(getActivity());
        refreshLayout = (JSSwipeRefreshLayout) getViewById(com.obrovan.haruki.R.id.swipelayout_common_notes);
        // Pull to refresh goes through refreshNotes, which picks a full reload or a timeline
        // refresh by pageType.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshNotes();
            }
        });
        recyclerView = (PageRecyclerView) getViewById(com.obrovan.haruki.R.id.recycler_notes);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // This layout manager catches index errors during layout; see
        // WrapContentLinearLayoutManager.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recyclerView.setOnLoadNextPageListener(new PageRecyclerView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage(int currentPage) {
                loadNextPage(currentPage);
            }
        });

        initAdapter();
        recyclerView.setAdapter(noteAdapter);

        // Inside a LazyViewPager the first load waits for onPageSelected; elsewhere it starts now.
        // If getView() is still null or no pageLoader is set yet, no request is made here.
        if (getView() != null && !(getView().getParent() instanceof LazyViewPager)) {
            requestData();
        }
    }

    protected void initAdapter() {
        // The adapter starts with no data until one of the fill methods supplies notes.
        noteAdapter = new NoteListAdapter(getActivity(), null, noteFromTag) {
            @Override
            protected void onItemClick(View item, int index, Note model) {
                // The clicked row's note opens for result 2140, which onActivityResult copies back.
                pendingPosition = index;
            }
        };
        // Notes shown under this literal tag hide their descriptions.
        if (noteFromTag != null && noteFromTag.equals("关注")) {
            noteAdapter.setShowDescription(false);
        }
        // A non-empty nick name turns on the adapter's tracker source with that name.
        if (!TextUtils.isEmpty(nickName)) {
            noteAdapter.setTrackerSource(true, nickName);
        }
        // Without the long-press listener, the context menu and every edit, delete or publish
        // action are unreachable.
        if (showLongPress) {
            noteAdapter.setOnItemLongClickListener(new NoteListAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(int position) {
                    showContextMenu(position);
                }
            });
        }
    }

    public void updateLoadState() {
        if (finished) {
            recyclerView.setFinishLoad(true);
        } else {
            recyclerView.setFinishLoad(false);
        }
    }

    /**
     * The spinner is stopped at once; the request's own progress is left to the loader.
     */
    public void refreshNotes() {
        if (pageType == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        switch (pageType) {
            case PAGE:
                requestData();
                break;
            case TIME_LINE:
                refreshTimeLine();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results that arrive before the adapter has data are ignored.
        if (noteAdapter == null || noteAdapter.getData() == null) {
            return;
        }

        // This bounds check runs for every result, before the request code is checked. For
        // example, with 10 notes and pendingPosition 10 the method logs the mismatch, shows a
        // toast when logging is enabled, and returns. A value of -1 passes this check and is
        // rejected below.
        if (pendingPosition >= noteAdapter.getData().size()) {
            LogUtil.logVerboseFor(this, "IndexOutOfBoundsException:Invalid " + noteAdapter.getData().size() + "/" + pendingPosition);
            if (LogUtil.isEnabled()) {
                SafeToast.showShort(getActivity(), "IndexOutOfBoundsException:Invalid " + noteAdapter.getData().size() + "/" + pendingPosition);
            }
            return;
        }

        // Only an OK result for request 2140 with a pending row updates a note.
        if (requestCode == 2140 && resultCode == Activity.RESULT_OK &&
                pendingPosition != -1) {
            Note note = noteAdapter.getData().get(pendingPosition);
            // Like state and counts come from the serialized article; without it the row is only
            // rebound.
            ArticleRB articleRB = (ArticleRB) intent.getSerializableExtra("KEY_DATA");
            if (articleRB != null) {
                note.is_liked = articleRB.is_liked;
                note.likes_count = articleRB.likes_count;
                note.comments_count = articleRB.comments_count;
            }
            // Every row is rebound, and pendingPosition is reset so a later result cannot hit the
            // same row.
            noteAdapter.notifyDataSetChanged();
            pendingPosition = -1;
        }
    }

    @Override
    public void onAttach(Context context) {
        // onAttach runs before the view is created, so initAdapter sees these argument values.
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            noteFromTag = args.getString("note_from_tag");
            showLongPress = args.getBoolean("is_show_long_press");
            nickName = args.getString("nick_name");
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A selection before the view exists is ignored and pageRequested stays false, so a later
        // selection retries.
        if (!pageRequested && recyclerView != null) {
            requestData();
            pageRequested = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any progress dialog left open, for example after coming back from another screen.
        hideProgressDialog();
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        super.onSwitchTheme(theme, typedValue);
        // The same background attribute is resolved and applied to the parent layout, the refresh
        // layout and the recycler view.
        Resources.Theme markableTheme = getActivity().getTheme();
        RelativeLayout parentLayout = (RelativeLayout) getViewById(com.obrovan.haruki.R.id.parent_layout);
        if (parentLayout != null) {
            markableTheme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            parentLayout.setBackgroundResource(typedValue.resourceId);
        }
        if (null != refreshLayout && null != recyclerView) {
            markableTheme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            refreshLayout.setBackgroundResource(typedValue.resourceId);
            refreshLayout.refreshTheme();
            recyclerView.setBackgroundResource(typedValue.resourceId);
        }
        noteAdapter.notifyThemeChanged(theme);
    }

    /**
     * The recycler's paging state is reset before the loader fetches the first page.
     */
    protected void requestData() {
        if (pageLoader == null) {
            return;
        }
        recyclerView.reset();
        pageLoader.getUrl();
    }

    /**
     * Appends a following page and lets the recycler judge from the page size whether more pages
     * remain.
     */
    public void setNotes(List<Note> result) {
        if (result == null) {
            return;
        }
        recyclerView.updateEndState(result.size());
        noteAdapter.appendNotes(result);
    }

    /**
     * Replaces the whole list; an empty or null result also shows the empty view and skips the
     * end-state update.
     */
    public void showNotes(List<Note> result) {
        if (result == null || result.size() == 0) {
            noteAdapter.setNotes(result);
            recyclerView.setEmptyView(getViewById(com.obrovan.haruki.R.id.view_stub_none_note));
            return;
        }
        noteAdapter.setNotes(result);
        recyclerView.updateEndState(result.size());
    }

    /**
     * A batch of exactly 15 clears the list and becomes its whole content. Any other non-empty
     * count is put in front, so 3 new notes appear above the old ones.
     */
    protected void appendNotes(List<Note> result) {
        if (result == null || result.size() < 1) {
            return;
        }
        int itemCount = result.size();
        if (itemCount == 15) {
            noteAdapter.getData().clear();
            noteAdapter.appendNotes(result);
        } else {
            noteAdapter.prependNotes(result);
        }
    }

    /**
     * Hands the loader the page number and the current last note.
     */
    private void loadNextPage(int page) {
        if (pageLoader == null) {
            return;
        }
        pageLoader.loadPage(page, noteAdapter.getLastNote());
    }

    /**
     * Must be called before loading for requestData, loadNextPage and refreshNotes to do anything.
     */
    public void setPageLoader(PageLoader loader, PAGE_TYPE p) {
        this.pageLoader = loader;
        this.pageType = p;
    }

    /**
     * The request is only sent after the user confirms. Cancel closes the progress dialog opened
     * from the menu.
     */
    private void deleteNote(final int position, final long id) {
        // The confirm listener carries the id and position to the request; cancel only closes the
        // dialog.
        DialogUtils.showConfirmDialog(getActivity(),
                getString(R.string.shan_chu_wen_zhang), getString(R.string.shan_chu_wen_zhang_alert_msg),
                getString(R.string.shan_chu), getString(R.string.qu_xiao),
                new DeleteConfirmListener(this, id, position),
                new DialogUtils.NegativeCallback() {
                    @Override
                    public void onNegativeCallback() {
                        hideProgressDialog();
                    }
                });


    }

    /**
     * Writes shared and content_updated_at into the row at position, which is the index captured
     * when the menu was built.
     */
    private void setNoteShared(final int position, long id) {
        ApiManager.getInstance().getUpdatedNote(String.valueOf(id), new DefaultHttpCallback<UpdatedNote>() {
            @Override
            public void onSuccess(UpdatedNote data) {
                noteAdapter.getNotes().get(position).shared = data.shared;
                noteAdapter.getNotes().get(position).published_at = data.content_updated_at;
                noteAdapter.notifyItemChanged(position);
                noteAdapter.notifyItemRangeChanged(position, noteAdapter.getNotes().size());
                SafeToast.showShort(getActivity(), getString(R.string.set_success));
            }

            @Override
            public void onCompleted() {
                hideProgressDialog();
            }
        });
    }

    /**
     * Like setNoteShared, but published_at comes from last_compiled_at and a different toast is
     * shown.
     */
    private void publishNote(final int position, long id) {
        ApiManager.getInstance().getLatestNote(String.valueOf(id), new DefaultHttpCallback<UpdatedNote>() {
                    @Override
                    public void onSuccess(UpdatedNote data) {
                        noteAdapter.getNotes().get(position).shared = data.shared;
                        noteAdapter.getNotes().get(position).published_at = data.last_compiled_at;
                        noteAdapter.notifyItemChanged(position);
                        noteAdapter.notifyItemRangeChanged(position, noteAdapter.getNotes().size());
                        SafeToast.showShort(getActivity(), getString(R.string.send_note_success));
                    }

                    @Override
                    public void failedErrors(List<com.sybevik.jianshu.core.http.error.Error> errors) {
                        super.failedErrors(errors);
                    }

                    @Override
                    public void onCompleted() {
                        hideProgressDialog();
                    }
                }
        );
    }

    /**
     * Edit and delete are always offered. Shared notes also get submission management and the
     * private option; other notes get publish. Each item stores the row position in data for the
     * click listener.
     */
    private void showContextMenu(final int position) {
        ArrayList<ContextMenuDialog.MenuItem2> insertBefore = new ArrayList<>();
        DividerContextMenuDialog dialog = new DividerContextMenuDialog(getActivity(), contextMenuListener);

        ContextMenuDialog.MenuItem2 item1 = new ContextMenuDialog.MenuItem2();
        item1.code = R.id.menu_edit;
        item1.title = getString(R.string.edit);
        item1.data = position;
        insertBefore.add(item1);

        ContextMenuDialog.MenuItem2 item2 = new ContextMenuDialog.MenuItem2();
        item2.code = R.id.delete;
        item2.title = getString(R.string.delete);
        item2.data = position;
        insertBefore.add(item2);
        if (noteAdapter.getNotes().get(position).shared) {
            ContextMenuDialog.MenuItem2 item4 = new ContextMenuDialog.MenuItem2();
            item4.code = R.id.menu_submission;
            item4.title = getString(com.obrovan.haruki.R.string.contribution_manage);
            item4.data = position;
            insertBefore.add(item4);

            ContextMenuDialog.MenuItem2 item3 = new ContextMenuDialog.MenuItem2();
            item3.code = R.id.menu_private;
            item3.title = getString(com.obrovan.haruki.R.string.set_private);
            item3.data = position;
            insertBefore.add(item3);
        } else {
            ContextMenuDialog.MenuItem2 publish = new ContextMenuDialog.MenuItem2();
            publish.code = R.id.publish;
            publish.title = getString(R.string.set_public);
            publish.data = position;
            insertBefore.add(publish);
        }

        dialog.addItems(insertBefore);
        dialog.show();
    }

    /**
     * Reads the row position back from the item and looks up the note at click time.
     */
    private ContextMenuDialog.MenuClickListener contextMenuListener = new ContextMenuDialog.MenuClickListener() {
        @Override
        public void onContextMenuItemClicked(ContextMenuDialog.MenuItem2 item, Dialog dialog) {
            int position = (Integer) item.data;
            Note note = noteAdapter.getNotes().get(position);
            switch (item.code) {
                case R.id.delete:
                    // The progress dialog opens before the confirm dialog and stays up until
                    // cancel or the delete callback's completion.
                    showProgressDialog();
                    deleteNote(position, note.id);
                    break;
                case R.id.menu_edit:
                    // Picks the editor route by platform level; each route takes different
                    // arguments.
                    if (DeviceUiUtils.isAtLeastKitKat()) {
                        BusinessBus.post(getActivity(), "editor/launch_for_public_private_article", 3, note.id);
                    } else {
                        BusinessBus.post(getActivity(), "editor/launch_for_result_below_v19", note.id, false);
                    }
                    break;
                case R.id.menu_private:
                    setNoteShared(position, note.id);
                    break;
                case R.id.menu_submission:
                    SubmissionManageActivity.start(getActivity(), note.id, note.isPaid());
                    break;
                case R.id.publish:
                    showProgressDialog();
                    publishNote(position, note.id);
                    break;
            }
            // The menu is dismissed after every choice, including codes that match no case.
            dialog.dismiss();
        }
    };

    /**
     * Package-private so DeleteCallback can close the dialog; the isShowing check skips a dismiss
     * when nothing is shown.
     */
    final void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Does nothing while the dialog is already showing, so repeated calls open it only once.
     */
    private void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        private WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException during layout is caught and dropped, so that pass ends
            // without throwing.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {

            }
        }
    }

    /**
     * A timeline refresh asks the loader for notes relative to the first note currently shown.
     */
    private void refreshTimeLine() {
        if (pageLoader == null) {
            return;
        }
        pageLoader.onNoteSelected(noteAdapter.getFirstNote());
    }

    /**
     * PAGE refreshes by reloading from the first page; TIME_LINE refreshes through onNoteSelected.
     */
    public enum PAGE_TYPE {
        PAGE,
        TIME_LINE
    }

    /**
     * getUrl loads the first page, loadPage the following ones, and onNoteSelected serves timeline
     * refreshes.
     */
    public interface PageLoader {
        void  getUrl();

        void loadPage(int page, Note lastNote);

        void onNoteSelected(Note firstNote);
    }

}
