/*
 * Shows a paged list of the user's private notes, including unsent local drafts, and acts on them.
 * PrivateNoteListPresenter fetches pages and reports back through onLoadStarted, onPageLoaded,
 * onLoadError and onLoadFinished, while the adapter asks for further pages as the list scrolls.
 * Taps open the note in the V19 editor or the older editor; if the older editor cannot open it,
 * the screen posts an EditorSwitchEvent and closes. The context menu stores the tapped note in
 * currentNote, and handleNotebookResult reads it later when a notebook choice comes back. Drafts
 * are removed from the list as soon as deletion is confirmed, but notes are removed only after the
 * presenter reports success.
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

import com.sybevik.jianshu.BaseActivity3;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.activity.ReleaseNoteShareActivity;
import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.base.adapter.PageLoadCallbacks;
import com.sybevik.jianshu.base.empty.EmptyStateConfig;
import com.sybevik.jianshu.base.empty.EmptyStateView;
import com.sybevik.jianshu.bus.EventBus;
import com.sybevik.jianshu.bus.event.EditorSwitchEvent;
import com.sybevik.jianshu.draft.DraftEditorFallback;
import com.sybevik.jianshu.entity.BaseResponData;
import com.sybevik.jianshu.entity.mine.CommonNote;
import com.sybevik.jianshu.ui.editor.EditorActivity;
import com.sybevik.jianshu.ui.editor.EditorActivityV19;
import com.sybevik.jianshu.ui.editor.SelectNoteBookActivity;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.view.dialog.ConfirmDialog;
import com.sybevik.jianshu.widget.dialogs.ContextMenuDialog;
import com.sybevik.jianshu.widget.dialogs.ContextMenuWithDividerDialog;
import com.sybevik.jianshu.widget.refreshview.CustomSwipeRefreshLayout;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 私密文章列表
 */
public class PrivateNoteListActivityV19 extends BaseActivity3 implements NoteListViewContract.View2 {
    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an instance already in the task and clear the
     * activities above it, instead of stacking a second copy of this list.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PrivateNoteListActivityV19.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private NoteListAdapter noteAdapter;
    private PrivateNoteListPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the toolbar, refresh_view and recyclerView ids that are looked
        // up below; getRecyclerViewId returns the same recyclerView id.
        setContentView(R.layout.common_toolbar_refresh_recyclerview);

        Toolbar toolbar = findView(R.id.toolbar);
        toolbar.setTitle(R.string.si_mi_wen_zhang);

        CustomSwipeRefreshLayout refreshLayout = findView(R.id.refresh_view);
        bindRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });

        noteAdapter = new NoteListAdapter(this);
        noteAdapter.setNoteItemListener(noteItemListener);
        noteAdapter.setOnLoadMoreListener(new PageLoadCallbacks.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int nextPage) {
                // Both load callbacks pass the adapter's requested page together with its current
                // page, and the presenter decides what to fetch. The presenter field is read only
                // when a callback fires, so it just has to be set before the first load.
                presenter.loadPage(nextPage, getCurrentPage());
            }
        });
        noteAdapter.setOnLoadNextListener(new PageLoadCallbacks.OnLoadNextListener() {
            @Override
            public void onLoadNext(int nextPage) {
                presenter.loadPage(nextPage, getCurrentPage());
            }
        });

        RecyclerView mRecyclerView = findView(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(noteAdapter);

        // The presenter is created last, after the adapter and listeners that call it are in
        // place.
        presenter = new PrivateNoteListPresenter(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 2170, any of the three result codes 3001, 3002 or 3003 reloads the
        // list. Only 3001 and 3002 go on to open the share screen, using the "note_id" extra, or
        // -1 when that extra is absent.
        if(requestCode == 2170 && (resultCode == 3003 || resultCode == 3002 || resultCode == 3001)) {
            presenter.refresh();
            if(resultCode == 3002 || resultCode == 3001) {
                long noteID = data.getLongExtra("note_id", -1L);
                ReleaseNoteShareActivity.start(this, noteID);
            }
        } else if (requestCode == 2190 && data != null) {
            handleNotebookResult(data);
        }
    }

    // 处理选择文集返回数据
    private void handleNotebookResult(Intent data) {
        // currentNote is set only when a context menu item is chosen, so a notebook result that
        // arrives before any menu use does nothing.
        if (currentNote != null) {
            final long notebookId = data.getLongExtra("RESULT_NOTE_BOOK_ID", -1L);
            // The move request is skipped when the returned id matches the note's notebook. For
            // example, a note in notebook 5 with result 5 sends nothing, while result 8 calls
            // moveNoteToNotebook("<note id>", "8").
            if(currentNote.notebook_id != notebookId){
                ApiClient.moveNoteToNotebook(String.valueOf(currentNote.id), String.valueOf(notebookId), new ApiCallback<BaseResponData>() {
                    @Override
                    public void onSuccess(BaseResponData model) {
                        // The cached notebook_id changes only in onSuccess, so a failed move
                        // leaves the local value as it was. The name extra is read from the
                        // captured Intent only after the server replies.
                        currentNote.notebook_id = notebookId;
                        String notebookName = data.getStringExtra("RESULT_NOTE_BOOK_NAME");
                        if (!TextUtils.isEmpty(notebookName)) {
                            ToastUtil.showWithDuration(PrivateNoteListActivityV19.this, "已选择文集《" + notebookName + "》", 1);
                        }
                    }
                });
            }
        }
    }

    /**
     * The note most recently acted on from the context menu. handleNotebookResult reads and
     * updates it after SelectNoteBookActivity returns.
     */
    private CommonNote currentNote;


    private NoteListAdapter.NoteItemListener noteItemListener = new NoteListAdapter.NoteItemListener() {
        // The outer activity, held as the Context passed to the editor launch helpers.
        Activity activity = PrivateNoteListActivityV19.this;

        @Override
        public void onNoteClick(int position) {
            //打开文章
            CommonNote note = noteAdapter.getItemAt(position);
            // Local drafts are opened by their local _id, and server notes by their id.
            if (note.isLocalDraft()) {
                // 打开本地草稿
                if (KeyboardUtils.useV19Editor()) {
                    EditorActivityV19.openDraft(activity, note._id);
                } else if (!EditorActivity.openDraft(activity, note._id)) {
                    EventBus.getInstance().post(new EditorSwitchEvent(true));
                    ToastUtil.showWithDuration(PrivateNoteListActivityV19.this, getString(R.string.editor_not_install_auto_switch_to_editor), 1);
                    finish();
                }
            } else {
                if (KeyboardUtils.useV19Editor()) {
                    // These are the same arguments the context menu's edit action passes to
                    // EditorActivityV19.openNote.
                    EditorActivityV19.openNote(activity, 3, note.id);
                } else if (!EditorActivity.openNote(activity, note.id, false)) {
                    //未下载插件，回退到旧版
                    ToastUtil.showWithDuration(PrivateNoteListActivityV19.this, getString(R.string.editor_not_install_auto_switch_to_editor), 1);
                    EventBus.getInstance().post(new EditorSwitchEvent(true));
                    finish();
                }
            }
        }

        @Override
        public void onDraftDeleteClick(int position) {
            // 删除草稿
            confirmDeleteDraft(position);
        }

        @Override
        public void onDraftResendClick(int position) {
            //重新发布
            CommonNote note = noteAdapter.getItemAt(position);
            // The draft is sent by its local _id, and the outcome arrives later in onDraftSent.
            presenter.sendDraft(note._id);
        }

        @Override
        public void onMenuClick(int position) {
            //展开编辑菜单
            CommonNote note = noteAdapter.getItemAt(position);
            // Local drafts get no context menu; their delete and resend actions come through the
            // separate draft callbacks.
            if (note.isLocalDraft()) {
                return;
            }

            // Each of the four items stores the adapter position in extraData, so the one shared
            // menuItemClickListener can tell which note was tapped.
            ArrayList<ContextMenuDialog.ContextMenuItem> dataList = new ArrayList<>();
            ContextMenuWithDividerDialog dialog = new ContextMenuWithDividerDialog(activity, menuItemClickListener);

            ContextMenuDialog.ContextMenuItem item = new ContextMenuDialog.ContextMenuItem();
            item.menuId = R.id.menu_edit;
            item.text = getString(R.string.edit);
            item.extraData = position;
            dataList.add(item);

            ContextMenuDialog.ContextMenuItem itemDelete = new ContextMenuDialog.ContextMenuItem();
            itemDelete.menuId = R.id.delete;
            itemDelete.text = getString(R.string.delete);
            itemDelete.extraData = position;
            dataList.add(itemDelete);

            //公开
            ContextMenuDialog.ContextMenuItem itemPublish = new ContextMenuDialog.ContextMenuItem();
            itemPublish.menuId = R.id.publish;
            itemPublish.text = getString(R.string.set_public);
            itemPublish.extraData = position;
            dataList.add(itemPublish);

            ContextMenuDialog.ContextMenuItem setNoteBook = new ContextMenuDialog.ContextMenuItem();
            setNoteBook.menuId = R.id.menu_notebook_setting;
            setNoteBook.text = getString(R.string.set_editor_notebook);
            setNoteBook.extraData = position;
            dataList.add(setNoteBook);

            // Items appear in the order they were added: edit, delete, make public, set notebook.
            dialog.addItems(dataList);
            dialog.show();
        }
    };

    private ContextMenuDialog.OnContextMenuItemClickListener menuItemClickListener = new ContextMenuDialog.OnContextMenuItemClickListener() {
        @Override
        public void onContextMenuItemClicked(ContextMenuDialog.ContextMenuItem menuItem, Dialog dialog) {
            // extraData holds the boxed position stored when the menu was built. If the list
            // changes while the dialog is open, that position can point at a different item.
            int clickedPosition = (int) menuItem.extraData;
            // currentNote is assigned for every menu choice, before the switch, so that publish,
            // notebook setting and the later notebook result all see the tapped note.
            currentNote = noteAdapter.getItemAt(clickedPosition);
            switch (menuItem.menuId) {
                case R.id.menu_edit:
                    if(KeyboardUtils.useV19Editor()) {
                        EditorActivityV19.openNote(PrivateNoteListActivityV19.this, 3, noteAdapter.getItemAt(clickedPosition).id);
                    } else if(!EditorActivity.openNote(PrivateNoteListActivityV19.this, noteAdapter.getItemAt(clickedPosition).id, false)) {
                        ToastUtil.showWithDuration(PrivateNoteListActivityV19.this, getString(R.string.editor_not_install_auto_switch_to_editor), 1);
                        EventBus.getInstance().post(new EditorSwitchEvent(true));
                        finish(); // 已经回退到旧版，关闭当前界面
                    }
                    break;
                case R.id.delete:
                    confirmDeleteNote(clickedPosition);
                    break;
                case R.id.publish:
                    presenter.publishNote(currentNote.id);
                    break;
                case R.id.menu_notebook_setting:
                    // The picker receives the note's current notebook_id, and handleNotebookResult
                    // later compares the returned id with it.
                    SelectNoteBookActivity.start(PrivateNoteListActivityV19.this, currentNote.notebook_id);
                    break;
            }
            // The dialog is dismissed after any item, including a menuId that matches no case.
            dialog.dismiss();
        }
    };

    private void confirmDeleteDraft(final int position) {
        ConfirmDialog.show(this,
                getString(R.string.ti_shi),
                getString(R.string.prompt_delete_draft),
                getString(R.string.shan_chu),
                getString(R.string.qu_xiao),
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CommonNote note = noteAdapter.getItemAt(position);
                        // The draft is removed from the adapter right after the presenter call,
                        // without waiting for a result. This differs from notes, which are removed
                        // in onNoteDeleted.
                        presenter.deleteDraft(note._id);
                        noteAdapter.removeItem(position);
                        // When the last item is removed, the screen switches to the empty view
                        // instead of showing a blank list.
                        if(noteAdapter.isDataEmpty()) {
                            showEmptyView(); // 切换到空页面
                        }
                    }
                }, new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void confirmDeleteNote(final int position) {
        ConfirmDialog.show(this,
                getString(R.string.shan_chu_wen_zhang),
                getString(R.string.shan_chu_wen_zhang_alert_msg),
                getString(R.string.shan_chu),
                getString(R.string.qu_xiao),
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CommonNote note = noteAdapter.getItemAt(position);
                        // Nothing is removed here; the row disappears only when onNoteDeleted
                        // reports success for this id.
                        presenter.deleteNote(note.id);
                    }
                },
                new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    protected void reloadList() {
        // Used by the base class as its reload hook; it goes through the same presenter refresh as
        // pull-to-refresh.
        presenter.refresh();
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.recyclerView;
    }

    @Override
    protected void loadFirstPage() {
        // The first load always asks for page 1 and passes the adapter's current page.
        presenter.loadPage(1, noteAdapter.getCurrentPage());
    }

    @Override
    public void onLoadStarted() {
        // The presenter callbacks check isViewActive() before touching views. Toasts in the send
        // and delete callbacks sit outside that check and use the application context.
        if(isViewActive()) {
            showRefreshing();
        }
    }

    @Override
    public void onLoadFinished() {
        if(isViewActive()) {
            hideRefreshing();
        }
    }

    @Override
    protected EmptyStateConfig createEmptyStateConfig() {
        // The empty state's action starts a new note. It uses the V19 editor, or the older editor,
        // or DraftEditorFallback when the older editor's startNew returns false.
        return new EmptyStateView(new EmptyStateView.EmptyStateAction() {
            @Override
            public void onActionClick() {
                if (KeyboardUtils.useV19Editor()) {
                    EditorActivityV19.startNew(PrivateNoteListActivityV19.this);
                } else if (!EditorActivity.startNew(PrivateNoteListActivityV19.this)) {
                    //未下载插件时跳转到旧版草稿编辑器
                    DraftEditorFallback.open(PrivateNoteListActivityV19.this);
                }
            }
        });
    }

    @Override
    public int getCurrentPage() {
        return noteAdapter.getCurrentPage();
    }

    @Override
    public void onLoadError(int page, int errorCode, String msg) {
        if(isViewActive()) {
            // A full-screen error is shown only when page 1 fails and nothing is listed. For
            // example, a failed page 3, or a failed refresh with rows already shown, keeps the
            // list and shows the load-more error in the footer.
            if (page == 1 && noteAdapter.getItemCount() <= 0) {
                showErrorView();
            } else {
                noteAdapter.showLoadMoreError();
            }
        }
    }

    @Override
    public void onPageLoaded(int page, List<CommonNote> notes) {
        if(isViewActive()) {
            // A page 0 result is applied only while the adapter is empty. If rows are already
            // shown, page 0 matches none of the branches and is dropped.
            if (page == 0 && noteAdapter.isDataEmpty()) {
                noteAdapter.setDataWithFooter(notes, 4);
            } else if (page == 1) {
                // Page 1 replaces the whole list. An empty page 1 switches to the empty view and
                // does not call setData.
                if (notes.size() == 0) {
                    //显示空页面
                    showEmptyView();
                } else {
                    showContentView();
                    noteAdapter.setData(notes);
                }
            } else if (page > 1) {
                // Pages after 1 are appended to the rows already shown.
                noteAdapter.appendData(notes);
            }
        }
    }

    @Override
    public void onDraftSent(long draftId, long noteId, boolean success, int error) {
        if (success) { // 发表成功
            ToastUtil.show(JSMainApplication.getAppContext(), getString(R.string.save_private_article_success));
            if(isViewActive()) {
                // The sent draft is found by its local id and rewritten in place: _id is zeroed
                // and the server noteId is set, then the list is redrawn without refetching. If
                // the draft is no longer listed, only the toast appears.
                int position = noteAdapter.indexOfDraft(draftId);
                if (position != -1) {
                    CommonNote note = noteAdapter.getItemAt(position);
                    note._id = 0;
                    note.id = noteId;
                    noteAdapter.notifyDataSetChanged();
                }
            }
        }else if (error == -1){
            // Only error -1 gives feedback, a "not found" toast; a failure with any other error
            // code shows nothing.
            ToastUtil.show(JSMainApplication.getAppContext(), getString(R.string.not_found_this_draft));
        }
    }

    @Override
    public void onNoteSent(long noteId, boolean success) {
        // On success the note is removed from this private list, and the screen shows the empty
        // view if it was the last row. A failure changes nothing.
        if (success) {
            ToastUtil.show(JSMainApplication.getAppContext(), getString(R.string.send_note_success));
            if(isViewActive()) {
                // delete it from list
                int position = noteAdapter.indexOfNote(noteId);
                if (position != -1) {
                    noteAdapter.removeItem(position);
                    if (noteAdapter.isDataEmpty()) {
                        showEmptyView(); // 切换到空页面
                    }
                }
            }
        }
    }

    @Override
    public void onNoteDeleted(long noteId, boolean success) {
        // Removal is by server id, so a note already gone from the adapter (position -1) shows the
        // toast but leaves the list untouched.
        if (success) {
            ToastUtil.show(JSMainApplication.getAppContext(), getString(R.string.delete_success));
            if(isViewActive()) {
                // 从列表删除
                int position = noteAdapter.indexOfNote(noteId);
                if (position != -1) {
                    noteAdapter.removeItem(position);
                    if (noteAdapter.isDataEmpty()) {
                        showEmptyView(); // 切换到空页面
                    }
                }
            }
        }
    }

    /** DO NOT USE THIS **/
    @Override
    @Deprecated
    public void setPresenter(NoteListViewContract.Presenter presenter) {
    }
}
