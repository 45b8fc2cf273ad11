/*
 * Shows the signed-in user's public notes as a paged, pull-to-refresh list with a per-item action
 * menu. NoteListPresenter does the loading, deleting and privacy changes, and reports back through
 * the view callbacks. Those callbacks fill, append to or trim NoteListAdapter and switch between
 * the list, empty and error states. Reloads come from the swipe gesture, the base-class hooks,
 * activity results, and two broadcast events that are only received between onStart and onStop. A
 * menu click stores the tapped note in selectedNote, and the later notebook-picker result reads it
 * from there.
 */
package com.sybevik.jianshu.ui.mine.minenotelist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Toast;

import com.sybevik.jianshu.BaseActivity3;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.activity.ReleaseNoteShareActivity;
import com.sybevik.jianshu.activity.SubmissionManageActivity;
import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.base.adapter.PageLoadCallbacks;
import com.sybevik.jianshu.base.emptystate.EmptyStateConfig;
import com.sybevik.jianshu.base.emptystate.EmptyStateView;
import com.sybevik.jianshu.common.event.bus.EventDispatcher;
import com.sybevik.jianshu.common.receiver.EventReceiver;
import com.sybevik.jianshu.entity.BaseResponData;
import com.sybevik.jianshu.entity.mine.CommonNote;
import com.sybevik.jianshu.eventbus.AppEventBus;
import com.sybevik.jianshu.eventbus.events.EditorSwitchEvent;
import com.sybevik.jianshu.helper.DraftEditorFallback;
import com.sybevik.jianshu.ui.articledetail.ArticleDetailActivity;
import com.sybevik.jianshu.ui.editor.EditorActivity;
import com.sybevik.jianshu.ui.editor.EditorActivityV19;
import com.sybevik.jianshu.ui.editor.SelectNoteBookActivity;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.view.dialog.ConfirmDialog;
import com.sybevik.jianshu.widget.dialogs.ContextMenuDialog;
import com.sybevik.jianshu.widget.dialogs.ContextMenuWithDividerDialog;
import com.sybevik.jianshu.widget.refreshview.CustomSwipeRefreshLayout;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.List;

public class PublicNoteListActivityV19 extends BaseActivity3 implements NoteListContract.NoteListView {

    private NoteListAdapter noteAdapter;
    private NoteListPresenter presenter;

    /**
     * Set by menuListener on every menu click from the adapter item at that position, and read
     * later by handleNotebookResult. While it is still null, a notebook-picker result is ignored.
     */
    private CommonNote selectedNote = null;

    /**
     * Only the two list-changing events trigger a full reload, and every other event string is
     * ignored. Because of the registration in onStart and onStop, events that arrive while the
     * activity is stopped are not seen.
     */
    private EventReceiver eventReceiver = new EventReceiver(new EventReceiver.EventCallback() {
        @Override
        public void onEvent(String event) {
            if (event.equals("delete_from_note_list") || event.equals("private_from_note_list")) {
                presenter.reload();
            }
        }
    });

    /**
     * Needs no extras; the list is loaded by the presenter once the activity is created.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PublicNoteListActivityV19.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the toolbar, refresh_view and recyclerView ids that are looked
        // up below.
        setContentView(R.layout.common_toolbar_refresh_recyclerview);

        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setTitle(R.string.gong_kai_wen_zhang);

        CustomSwipeRefreshLayout refreshLayout = (CustomSwipeRefreshLayout) findView(R.id.refresh_view);
        setupRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.reload();
            }
        });

        noteAdapter = new NoteListAdapter(this);
        noteAdapter.setItemListener(itemListener);
        // The load-more and load-next listeners make the same call. Each passes the requested page
        // and the number of items already shown, so the presenter can page from the current count.
        noteAdapter.setOnLoadMoreListener(new PageLoadCallbacks.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                presenter.loadPage(page, getNotesCount());
            }
        });

        noteAdapter.setOnLoadNextListener(new PageLoadCallbacks.OnLoadNextListener() {
            @Override
            public void onLoadNext(int page) {
                presenter.loadPage(page, getNotesCount());
            }
        });

        RecyclerView mRecyclerView = (RecyclerView) findView(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(noteAdapter);

        // The listeners above read this field only when they fire, not when they are created, so
        // they use this instance.
        presenter = new NoteListPresenter(this);
    }

    @Override
    protected void reloadNotes() {
        presenter.reload();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the dispatcher never holds this receiver while
        // the activity is stopped.
        EventDispatcher.getInstance().register(eventReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventDispatcher.getInstance().unregister(eventReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 3001 reloads for any request code, while 3002 and 3003 only count for request
        // 2170. For example, request 2170 with result 3003 only reloads. Result 3001 or 3002 also
        // opens the share screen with note_id, and that id is -1 if the extra is missing.
        if ((requestCode == 2170 && (resultCode == 3003 || resultCode == 3002)) || resultCode == 3001) {
            presenter.reload();
            if (resultCode == 3002 || resultCode == 3001) {
                long noteID = data.getLongExtra("note_id", -1);
                ReleaseNoteShareActivity.start(this, noteID);
            }
        } else if (requestCode == 2190 && data != null) {
            handleNotebookResult(data);
        }
    }

    private void handleNotebookResult(final Intent data) {
        // If the picker returns the note's current notebook, for example 7 returned for a note
        // already in 7, nothing is sent. If it returns 9, the move request is sent with the note
        // id and "9" as strings.
        if (selectedNote != null) {
            final long notebookId = data.getLongExtra("RESULT_NOTE_BOOK_ID", -1);
            if (selectedNote.notebook_id == notebookId) {
                return;
            }
            ApiClient.moveNoteToNotebook(String.valueOf(selectedNote.id), String.valueOf(notebookId), new ApiCallback<BaseResponData>() {
                @Override
                public void onSuccess(BaseResponData model) {
                    // 修改成功后更新本地文章的notebook id
                    selectedNote.notebook_id = notebookId;

                    // 显示提示
                    String notebookName = data.getStringExtra("RESULT_NOTE_BOOK_NAME");
                    // The confirmation toast is skipped when the picker returned no notebook name.
                    if (!TextUtils.isEmpty(notebookName)) {
                        ToastUtil.show(PublicNoteListActivityV19.this, "已选择文集《" + notebookName + "》", Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.recyclerView;
    }

    @Override
    protected void refreshNotes() {
        presenter.reload();
    }

    @Override
    public void showLoading() {
        // The isAlive check keeps presenter callbacks that arrive after the activity is gone from
        // touching its views.
        if (isAlive()) {
            showLoadingIndicator();
        }
    }

    @Override
    public void hideLoading() {
        if (isAlive()) {
            hideLoadingIndicator();
        }
    }

    @Override
    public int getNotesCount() {
        // This count is what the paging listeners pass to the presenter.
        return noteAdapter.getCount();
    }

    @Override
    protected EmptyStateConfig createNoteAction() {
        // Chooses an editor in order. If the new-editor flag is on, the V19 editor opens.
        // Otherwise the installed editor is tried, and only when that returns false is the draft
        // fallback started.
        return new EmptyStateView(new EmptyStateView.EmptyStateAction() {
            @Override
            public void onAction() {
                if (KeyboardUtils.isNewEditorEnabled()) {
                    EditorActivityV19.start(PublicNoteListActivityV19.this);
                } else if (!EditorActivity.startEditorIfInstalled(PublicNoteListActivityV19.this)) {
                    DraftEditorFallback.start(PublicNoteListActivityV19.this);
                }
            }
        });
    }

    /**
     * Only the confirm button sends the delete. Cancel just closes the dialog and leaves the list
     * untouched.
     */
    private void confirmDelete(final long noteId) {
        ConfirmDialog.show(this, getString(R.string.shan_chu_wen_zhang), getString(R.string.shan_chu_wen_zhang_alert_msg),
                getString(R.string.shan_chu), getString(R.string.qu_xiao), new ConfirmDialog.OnConfirmListener() {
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

    /**
     * Has no effect, because the presenter is built in onCreate and held in the field.
     */
    @Override
    @Deprecated
    public void setPresenter(NoteListViewContract.Presenter presenter) {

    }

    @Override
    public void onNotesLoaded(int page, List<CommonNote> notes) {
        // The loading indicator is hidden before the liveness check, which hideLoading repeats on
        // its own.
        hideLoading();

        if (!isAlive()) {
            return;
        }

        // Page 1 replaces the whole list, or shows the empty state when it has no notes, without
        // clearing the adapter. Later pages always append. For example, page 3 with zero notes
        // appends nothing and keeps the list shown.
        if (page == 1) {
            if (notes.size() == 0) {
                showEmptyState();
            } else {
                hideEmptyState();
                noteAdapter.setNotes(notes);
            }
        } else {
            noteAdapter.appendNotes(notes);
        }
    }

    @Override
    public void onNotesLoadFailed(int page, int responseCode, String message) {
        if (!isAlive()) {
            return;
        }

        // A full error state is used only when the first page fails and nothing is displayed yet.
        // In every other case the adapter shows an inline failure and keeps the notes already
        // loaded.
        if (page == 1 && noteAdapter.getItemCount() <= 0) {
            showErrorState();
        } else {
            noteAdapter.showLoadFailed();
        }
    }

    @Override
    public void onPrivateResult(long noteId, boolean isSuccess) {
        // The toast uses the application context, so it can show even after this activity is gone.
        // The row is removed only while the activity is alive and the note is still in the
        // adapter. A failed change shows nothing.
        if (isSuccess) {
            ToastUtil.show(JSMainApplication.getInstance(), getString(R.string.set_success));
            if (isAlive()) {
                int position = noteAdapter.findPosition(noteId);
                if (position != -1) {
                    // When the last row is removed, the empty state replaces the now-blank list.
                    noteAdapter.removeItem(position);
                    if (noteAdapter.isEmpty()) {
                        showEmptyState();
                    }
                }
            }
        }
    }

    @Override
    public void onDeleteResult(long noteId, boolean isSuccess) {
        // Follows the same steps as onPrivateResult: toast on success, then remove the row if it
        // is still present, and show the empty state once the list is empty.
        if (isSuccess) {
            ToastUtil.show(JSMainApplication.getInstance(), getString(R.string.delete_success));
            if (isAlive()) {
                int position = noteAdapter.findPosition(noteId);
                if (position != -1) {
                    noteAdapter.removeItem(position);
                    if (noteAdapter.isEmpty()) {
                        showEmptyState();
                    }
                }
            }
        }
    }

    private NoteListAdapter.NoteItemListener itemListener = new NoteListAdapter.NoteItemListener() {
        @Override
        public void onItemClick(int position) {
            // The position indexes directly into the adapter, so it must still match the row that
            // was tapped.
            String id = String.valueOf(noteAdapter.getItem(position).id);
            ArticleDetailActivity.start(PublicNoteListActivityV19.this, id, "我的-公开文章");
        }

        @Override
        public void onItemMenu(int position) {
            // Every entry carries the row position in extraData. menuListener uses it to look up
            // the note when an entry is chosen.
            ContextMenuWithDividerDialog dialog = new ContextMenuWithDividerDialog(PublicNoteListActivityV19.this, menuListener);

            ArrayList<ContextMenuDialog.ContextMenuItem> dataList = new ArrayList<>();
            ContextMenuDialog.ContextMenuItem menuItem = new ContextMenuDialog.ContextMenuItem();
            menuItem.menuId = R.id.menu_edit;
            menuItem.text = getString(R.string.edit);
            menuItem.extraData = position;
            dataList.add(menuItem);

            menuItem = new ContextMenuDialog.ContextMenuItem();
            menuItem.menuId = R.id.delete;
            menuItem.text = getString(R.string.delete);
            menuItem.extraData = position;
            dataList.add(menuItem);

            menuItem = new ContextMenuDialog.ContextMenuItem();
            menuItem.menuId = R.id.contribution_manage;
            menuItem.text = getString(R.string.contribution_manage);
            menuItem.extraData = position;
            dataList.add(menuItem);

            menuItem = new ContextMenuDialog.ContextMenuItem();
            menuItem.menuId = R.id.set_as_private;
            menuItem.text = getString(R.string.set_private);
            menuItem.extraData = position;
            dataList.add(menuItem);

            menuItem = new ContextMenuDialog.ContextMenuItem();
            menuItem.menuId = R.id.menu_notebook_setting;
            menuItem.text = getString(R.string.set_editor_notebook);
            menuItem.extraData = position;
            dataList.add(menuItem);

            dialog.addItems(dataList);
            dialog.show();
        }
    };

    private ContextMenuDialog.OnContextMenuItemClickListener menuListener = new ContextMenuDialog.OnContextMenuItemClickListener() {
        @Override
        public void onContextMenuItemClicked(ContextMenuDialog.ContextMenuItem item, Dialog dialog) {
            // The note is resolved again from the adapter at click time and kept in selectedNote
            // for actions that finish later, such as the notebook picker.
            int position = (int) item.extraData;
            selectedNote = noteAdapter.getItem(position);
            switch (item.menuId) {
                case R.id.menu_edit:
                    Activity activity = PublicNoteListActivityV19.this;
                    // The new editor is opened when its flag is on. Otherwise the installed editor
                    // is tried. If neither opens, the user is told and an EditorSwitchEvent(true)
                    // is posted, then this screen closes.
                    if (KeyboardUtils.isNewEditorEnabled()) {
                        EditorActivityV19.start(activity, 2, selectedNote.id);
                        break;
                    }
                    if (EditorActivity.startEditorIfInstalled(activity, selectedNote.id, true)) {
                        break;
                    }
                    ToastUtil.show(
                            PublicNoteListActivityV19.this,
                            getString(R.string.editor_not_install_auto_switch_to_editor),
                            Toast.LENGTH_LONG
                    );
                    AppEventBus.getInstance().post(new EditorSwitchEvent(true));
                    finish();
                    break;
                case R.id.delete:
                    confirmDelete(selectedNote.id);
                    break;
                case R.id.contribution_manage:
                    SubmissionManageActivity.start(PublicNoteListActivityV19.this, selectedNote.id);
                    break;
                case R.id.set_as_private:
                    // Only the request is sent here. The row is removed later, in onPrivateResult,
                    // once the presenter reports success.
                    presenter.setPrivate(selectedNote.id);
                    break;
                case R.id.menu_notebook_setting:
                    // The picker gets the note's current notebook. The choice is applied in
                    // handleNotebookResult, using the selectedNote set above.
                    SelectNoteBookActivity.start(PublicNoteListActivityV19.this, selectedNote.notebook_id);
                    break;
            }

            // The dialog is dismissed after every click, including ids that match no case and the
            // edit path that finishes the activity.
            dialog.dismiss();
        }
    };
}
