/*
 * Shows the signed-in user's public notes as a paged list and lets them open, edit, delete,
 * submit, make private or move each note to another notebook. The fragment is the view half of a
 * presenter pair: it builds the PublicNotePresenter once its views exist, asks it for pages, and
 * gets results back through the onNotes…, onNote… and refreshing callbacks. The adapter asks for
 * further pages through listeners, and a long press opens a menu whose choice is recorded in
 * selectedNote so that later results can act on that note. RefreshEvent posts on the event bus and
 * some activity results also trigger a reload from page one.
 */
package com.sybevik.jianshu.ui.user.minenotelist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sybevik.jianshu.common.base.adapter.PagedAdapter;
import com.sybevik.jianshu.common.base.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.base.dialog.ContextMenu2;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.events.note.RefreshEvent;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.support.rxbus.events.OnSwitchToEditorTabEvent;
import com.sybevik.jianshu.ui.articleV2.navigation.NoteNavigator;
import com.sybevik.jianshu.ui.editor.ReleaseNoteShareActivity;
import com.sybevik.jianshu.ui.editor.SelectNoteBookActivity;
import com.sybevik.jianshu.ui.submission.SubmissionManageActivity;
import com.sybevik.jianshu.widget.dialogs.ContextMenuWithDividerDialog;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import jianshu.foundation.bus.EventBus;
import jianshu.foundation.bus.EventSubscriber;
import jianshu.foundation.theme.Theme;
import jianshu.foundation.router.Router;

public class PublicNoteListFragment extends BaseJianShuFragment implements PublicNoteListContract.NoteListView {

    private PublicNotePresenter presenter;

    private NoteListAdapter adapter;

    private LinearLayout contentLayout;

    private LinearLayout retryLayout;

    private JSSwipeRefreshLayout refreshLayout;

    private Activity activity;

    /**
     * The note chosen from the long-press menu; it stays set after the dialog closes so that a
     * notebook result arriving later in onActivityResult can be applied to it.
     */
    private CommonNote selectedNote = null;

    /**
     * Read from the fragment arguments in onAttach; stays false when no arguments were set.
     */
    private boolean paid;

    /**
     * Held from onAttach to onDetach so the bus subscription is released together with the host
     * activity.
     */
    private Disposable eventSubscription;


    /**
     * Stores the flag under "KEY_BOOLEAN", the same key onAttach reads, so both places must keep
     * it in step.
     */
    public static PublicNoteListFragment newInstance(boolean paid) {
        PublicNoteListFragment fragment = new PublicNoteListFragment();
        Bundle args = new Bundle();
        args.putBoolean("KEY_BOOLEAN", paid);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_public_note;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        if (getArguments() != null) {
            paid = getArguments().getBoolean("KEY_BOOLEAN");
        }

        // Event types 1, 2 and 3 reload the list from the first page, and any other type is
        // ignored.
        eventSubscription = EventBus.getInstance().subscribe(RefreshEvent.class, new EventSubscriber<RefreshEvent>() {
            @Override
            public void onEvent(RefreshEvent refreshEvent) {
                onRefreshEvent(refreshEvent);
            }

            public void onRefreshEvent(RefreshEvent onEditorNoteChangedEvent) {
                if (1 == onEditorNoteChangedEvent.getEventType()
                        || 3 == onEditorNoteChangedEvent.getEventType()
                        || 2 == onEditorNoteChangedEvent.getEventType()) {
                    presenter.refresh();
                }
            }

        });
    }

    @Override
    public void onDetach() {
        EventBus.getInstance().unsubscribe(eventSubscription);
        super.onDetach();
        activity = null;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // The content layout starts invisible and is only shown by showContent, after a load
        // result or a removal that empties the list.
        contentLayout = (LinearLayout) findViewById(com.sybevik.jianshu.R.id.rootView);
        contentLayout.setVisibility(View.INVISIBLE);

        retryLayout = (LinearLayout) findViewById(com.sybevik.jianshu.R.id.ll_retry);
        refreshLayout = (JSSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (presenter != null) {
                    presenter.refresh();
                }
            }
        });

        // The adapter is built before the first refresh because the load callbacks write straight
        // into it.
        initAdapter();

        presenter = new PublicNotePresenter(this);
        presenter.refresh();

        rootView.findViewById(com.sybevik.jianshu.R.id.btn_editor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.navigate(activity, "editor/launch_for_new_article");
            }
        });

        rootView.findViewById(com.sybevik.jianshu.R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.refresh();
            }
        });
    }

    private void initAdapter() {
        adapter = new NoteListAdapter(activity);
        adapter.setItemListener(itemListener);
        // Both the next-page and the refresh-page requests go through the same presenter call,
        // using the adapter's own page size, so the adapter decides which page is fetched.
        adapter.setOnNextPageListener(new PagedAdapter.OnNextPageListener() {
            @Override
            public void onNextPage(int nextPage) {
                presenter.loadNotes(nextPage, getPageSize());
            }
        });

        adapter.setOnRefreshPageListener(new PagedAdapter.OnRefreshPageListener() {
            @Override
            public void onRefreshPage(int nextPage) {
                presenter.loadNotes(nextPage, getPageSize());
            }
        });


        RecyclerView mRecyclerView = (RecyclerView) findViewById(getRecyclerViewId());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(adapter);
    }

    private NoteListAdapter.NoteItemListener itemListener = new NoteListAdapter.NoteItemListener() {
        @Override
        public void onItemClick(int position) {
            // The click position is turned into the note's numeric id, converted to a string,
            // before the note is opened.
            CommonNote note = adapter.getItem(position);
            String noteID = String.valueOf(note.id);
            NoteNavigator.openNote(activity, noteID, "我的-公开文章");
        }

        @Override
        public void onItemLongClick(int position) {
            // Every menu item stores the list position in its tag, which menuItemListener casts
            // back to int to find the note again.
            CommonNote note = adapter.getItem(position);
            boolean isPaid = note.paid;
            ContextMenuWithDividerDialog dialog =
                    new ContextMenuWithDividerDialog(activity, menuItemListener);
            ArrayList<ContextMenu2.MenuItem2> dataList = new ArrayList<>();

            ContextMenu2.MenuItem2 iEdit = new ContextMenu2.MenuItem2();
            iEdit.id = R.id.menu_edit;
            iEdit.title = getString(R.string.edit);
            iEdit.tag = position;
            dataList.add(iEdit);

            // Paid notes can only be edited or moved to another notebook.
            if (!isPaid) {
                ContextMenu2.MenuItem2 iRemove = new ContextMenu2.MenuItem2();
                iRemove.id = com.sybevik.jianshu.R.id.delete;
                iRemove.title = getString(R.string.delete);
                iRemove.tag = position;
                dataList.add(iRemove);

                ContextMenu2.MenuItem2 iContribution = new ContextMenu2.MenuItem2();
                iContribution.id = R.id.contribution_manage;
                iContribution.title = getString(R.string.contribution_manage);
                iContribution.tag = position;
                dataList.add(iContribution);

                ContextMenu2.MenuItem2 iPrivate = new ContextMenu2.MenuItem2();
                iPrivate.id = R.id.set_as_private;
                iPrivate.title = getString(R.string.set_private);
                iPrivate.tag = position;
                dataList.add(iPrivate);
            }

            ContextMenu2.MenuItem2 iChangeNoteBook = new ContextMenu2.MenuItem2();
            iChangeNoteBook.id = R.id.menu_notebook_setting;
            iChangeNoteBook.title = getString(R.string.set_editor_notebook);
            iChangeNoteBook.tag = position;
            dataList.add(iChangeNoteBook);
            dialog.addItems(dataList);
            dialog.show();
        }
    };

    @Override
    public boolean isPaid() {
        return paid;
    }

    private ContextMenu2.MenuItemListener menuItemListener = new ContextMenu2.MenuItemListener() {
        @Override
        public void onMenuItemClick(ContextMenu2.MenuItem2 item, Dialog dialog) {
            // selectedNote is set before the switch so that the notebook result handler can use it
            // after the dialog has closed.
            int pos = (int) item.tag;
            selectedNote = adapter.getItem(pos);

            switch (item.id) {
                case R.id.menu_edit:
                    // When shortcuts are supported the editor is opened by route with the note id.
                    // Otherwise a second route returns whether it could open the editor, and if it
                    // could not, the user is told, an OnSwitchToEditorTabEvent(true) is posted and
                    // the host activity is finished.
                    if (ShortcutHelper.isShortcutSupported()) {
                        Router.navigate(activity, "editor/launch_for_public_private_article"
                                , 2, selectedNote.id);
                    } else {
                        boolean isCanJump = (boolean) Router.navigate(getActivity(), "editor/launch_for_result_below_v19", selectedNote.id, false);
                        if (!isCanJump) {
                            ToastUtils.showWithDuration(activity, getString(R.string.editor_not_install_auto_switch_to_editor), Toast.LENGTH_LONG);
                            EventBus.getInstance().post(
                                    new OnSwitchToEditorTabEvent(true));
                            activity.finish();
                        }
                    }
                    break;
                case R.id.menu_notebook_setting:
                    // A note id of 0 is passed as an empty string instead of "0".
                    SelectNoteBookActivity.start(activity, selectedNote.notebook_id, selectedNote.id == 0 ? "" : String.valueOf(selectedNote.id));
                    break;
                case com.sybevik.jianshu.R.id.delete:
                    confirmDelete(selectedNote.id);
                    break;
                case R.id.contribution_manage:
                    SubmissionManageActivity.start(activity, selectedNote.id, paid);
                    break;
                case R.id.set_as_private:
                    presenter.setNotePrivate(selectedNote.id);
                    break;
            }
            // The dialog is dismissed after every click, including ids that match no case.
            dialog.dismiss();
        }
    };

    /**
     * Deletion only reaches the presenter after confirmation. Cancelling does nothing, and the
     * list is changed later in onNoteDeleted.
     */
    private void confirmDelete(final long noteId) {
        ConfirmDialog.show(activity, getString(R.string.shan_chu_wen_zhang), getString(R.string.shan_chu_wen_zhang_alert_msg),
                getString(R.string.shan_chu), getString(com.sybevik.jianshu.R.string.qu_xiao),
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        presenter.deleteNote(noteId);
                    }
                }, new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });

    }

    @Override
    public void setPresenter(NoteListContract.Presenter presenter) {
        // Nothing to do.
    }

    @Override
    public void onNotesLoaded(int page, List<CommonNote> data) {
        hideRefreshing();

        // Results that arrive while the views are not ready are dropped, apart from stopping the
        // refresh spinner.
        if (isViewReady()) {
            if (page == 1) {
                if (data.size() == 0) {
                    adapter.setData(data);
                    showContent();
                } else {
                    showLoading();
                    adapter.setData(data);
                }
            } else {
                adapter.addData(data);
            }
        }
    }

    @Override
    public void onNotesLoadFailed(int page, int code, String message) {
        hideRefreshing();

        if (isViewReady()) {
            // The retry screen is only used when the first page fails and nothing is on screen
            // yet. Any other failure keeps the existing rows and lets the adapter show its
            // load-more error.
            if (page == 1 && adapter.getItemCount() <= 0) {
                showRetry();
            } else {
                adapter.showLoadMoreError();
            }
        }
    }

    @Override
    public int getPageSize() {
        // The presenter gets its page size from the adapter, so both sides agree on where pages
        // split.
        return adapter.getPageSize();
    }

    @Override
    public void onNotePrivateSet(long noteId, boolean success) {
        // A failed update does nothing here, with no message and no change to the list.
        if (success) {
            ToastUtils.show(getActivity(), getString(R.string.set_success));

            if (isViewReady()) {
                // The row is found again by note id rather than by the menu position, and
                // NO_POSITION means the note is no longer listed, so nothing is removed.
                int position = adapter.indexOfNote(noteId);
                if (position != RecyclerView.NO_POSITION) {
                    adapter.removeItem(position);
                    // Removing the last row switches back to the content layout so the empty list
                    // is shown and not a stale state.
                    if (adapter.isEmpty()) {
                        showContent();
                    }
                }
            }
        }
    }

    @Override
    public void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showLoading() {
        // Both local layouts are hidden while the base class shows its own loading state.
        super.showLoading();
        contentLayout.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showRetry() {
        contentLayout.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoteDeleted(long noteId, boolean success) {
        // Works like onNotePrivateSet: on success, a toast, then removal by id, with the content
        // layout shown once the list is empty.
        if (success) {
            ToastUtils.show(getActivity(), getString(R.string.delete_success));

            if (isViewReady()) {
                int position = adapter.indexOfNote(noteId);
                if (position != RecyclerView.NO_POSITION) {
                    adapter.removeItem(position);
                    if (adapter.isEmpty()) {
                        showContent();
                    }
                }
            }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Back from the editor: reload the list, then open or share the released note.
        if ((requestCode == 2170
                && (resultCode == 3003
                || resultCode == 3002))
                || resultCode == 3001) {
            presenter.refresh();

            if (resultCode == 3002) {
                // A missing extra gives -1, which is still turned into the string "-1" and passed
                // on.
                long noteID = data.getLongExtra("editor_below_19_extra_note_id", -1);
                NoteNavigator.launchNote((Context) activity, String.valueOf(noteID), "release");
            }

            if (resultCode == 3001) {
                long noteID = data.getLongExtra("editor_below_19_extra_note_id", -1);
                ReleaseNoteShareActivity.start(activity, noteID);
            }

        } else if (requestCode == 2190) {
            // A notebook result without an Intent is ignored.
            if (data != null) {
                handleNoteBookResult(data);
            }
        } else if (requestCode == 2140) {
            // Request code 2140 reloads the list only for result 3003.
            if (resultCode == 3003) {
                presenter.refresh();
            }
        }
    }

    @Override
    public void showRefreshing() {
        // The isViewReady guard lets the presenter call these at any time without touching a
        // refresh layout that does not exist yet.
        if (isViewReady()) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideRefreshing() {
        if (isViewReady()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.recyclerView;
    }

    /**
     * Nothing happens when no note was picked from the menu. A missing notebook id gives -1, so
     * only a positive id different from the note's current notebook leads to a server update.
     */
    private void handleNoteBookResult(Intent data) {
        if (selectedNote != null) {
            final long notebookId = data.getLongExtra("RESULT_NOTE_BOOK_ID", -1);
            if (notebookId > 0 && selectedNote.notebook_id != notebookId) {
                CommentApi.updateNotebook(String.valueOf(selectedNote.id), String.valueOf(notebookId), new SimpleCallback<ResponseBean>() {
                    @Override
                    public void onSuccess(ResponseBean model) {
                        // The cached note's notebook is only changed after the server accepts the
                        // move, so a failed request leaves the old value for the next comparison.
                        selectedNote.notebook_id = notebookId;
                        // The name is read from the same result Intent that the callback captures.
                        // The toast is skipped when the name is null or empty, but the update has
                        // already been applied.
                        String notebookName = data.getStringExtra("RESULT_NOTE_BOOK_NAME");
                        if (!TextUtils.isEmpty(notebookName)) {
                            ToastUtils.showWithDuration(activity, "已选择文集《" + notebookName + "》", Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void applyTheme(Theme.ThemeMode themeEnum, TypedValue resStore) {
        super.applyTheme(themeEnum, resStore);
        // The adapter is null until initAdapter runs, so a theme applied before the views exist
        // only reaches the base class.
        if (adapter != null) {
            adapter.applyTheme(themeEnum);
        }
    }

}
