/*
 * Shows the user's private notes and local drafts as a paged list, and lets the user open, edit,
 * publish, delete, save or move each entry. NoteListPresenter does the loading and server work,
 * and reports back through the show and on...Result methods here. onAttach reads the arguments and
 * subscribes to editor-dismiss events. initView builds the adapter and presenter, starts the first
 * load, and subscribes to refresh events. onDetach releases both subscriptions. selectedNote is
 * shared by the more-menu handler, the publish confirmation, the editor-dismiss subscriber and the
 * notebook-result handler.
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

import com.sybevik.jianshu.HarukiApplication;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.base.dialog.ContextMenu2;
import com.sybevik.jianshu.common.base.emptyview.DefaultEmptyView;
import com.sybevik.jianshu.common.base.emptyview.EmptyView;
import com.sybevik.jianshu.common.bus.events.EditorDismissEvent;
import com.sybevik.jianshu.common.bus.events.NoteRefreshEvent;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.url.ArticleUrls;
import com.sybevik.jianshu.support.rxbus.events.OnSwitchToEditorTabEvent;
import com.sybevik.jianshu.ui.articleV2.preview.ArticlePreviewActivity;
import com.sybevik.jianshu.ui.editor.ReleaseNoteShareActivity;
import com.sybevik.jianshu.ui.editor.SelectNoteBookActivity;
import com.sybevik.jianshu.ui.h5.H5Activity;
import com.sybevik.jianshu.widget.dialogs.ContextMenuWithDividerDialog;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import jianshu.foundation.bus.EventBus;
import jianshu.foundation.bus.EventSubscriber;
import jianshu.foundation.router.Router;
import jianshu.foundation.theme.ThemeManager;

public class PrivateNoteListFragment extends BaseJianShuFragment implements NoteListContract.NoteListView {

    private LinearLayout rootView;
    private LinearLayout retryLayout;
    private JSSwipeRefreshLayout refreshLayout;

    /**
     * Assigned in initView rather than through setPresenter, so every presenter call assumes
     * initView has already run.
     */
    private NoteListPresenter presenter;
    private NoteListAdapter adapter;

    /**
     * Set only in the more-menu click handler and kept after the menu closes. Later editor-dismiss
     * events, publish confirmations and notebook results all act on this same note.
     */
    private CommonNote selectedNote;
    /**
     * Holds the EventBus subscription created in initView. editorDismissSub is created in
     * onAttach, and both are released in onDetach.
     */
    private Disposable noteRefreshSub;
    private Disposable editorDismissSub;

    /**
     * Read from the arguments in onAttach and handed to the presenter through isPaid().
     */
    private boolean isPaid;
    private Activity activity;
    /**
     * Starts from DraftUtil when the fragment is constructed, and setEditorMode can overwrite it.
     * It is read on every tap of a non-draft note, so a change applies from the next tap.
     */
    private boolean isEditorMode = DraftUtil.isEditorModeEnabled();

    /**
     * The flag is stored under "KEY_BOOLEAN" in the arguments bundle, which onAttach reads back.
     * Without arguments, isPaid stays false.
     */
    public static PrivateNoteListFragment newInstance(boolean isPaid) {
        PrivateNoteListFragment fragment = new PrivateNoteListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_BOOLEAN", isPaid);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setEditorMode(boolean isEditorMode) {
        this.isEditorMode = isEditorMode;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_public_note;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity, or a ClassCastException is thrown
        // here.
        this.activity = (Activity) context;
        if (getArguments() != null) {
            this.isPaid = getArguments().getBoolean("KEY_BOOLEAN");
        }

        // When the editor is dismissed, removes the note last chosen from the more menu. The row
        // is found by indexOf, which matches with equals against the adapter's current items.
        editorDismissSub = EventBus.getInstance().subscribe(EditorDismissEvent.class, new EventSubscriber<EditorDismissEvent>() {
            @Override
            public void onEvent(EditorDismissEvent onEditorDismissAndJumpEvent) {
                // adapter is null until initView runs, and selectedNote is null until a menu item
                // has been clicked, so early events are ignored.
                if (adapter == null || selectedNote == null) {
                    return;
                }
                int removePosition = adapter.getItems().indexOf(selectedNote);
                adapter.removeItem(removePosition);
            }
        });
    }

    @Override
    public void onDetach() {
        this.activity = null;
        // Releases both bus subscriptions taken in onAttach and initView, so events no longer
        // reach a detached fragment.
        EventBus.getInstance().unsubscribe(noteRefreshSub);
        EventBus.getInstance().unsubscribe(editorDismissSub);
        noteRefreshSub = null;
        super.onDetach();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        this.rootView = (LinearLayout) findView(com.sybevik.jianshu.R.id.rootView);
        // This container holds the empty state. It starts hidden, and only showEmptyView makes it
        // visible.
        this.rootView.setVisibility(View.INVISIBLE);
        retryLayout = (LinearLayout) findView(com.sybevik.jianshu.R.id.ll_retry);
        refreshLayout = (JSSwipeRefreshLayout) findView(R.id.refresh_layout);
        // The listener only fires on a user pull, which comes after presenter is assigned further
        // down in this method.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });

        adapter = new NoteListAdapter(activity);
        adapter.setNoteItemListener(itemListener);
        // Both paging callbacks pass the adapter's page number and page size straight to the
        // presenter. Results come back through onLoadNotesSuccess or onLoadNotesFailed.
        adapter.setOnNextPageListener(new BaseRecyclerAdapter.OnNextPageListener() {
            @Override
            public void onNextPage(int nextPage) {
                presenter.loadNotes(nextPage, getPageSize());
            }
        });
        adapter.setOnRefreshPageListener(new BaseRecyclerAdapter.OnRefreshPageListener() {
            @Override
            public void onRefreshPage(int nextPage) {
                presenter.loadNotes(nextPage, getPageSize());
            }
        });
        RecyclerView mRecyclerView = (RecyclerView) findView(R.id.recycler_view_note);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(adapter);

        // Must be created before refresh() below and before the NoteRefreshEvent subscriber, since
        // both use it.
        presenter = new NoteListPresenter(this);
        presenter.refresh();

        // Any NoteRefreshEvent posted elsewhere reloads the list from the start.
        noteRefreshSub = EventBus.getInstance().subscribe(NoteRefreshEvent.class, new EventSubscriber<NoteRefreshEvent>() {
            @Override
            public void onEvent(NoteRefreshEvent onPrivateListsChangeEvent) {
                presenter.refresh();
            }
        });

        // The button inside the empty-state container opens the editor for a new article.
        rootView.findViewById(com.sybevik.jianshu.R.id.btn_editor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.navigate(activity, "editor/launch_for_new_article");
            }
        });

        rootView.findViewById(com.sybevik.jianshu.R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry requests page 1 directly, so a successful result goes through the page ==
                // 1 branch and replaces the list.
                presenter.loadNotes(1, adapter.getPageSize());
            }
        });
    }

    /**
     * Left empty because the presenter is created and held by initView.
     */
    @Override
    public void setPresenter(NoteListContract.Presenter presenter) {

    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.recycler_view_note;
    }

    @Override
    protected EmptyView createEmptyView() {
        // The action in the empty view opens the same new-article editor as the btn_editor button.
        DefaultEmptyView emptyView = new DefaultEmptyView(new DefaultEmptyView.OnActionClickListener() {
            @Override
            public void onActionClick() {
                Router.navigate(activity, "editor/launch_for_new_article");
            }
        });
        return emptyView;
    }

    /**
     * The three view states switch between the empty container and the retry layout. Only
     * showContentView also calls the base class.
     */
    @Override
    public void showEmptyView() {
        rootView.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showContentView() {
        super.showContentView();
        rootView.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showRetryView() {
        rootView.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadNotesFailed(int page, int errorCode, String message) {
        if (!isViewAvailable()) {
            return;
        }
        // The full retry view appears only when page 1 fails with nothing shown. For example, a
        // failure on page 3 with 20 rows loaded only marks the load-more footer as failed.
        if (page == 1 && adapter.getItemCount() <= 0) {
            showRetryView();
        } else {
            adapter.showLoadMoreFailed();
        }
    }

    @Override
    public void onLoadNotesSuccess(int page, List<CommonNote> notes) {
        if (!isViewAvailable()) {
            return;
        }
        // Page 0 is handled only while the adapter holds no data, and those notes are inserted
        // from position 4. Page 1 replaces the whole list, and shows the empty state when it is
        // empty. Later pages are appended.
        if (page == 0 && adapter.isDataEmpty()) {
            adapter.insertItems(notes, 4);
        } else if (page == 1) {
            if (notes.size() == 0) {
                adapter.setItems(notes);
                showEmptyView();
            } else {
                showContentView();
                adapter.setItems(notes);
            }
        } else if (page > 1) {
            adapter.appendItems(notes);
        }
    }

    @Override
    public void onSaveDraftAsPrivateResult(long draftId, long noteId, boolean success, int errorCode) {
        // The toast uses the application context, so it still appears after the view is gone. The
        // list update is skipped in that case.
        if (success) {
            ToastUtils.show(HarukiApplication.getInstance(), getString(R.string.save_private_article_success));
            if (!isViewAvailable()) {
                return;
            }
            // Finds the draft's row, clears its local _id, and stores the server noteId before
            // redrawing. This keeps the row in place instead of reloading the list.
            int position = adapter.findPositionByDraftId(draftId);
            if (position != -1) {
                CommonNote note = (CommonNote) adapter.getItem(position);
                note._id = 0;
                note.id = noteId;
                adapter.notifyDataSetChanged();
            }
        } else {
            // Only errorCode -1 produces a message. Other failures stay silent.
            if (errorCode == -1) {
                ToastUtils.show(HarukiApplication.getInstance(), getString(R.string.not_found_this_draft));
            }
        }
    }

    @Override
    public void onPublishNoteResult(long noteId, boolean success) {
        if (success) {
            ToastUtils.show(HarukiApplication.getInstance(), getString(R.string.send_note_success));
            if (!isViewAvailable()) {
                return;
            }
            // The published note's row is removed. If it was the last one, the empty state is
            // shown.
            int position = adapter.findPositionByNoteId(noteId);
            if (position != -1) {
                adapter.removeItem(position);
                if (adapter.isDataEmpty()) {
                    showEmptyView();
                }
            }
        }
    }

    @Override
    public void onDeleteNoteResult(long noteId, boolean success) {
        if (success) {
            ToastUtils.show(HarukiApplication.getInstance(), getString(R.string.delete_success));
            if (!isViewAvailable()) {
                return;
            }
            // The row leaves the list only after the server confirms deletion, unlike local
            // drafts, which showDeleteDraftDialog removes at once.
            int position = adapter.findPositionByNoteId(noteId);
            if (position != -1) {
                adapter.removeItem(position);
                if (adapter.isDataEmpty()) {
                    showEmptyView();
                }
            }
        }
    }

    @Override
    public void showLoading() {
        if (!isViewAvailable()) {
            return;
        }
        // Both loading methods check isViewAvailable first, so presenter callbacks arriving after
        // the view is destroyed do nothing.
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        if (!isViewAvailable()) {
            return;
        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    public int getPageSize() {
        // The adapter owns the page size, which is shared by the paging listeners, retry and the
        // presenter.
        return adapter.getPageSize();
    }

    @Override
    public boolean isPaid() {
        return isPaid;
    }

    /**
     * Receives row events from the adapter. Every handler resolves its position against the
     * adapter's current items.
     */
    private NoteListAdapter.NoteItemListener itemListener = new NoteListAdapter.NoteItemListener() {
        @Override
        public void onItemClick(int position) {
            CommonNote item = (CommonNote) adapter.getItem(position);
            // Local drafts open by their local _id. Below KitKat, Router returns whether the
            // editor could be launched. If it could not, an OnSwitchToEditorTabEvent is posted, a
            // toast is shown, and the host activity is finished.
            if (item.isLocalDraft()) {
                if (ShortcutHelper.isKitKatOrAbove()) {
                    Router.navigate(activity, "editor/launch_for_local_draft", item._id);
                } else {
                    boolean isCanJumpToEditor = (boolean) Router.navigate(activity, "editor/launch_for_result_below_v19", item._id);
                    if (!isCanJumpToEditor) {
                        EventBus.getInstance().post(new OnSwitchToEditorTabEvent(true));
                        ToastUtils.show(activity, getString(R.string.editor_not_install_auto_switch_to_editor), 1);
                        activity.finish();
                    }
                }
            } else {
                // Outside editor mode, a saved note opens in the preview screen instead. Paid
                // notes pass 1003 and others pass 1001.
                if (isEditorMode) {
                    if (ShortcutHelper.isKitKatOrAbove()) {
                        Router.navigate(activity, "editor/launch_for_public_private_article",
                            3, item.id);
                    } else {
                        boolean isCanJump = (boolean) Router.navigate(activity, "editor/launch_for_result_below_v19", item.id, false);
                        if (!isCanJump) {
                            ToastUtils.show(activity, getString(R.string.editor_not_install_auto_switch_to_editor), 1);
                            EventBus.getInstance().post(new OnSwitchToEditorTabEvent(true));
                            activity.finish();
                        }
                    }
                } else {
                    ArticlePreviewActivity.startWithFromType(activity, item.id, item.paid ? 1003 : 1001);
                }
            }
        }

        @Override
        public void onDeleteDraftClick(int position) {
            showDeleteDraftDialog(position);
        }

        @Override
        public void onSaveDraftClick(int position) {
            // Saving a draft is keyed by its local _id, and the result arrives in
            // onSaveDraftAsPrivateResult.
            presenter.saveDraftAsPrivate(((CommonNote) adapter.getItem(position))._id);
        }

        @Override
        public void onMoreClick(int position) {
            CommonNote item = (CommonNote) adapter.getItem(position);
            // This local copy of the note's paid flag shadows the fragment's isPaid field.
            boolean isPaid = item.paid;
            // Local drafts get no more-menu. They are handled through the delete and save draft
            // callbacks instead.
            if (item.isLocalDraft()) {
                return;
            }

            // Each menu item carries the row position in extra, which menuItemListener reads back.
            // Paid notes have no delete entry and get a different publish title. Notes that are
            // not paid show four items, and paid notes show three.
            ArrayList<ContextMenu2.MenuItem2> dataList = new ArrayList<>();
            ContextMenuWithDividerDialog dialog = new ContextMenuWithDividerDialog(activity, menuItemListener);

            ContextMenu2.MenuItem2 m = new ContextMenu2.MenuItem2();
            m.id = R.id.menu_edit;
            m.title = getString(R.string.edit);
            m.extra = position;
            dataList.add(m);

            if (!isPaid) {
                ContextMenu2.MenuItem2 m2 = new ContextMenu2.MenuItem2();
                m2.id = com.sybevik.jianshu.R.id.delete;
                m2.title = getString(R.string.delete);
                m2.extra = position;
                dataList.add(m2);
            }

            ContextMenu2.MenuItem2 m3 = new ContextMenu2.MenuItem2();
            m3.id = R.id.publish;
            m3.title = isPaid ? getString(com.sybevik.jianshu.R.string.publish_note_and_update_setting) : getString(R.string.set_public);
            m3.extra = position;
            dataList.add(m3);

            ContextMenu2.MenuItem2 m4 = new ContextMenu2.MenuItem2();
            m4.id = R.id.menu_notebook_setting;
            m4.title = getString(R.string.set_editor_notebook);
            m4.extra = position;
            dataList.add(m4);

            dialog.addItems(dataList);
            dialog.show();
        }
    };

    /**
     * Confirming removes the draft row right away, without waiting for any result from the
     * presenter.
     */
    private void showDeleteDraftDialog(final int position) {
        ConfirmDialog.show(activity, getString(com.sybevik.jianshu.R.string.ti_shi), getString(R.string.prompt_delete_draft),
                getString(R.string.shan_chu), getString(com.sybevik.jianshu.R.string.qu_xiao),
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The item is read before removeItem, because after removal this position
                        // holds a different row or none.
                        presenter.deleteLocalDraft(((CommonNote) adapter.getItem(position))._id);
                        adapter.removeItem(position);
                        if (adapter.isDataEmpty()) {
                            showEmptyView();
                        }
                    }
                },
                new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Only asks the presenter to delete. The row disappears later, in onDeleteNoteResult.
     */
    private void showDeleteDialog(final int position) {
        ConfirmDialog.show(activity, getString(R.string.shan_chu_wen_zhang), getString(R.string.shan_chu_wen_zhang_alert_msg),
                getString(R.string.shan_chu), getString(com.sybevik.jianshu.R.string.qu_xiao),
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CommonNote item = (CommonNote) adapter.getItem(position);
                        presenter.deleteNote(item.id);
                    }
                },
                new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2170: result of the editor used below API 19
        if (requestCode == 2170) {
            // Any of the three result codes refreshes the list, even when no data came back. Only
            // 3002 and 3001 with data also open the share screen, with -1 as the note id if the
            // extra is absent.
            if (resultCode == 3003 || resultCode == 3002 || resultCode == 3001) {
                presenter.refresh();

                if (data == null) {
                    return;
                }

                if (resultCode == 3002 || resultCode == 3001) {
                    long noteID = data.getLongExtra("editor_below_19_extra_note_id", -1);
                    ReleaseNoteShareActivity.start(activity, noteID);
                }
            }
        } else if (requestCode == 2190 && data != null) {
            // 2190: result of the notebook selection
            handleNoteBookResult(data);
        }
    }

    /**
     * The adapter is null before initView, so a theme change that early is only handled by the
     * base class.
     */
    @Override
    public void onThemeChanged(ThemeManager.ThemeMode themeEnum, TypedValue typedValue) {
        super.onThemeChanged(themeEnum, typedValue);
        if (adapter != null) {
            adapter.onThemeChanged(themeEnum);
        }
    }

    /**
     * Acts on the note chosen from the more menu. The request is skipped when no note is selected,
     * when the returned id is missing, zero or negative, or when it equals the note's current
     * notebook. For example, a current notebook_id of 12 and a result of 12 sends nothing.
     */
    private void handleNoteBookResult(Intent data) {
        if (selectedNote == null) {
            return;
        }
        final long notebookId = data.getLongExtra("RESULT_NOTE_BOOK_ID", -1);
        if (notebookId <= 0 || selectedNote.notebook_id == notebookId) {
            return;
        }

        // Asks the server to move the note. The local notebook_id is only changed in onSuccess, so
        // a failed call leaves the row as it was.
        CommentApi.moveNoteToNotebook(String.valueOf(selectedNote.id), String.valueOf(notebookId), new SimpleCallback() {
            @Override
            public void onSuccess(Object o) {
                onNotebookChanged((ResponseBean) o);
            }

            public void onNotebookChanged(ResponseBean model) {
                selectedNote.notebook_id = notebookId;
                // The name comes from the same result intent and is only used for the toast. An
                // empty or absent name shows no toast.
                String notebookName = data.getStringExtra("RESULT_NOTE_BOOK_NAME");
                if (!TextUtils.isEmpty(notebookName)) {
                    ToastUtils.show(activity, "已选择文集《" + notebookName + "》", 1);
                }
            }

        });
    }

    private ContextMenu2.MenuItemListener menuItemListener = new ContextMenu2.MenuItemListener() {

        @Override
        public void onMenuItemClick(ContextMenu2.MenuItem2 menuItem, Dialog dialog) {
            // extra is the adapter position stored when the menu was built in onMoreClick.
            final int clickedPosition = (int) menuItem.extra;
            // Set before the switch so that every branch, and the callbacks they start, see the
            // same note.
            selectedNote = (CommonNote) adapter.getItem(clickedPosition);
            switch (menuItem.id) {
                case R.id.menu_edit:
                    if (ShortcutHelper.isKitKatOrAbove()) {
                        Router.navigate(activity, "editor/launch_for_public_private_article",
                            3, ((CommonNote) adapter.getItem(clickedPosition)).id);
                    } else {
                        boolean isCanJump = (boolean) Router.navigate(activity,
                            "editor/launch_for_result_below_v19", ((CommonNote) adapter.getItem(clickedPosition)).id, false);
                        if (!isCanJump) {
                            ToastUtils.show(activity, getString(R.string.editor_not_install_auto_switch_to_editor), 1);
                            EventBus.getInstance().post(new OnSwitchToEditorTabEvent(true));
                            activity.finish();
                        }
                    }
                    break;
                case com.sybevik.jianshu.R.id.delete:
                    showDeleteDialog(clickedPosition);
                    break;
                case R.id.publish:
                    // Publishing needs the note's notebook details. Without them nothing happens,
                    // but the menu is still dismissed below.
                    if (selectedNote == null || selectedNote.notebook == null) {
                        break;
                    }
                    boolean isPaidBook = selectedNote.notebook.is_paid_book;
                    String noteName = selectedNote.notebook.name;
                    // A note in a paid book must be confirmed before publishing. Outside a paid
                    // book, a paid note opens its settings page in H5Activity, and any other note
                    // is published at once.
                    if (isPaidBook) {
                        ConfirmDialog.show(getActivity(), "", "确认将该文章发布到付费连载《" + noteName + "》中？\n付费连载内的文章一旦发布不可删除，转为私密或移出文集。", "确认发布", "取消", new ConfirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Reads selectedNote when the user confirms. The result comes back
                                // through onPublishNoteResult.
                                presenter.publishNote(selectedNote.id);
                            }
                        }, new ConfirmDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {
                            }
                        });
                    } else {
                        if (selectedNote.paid) {
                            H5Activity.start(activity, ArticleUrls.getPaidNoteSettingUrl(String.valueOf(selectedNote.id)));
                        } else {
                            presenter.publishNote(selectedNote.id);
                        }
                    }
                    break;
                case R.id.menu_notebook_setting:
                    String noteId;
                    // Local drafts and notes with id 0 pass an empty id. The chosen notebook comes
                    // back as request code 2190 and is handled by handleNoteBookResult.
                    if (selectedNote.isLocalDraft()) {
                        noteId = "";
                    } else if (selectedNote.id == 0L) {
                        noteId = "";
                    } else {
                        noteId = String.valueOf(selectedNote.id);
                    }
                    SelectNoteBookActivity.start(activity, selectedNote.notebook_id, noteId);
                    break;
            }

            // Reached after every branch, including a publish that was skipped, so the menu always
            // closes.
            dialog.dismiss();
        }
    };
}
