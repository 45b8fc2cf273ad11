/*
 * Shows the signed-in user's private notes, or their paid notes after a header switch, in a paged
 * list with pull-to-refresh. Taps and long-press menu choices are routed to the editor, preview,
 * publish, delete and notebook-picking screens. A DraftArticlePresenter built in initView does the
 * loading and server calls and reports back through the DraftArticleView methods here, which
 * update the adapter and swap between the list, an empty view and a retry view. The paid flag
 * comes from the arguments in onAttach, can be changed by the header switcher, and is exposed
 * through isPaid. selectedNote is set by the long-press menu and then shared by the publish flow,
 * the PageJumpEvent handler and notebook result handling.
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

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.multistate.ArticleState;
import com.sybevik.jianshu.common.multistate.BaseStateProvider;
import com.sybevik.jianshu.common.rxjava.events.NoteListRefreshEvent;
import com.sybevik.jianshu.common.rxjava.events.PageJumpEvent;
import com.sybevik.jianshu.common.util.AppPreferences;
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
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.ApiUrls;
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

public class PrivateNoteListFragment extends LazyLoadFragment implements DraftArticleView {
    private JSSwipeRefreshLayout refreshLayout;
    private UserArticleAdapter adapter;
    private DraftArticlePresenter presenter;
    private Activity activity;
    /**
     * True while the paid list is shown. onAttach sets it from the arguments and the header
     * switcher overwrites it.
     */
    private boolean paid;
    /**
     * Subscription for NoteListRefreshEvent, opened in onAttach and released in onDetach.
     */
    private Disposable busDisposable;
    /**
     * Container that showEmptyView reveals and showFailedView and showNormalView hide.
     */
    private LinearLayout rootView;
    private LinearLayout retryLayout;
    private CommonHeadSwitcherViewNew headSwitcher;
    /**
     * Subscription for PageJumpEvent, opened in onAttach and unsubscribed in onDetach.
     */
    private Disposable noteEventDisposable;
    /**
     * Note chosen from the long-press menu. It stays null until the first menu choice, and later
     * handlers read it long after the menu has closed.
     */
    private CommonNote selectedNote;
    /**
     * Read from preferences when the fragment object is built, and can be replaced through
     * setPreviewEnabled. It decides whether a tapped server note opens in the editor or on the
     * preview screen.
     */
    private boolean previewEnabled = AppPreferences.isPrivateNoteListPreviewMode();

    /**
     * Stores the paid flag under "KEY_BOOLEAN". onAttach reads it back, so the flag is set before
     * the first load starts.
     */
    public static PrivateNoteListFragment newInstance(boolean paid) {
        PrivateNoteListFragment instance = new PrivateNoteListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_BOOLEAN", paid);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected BaseStateProvider getEmptyViewCreator() {
        // The empty state offers an editor button that posts the same new-article route as
        // btn_editor.
        return new ArticleState(new ArticleState.EditorListener() {
            @Override
            public void onEditorClick() {
                BusinessBus.post(activity, "editor/launch_for_new_article");
            }
        });
    }

    @Override
    protected int getReplaceableViewId() {
        return R.id.recyclerView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_private_note;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        rootView = getViewById(R.id.rootView);
        // Hidden at start so the empty container does not flash before the first result arrives.
        rootView.setVisibility(View.INVISIBLE);
        retryLayout = getViewById(R.id.ll_retry);
        refreshLayout = getViewById(R.id.refresh_view);
        headSwitcher = getViewById(R.id.head_switcher);
        // Pull-to-refresh restarts loading from the first page. The null check matters because
        // this listener is registered before the presenter is assigned further down.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (presenter != null) {
                    presenter.start();
                }
            }
        });

        adapter = new UserArticleAdapter(activity);
        adapter.setListener(itemListener);
        // The adapter asks for the next page when the user scrolls to the end. The page size comes
        // from the adapter's own page count, so requests and paging stay in step.
        adapter.setOnFlipOverListener(new AutoFlipOverRecyclerViewAdapter.FlipOverListener() {
            @Override
            public void onFlipOver(int nextPage) {
                if (presenter != null) {
                    presenter.loadPage(nextPage, getPageSize());
                }
            }
        });
        // Fired from the footer after showLoadError marks it failed, and retries the same page.
        adapter.setOnReloadListener(new AutoFlipOverRecyclerViewAdapter.ReloadListener() {
            @Override
            public void onReload(int page) {
                if (presenter != null) {
                    presenter.loadPage(page, getPageSize());
                }
            }
        });
        // Created only after the adapter callbacks are wired. Each callback still checks for null.
        presenter = new DraftArticlePresenter(this);

        setupHeader();

        // Uses the same id that getReplaceableViewId returns.
        RecyclerView rv = getViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);

        view.findViewById(R.id.btn_editor).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                BusinessBus.post(activity, "editor/launch_for_new_article");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Retry reloads page 1. onRequestNoteListSuccess then replaces every row and picks the
        // normal or empty view.
        view.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.loadPage(1, adapter.getPageCount());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void setupHeader() {
        // Two header labels. Picking the second one switches to the paid list.
        headSwitcher.setRightMenuList(new Pair<String, String>("私密", "付费"));
        // The count comes from the cached signed-in user's private_notes_count. It is skipped when
        // nobody is signed in and is not updated when the list is switched.
        if (UserSessionManager.getInstance().getCurrentUser() != null) {
            setHeaderTitleCount(UserSessionManager.getInstance().getCurrentUser().private_notes_count);
        }
        headSwitcher.setOnHeaderSwitcherClickListener(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String s) {
                // Only the exact label 付费 turns paid on, and any other label turns it off. The
                // list is then reloaded for the new mode, and the left title is hidden in paid
                // mode.
                paid = TextUtils.equals("付费", s);
                if (presenter != null) {
                    presenter.start();
                }

                if (headSwitcher != null) {
                    headSwitcher.setLeftTitleVisible(!paid);
                }

                return null;
            }
        });
    }

    @Override
    protected void onStartLoadData() {
        super.onStartLoadData();
        EventTracker.trackEventAndLog(getContext(), "view_my_private_note_page");
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity; any other Context throws here.
        activity = (Activity) context;
        if (getArguments() != null) {
            paid = getArguments().getBoolean("KEY_BOOLEAN");
        }
        // When a PageJumpEvent arrives, the note last picked from the menu is removed from the
        // list. It is located with indexOf, so the match depends on CommonNote equality.
        noteEventDisposable = EventBus.getInstance().subscribeByType(PageJumpEvent.class, new SafeConsumer<PageJumpEvent>() {
            @Override
            public void consume(PageJumpEvent event) {
                if (adapter != null && selectedNote != null) {
                    int indexOfSelect = adapter.getAllItems().indexOf(selectedNote);
                    adapter.removeItem(indexOfSelect);
                }
            }
        });
        // Any NoteListRefreshEvent reloads the list from the start.
        busDisposable = EventBus.getInstance().subscribeByType(NoteListRefreshEvent.class, new SafeConsumer<NoteListRefreshEvent>() {
            @Override
            public void consume(NoteListRefreshEvent event) {
                if (presenter != null) {
                    presenter.start();
                }
            }
        });
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME type, TypedValue colorBackground) {
        super.onSwitchTheme(type, colorBackground);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        // Drops the activity reference and ends both event subscriptions, so no bus callback runs
        // against a detached fragment.
        activity = null;
        EventBus.getInstance().unsubscribe(busDisposable);
        EventBus.getInstance().unsubscribe(noteEventDisposable);

        busDisposable = null;
        super.onDetach();
    }

    /**
     * Built when the fragment object is constructed, so it already exists when initView hands it
     * to the adapter.
     */
    private UserArticleAdapter.OnNoteActionListener itemListener = new UserArticleAdapter.OnNoteActionListener() {
        @Override
        public void onDeleteDraft(int pos) {
            showDeleteDraftDialog(pos);
        }

        @Override
        public void onItemClick(int pos) {
            // A null item ends the tap without any navigation.
            final CommonNote note = adapter.getItem(pos);
            if (note == null) {
                return;
            }
            // isAtLeastKitKat picks between two routes. Local drafts open by their local _id on
            // both.
            if (note.isLocalDraft()) {
                if (DeviceUiUtils.isAtLeastKitKat()) {
                    BusinessBus.post(activity, "editor/launch_for_local_draft", note._id);
                } else {
                    BusinessBus.post(activity, "editor/launch_for_result_below_v19", Long.valueOf(note._id));
                }
            } else {
                // With preview on, server notes open in the editor. With preview off, they open on
                // the preview screen, with 1003 passed for paid notes and 1001 for others.
                if (previewEnabled) {
                    if (DeviceUiUtils.isAtLeastKitKat()) {
                        BusinessBus.post(activity, "editor/launch_for_public_private_article", 3, note.id);
                    } else {
                        BusinessBus.post(activity, "editor/launch_for_result_below_v19", Long.valueOf(note.id), false);
                    }
                } else {
                    BusinessBus.post(activity, "mainApps/article_preview", note.id, note.paid ? 1003 : 1001);
                }
            }
        }

        @Override
        public void onItemLongClick(int pos) {
            final CommonNote note = adapter.getItem(pos);
            if (note == null) {
                return;
            }
            boolean isPaidNote = note.paid;
            if (!note.isLocalDraft()) {
                ArrayList<ContextMenuDialog.MenuItem2> list = new ArrayList<>();
                DividerContextMenuDialog dialog = new DividerContextMenuDialog(activity, menuListener);
                ContextMenuDialog.MenuItem2 edit = new ContextMenuDialog.MenuItem2();
                edit.code = R.id.menu_edit;
                edit.title = getString(R.string.edit);
                edit.data = pos;
                list.add(edit);
                if (!isPaidNote) {
                    ContextMenuDialog.MenuItem2 delete = new ContextMenuDialog.MenuItem2();
                    delete.code = R.id.delete;
                    delete.title = getString(R.string.delete);
                    delete.data = pos;
                    list.add(delete);
                }

                ContextMenuDialog.MenuItem2 publish = new ContextMenuDialog.MenuItem2();
                publish.code = R.id.publish;
                // Paid notes get a publish-and-update-settings title, and unpaid notes get a
                // set-public title.
                publish.title = isPaidNote ? getString(R.string.publish_note_and_update_setting) : getString(R.string.set_public);
                publish.data = pos;

                list.add(publish);

                ContextMenuDialog.MenuItem2 fanDaoSetting = new ContextMenuDialog.MenuItem2();
                fanDaoSetting.code = R.id.menu_notebook_setting;
                fanDaoSetting.title = getString(R.string.set_editor_notebook);
                fanDaoSetting.data = pos;
                list.add(fanDaoSetting);
                dialog.addItems(list);
                dialog.show();
            }
        }

        @Override
        public void onSaveToPrivate(int pos) {
            // Hides the note by its local _id. The item is not checked for null here.
            if (presenter != null) {
                CommonNote note = adapter.getItem(pos);
                presenter.hideNote(note._id);
            }
        }
    };

    private ContextMenuDialog.MenuClickListener menuListener = new ContextMenuDialog.MenuClickListener() {
        @Override
        public void onContextMenuItemClicked(ContextMenuDialog.MenuItem2 menuItem, Dialog dialog) {
            // data holds the boxed position set in onItemLongClick. The note is kept in
            // selectedNote for the dialogs, events and activity results that follow.
            int listPos = (int) menuItem.data;
            selectedNote = adapter.getItem(listPos);
            if (menuItem.code == R.id.menu_edit) {
                // Uses the same two editor routes as a tap in preview mode, keyed by the server
                // id.
                if (DeviceUiUtils.isAtLeastKitKat()) {
                    BusinessBus.post(activity, "editor/launch_for_public_private_article", 3, adapter.getItem(listPos).id);
                } else {
                    BusinessBus.post(activity, "editor/launch_for_result_below_v19", adapter.getItem(listPos).id, false);
                }
            } else if (menuItem.code == R.id.delete) {
                showDeleteNoteDialog(listPos);
            } else if (menuItem.code == R.id.publish) {
                // Publishing needs a notebook. A note in a paid notebook must be confirmed first.
                // A paid note in an unpaid notebook opens the paid-note settings page instead. Any
                // other note is published at once. Without a notebook, nothing happens apart from
                // the dismiss below.
                if (selectedNote != null && selectedNote.notebook != null) {
                    final boolean isPaidNoteBook = selectedNote.notebook.is_paid_book;
                    final String noteBookName = selectedNote.notebook.name;
                    if (isPaidNoteBook) {
                        DialogUtils.showConfirmDialog(
                                getActivity(),
                                "",
                                "确认将该文章发布到付费连载《" + noteBookName + "》中？" + "\n" + "付费连载内的文章一旦发布不可删除，转为私密或移出文集。",
                                "确认发布",
                                "取消",
                                new DialogUtils.PositiveCallback() {
                                    @Override
                                    public void onPositiveClicked() {
                                        publishSelectedNote();
                                    }
                                }, new DialogUtils.NegativeCallback() {
                                    @Override
                                    public void onNegativeCallback() {

                                    }
                                });
                    } else {
                        if (selectedNote.paid) {
                            BusinessBus.post(activity, "mainApps/start_h5", ApiUrls.paidNoteSettingUrl(String.valueOf(selectedNote.id)));
                        } else {
                            publishSelectedNote();
                        }
                    }
                }

            } else if (menuItem.code == R.id.menu_notebook_setting) {
                // A local draft or a note with id 0 is sent with an empty note id.
                // handleNotebookResult later reads the chosen notebook back from an activity
                // result.
                String noteId = (selectedNote.isLocalDraft() || selectedNote.id == 0) ? "" : String.valueOf(selectedNote.id);
                BusinessBus.post(activity, "mainApps/startSelectBook", selectedNote.notebook_id, noteId);
            }
            // Runs for every menu choice, including a publish that did nothing.
            dialog.dismiss();
        }
    };

    /**
     * A note with a scheduled publish time greater than 0 needs confirmation before it is
     * published now; any other note is published immediately. Both paths use the server id of
     * selectedNote.
     */
    public void publishSelectedNote() {
        if (selectedNote.schedule_publish_at > 0) { //定时发布的私密文章，需要修改
            DialogUtils.showConfirmDialog(activity, getString(R.string.publish_article_instantly), getString(R.string.publish_article_attention), getString(R.string.que_ren), getString(R.string.qu_xiao), new DialogUtils.PositiveCallback() {
                @Override
                public void onPositiveClicked() {
                    if (presenter != null) {
                        presenter.publishDraft(selectedNote.id);
                    }
                }
            }, new DialogUtils.NegativeCallback() {
                @Override
                public void onNegativeCallback() {

                }
            });
        } else {
            if (presenter != null) {
                presenter.publishDraft(selectedNote.id);
            }
        }
    }

    @Override
    public int getPageSize() {
        // The presenter reads the page size from here, and it equals the adapter's page count.
        return adapter.getPageCount();
    }

    @Override
    public void setPresenter(ArticlePresenter presenter) {
    }

    @Override
    public boolean isPaid() {
        return paid;
    }

    /**
     * The page code controls what happens. Page 0 is appended only into an empty adapter. Page 1
     * replaces all items, and shows the empty view when no articles came back. Later pages append.
     * Negative codes are ignored. Nothing touches the views once the fragment is inactive.
     */
    @Override
    public void onRequestNoteListSuccess(int pageCode, List<CommonNote> articles) {
        if (isActive()) {
            if (pageCode == 0 && adapter.isEmpty()) {
                adapter.addItems(articles, 4);
            } else if (pageCode == 1) {
                if (articles.size() == 0) {
                    // The empty list is still set so that rows from a previous load are cleared
                    // before the empty view appears.
                    adapter.setItems(articles);
                    showEmptyView();
                } else {
                    showNormalView();
                    adapter.setItems(articles);
                }
            } else if (pageCode > 1) {
                adapter.addItems(articles);
            }
        }
    }

    @Override
    public void showLoadError(int pageCode, int adapterPosition, String errorMsg) {
        if (isActive()) {
            // A first-page failure with no rows shows the retry view. Any other failure, such as
            // page 3 failing with rows already shown, marks the footer as failed so the reload
            // listener can retry that page.
            if (pageCode == 1 && adapter.getItemCount() <= 0) {
                showFailedView();
            } else {
                adapter.showFooterViewAsLoadingFailed();
            }
        }
    }

    @Override
    public void showProgress() {
        if (isActive()) {
            // Guarded by isActive so a late callback does not touch the refresh view after the
            // fragment stops being active.
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideProgress() {
        if (isActive()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDeleteResult(long noteId, boolean isSuccess) {
        // The toast shows even when the fragment is inactive, but the list changes only while it
        // is active. findPositionById returns -1 when the note is not in the list.
        if (isSuccess) {
            SafeToast.showShort(AppContext.getContext(), getString(R.string.delete_success));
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


    @Override
    public void onPublishResult(long id, long publishId, boolean isPublished, int errorCode) {
        // On success, the row is found by its draft id and turned into a server note in place: its
        // _id is cleared, its id becomes publishId, and the list is redrawn. Failures show a
        // message only when errorCode is -1.
        if (isPublished) {
            SafeToast.showShort(AppContext.getContext(), getString(R.string.save_private_article_success));
            if (isActive()) {
                int pos = adapter.findDraftPositionById(id);
                if (pos != -1) {
                    CommonNote vo = adapter.getItem(pos);
                    if (vo == null) {
                        return;
                    }
                    vo._id = 0;
                    vo.id = publishId;
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            if (errorCode == -1) {
                SafeToast.showShort(AppContext.getContext(), getString(R.string.not_found_this_draft));
            }
        }
    }

    @Override
    public void onUpdateResult(long noteId, final boolean isSuccess) {
        // A successfully updated note is removed from this list, and the empty view appears when
        // it was the last row.
        if (isSuccess) {
            SafeToast.showShort(AppContext.getContext(), getString(R.string.send_note_success));
            if (isActive()) {
                int pos = adapter.findPositionById(noteId);
                if (pos == -1) return;
                adapter.removeItem(pos);
                if (adapter.isEmpty()) {
                    showEmptyView();
                }
            }
        }
    }

    @Override
    public void showEmptyView() {
        // Shows the empty container and hides retry. showFailedView does the reverse, and
        // showNormalView hides both after the base class restores the list.
        rootView.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showFailedView() {
        rootView.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNormalView() {
        super.showNormalView();
        rootView.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Public entry point to reload the list from the start.
     */
    public void refreshData() {
        if (presenter != null) {
            presenter.start();
        }
    }

    /**
     * After confirmation, deletes the draft by its local _id and removes the row at once, without
     * waiting for a result callback. The empty view appears when that was the last row.
     */
    private void showDeleteDraftDialog(final int pos) {
        DialogUtils.showConfirmDialog(activity,
                getString(R.string.ti_shi),
                getString(R.string.prompt_delete_draft),
                getString(R.string.shan_chu),
                getString(R.string.qu_xiao),
                new DialogUtils.PositiveCallback() {
                    @Override
                    public void onPositiveClicked() {
                        if (presenter != null) {
                            CommonNote note = adapter.getItem(pos);
                            presenter.deleteDraft(note._id);
                        }
                        adapter.removeItem(pos);
                        if (adapter.isEmpty()) {
                            showEmptyView();
                        }
                    }
                },
                new DialogUtils.NegativeCallback() {
                    @Override
                    public void onNegativeCallback() {

                    }
                });
    }

    /**
     * After confirmation, deletes the note by its server id. Unlike drafts, the row is removed
     * only later, when onDeleteResult reports success.
     */
    private void showDeleteNoteDialog(final int listPos) {
        DialogUtils.showConfirmDialog(activity,
                getString(R.string.shan_chu_wen_zhang),
                getString(R.string.shan_chu_wen_zhang_alert_msg),
                getString(R.string.shan_chu),
                getString(R.string.qu_xiao),
                new DialogUtils.PositiveCallback() {
                    @Override
                    public void onPositiveClicked() {
                        CommonNote note = adapter.getItem(listPos);
                        if (note == null) return;
                        if (presenter != null) {
                            presenter.deleteNote(note.id);
                        }
                    }
                }, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onNegativeCallback() {

                    }
                });
    }

    /**
     * Sets the left header title to the count followed by "篇文章", for example 12 gives "12篇文章".
     */
    private void setHeaderTitleCount(int count) {
        if (headSwitcher != null) {
            headSwitcher.setLeftTitleText(count + "篇文章");
        }
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For request 2170, any of result codes 3001, 3002 or 3003 reloads the list. For 3001 and
        // 3002 with an intent, the share route is also posted with the returned note id, which is
        // -1 when the extra is absent. Request 2190 with an intent goes to notebook handling.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 2170 && presenter != null && (resultCode == 3003 || resultCode == 3002 || resultCode == 3001)) {
            presenter.start();
            if (intent != null && (resultCode == 3002 || resultCode == 3001)) {
                long id = intent.getLongExtra("editor_below_19_extra_note_id", -1);
                BusinessBus.post(activity,"editor/CallPublishNoteShareActivity", id);
            }

        } else if (requestCode == 2190 && null != intent) {
            handleNotebookResult(intent);
        }
    }

    /**
     * Nothing happens when no note was selected, when the returned notebook id is missing or not
     * positive, or when it equals the current one. For example, with notebook_id 5 a result of 5
     * is ignored, while a result of 8 calls ApiManager.resetPassword with the note and notebook
     * ids as strings. On success, notebook_id becomes 8 and a toast names the notebook if a name
     * was returned.
     */
    private void handleNotebookResult(final Intent intent) {
        if (selectedNote == null) return;
        final long id = intent.getLongExtra("RESULT_NOTE_BOOK_ID", -1);

        if (id <= 0 || (selectedNote.notebook_id == id)) {
            return;
        }
        ApiManager.resetPassword(String.valueOf(selectedNote.id), String.valueOf(id), new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                selectedNote.notebook_id = id;
                String name = intent.getStringExtra("RESULT_NOTE_BOOK_NAME");
                if (!TextUtils.isEmpty(name)) {
                    SafeToast.showShort(activity, "已选择文集《" + name + "》");
                }
            }
        });
    }

}
