/*
 * Shows a paged list of notebooks for either the signed-in user or the user named by a slug; which
 * one depends on the two arguments that newInstance sets and onAttach reads. requestData loads the
 * first page of ten into a fresh adapter. The list's bottom listener and reload button fetch later
 * pages into that same adapter. The owner's view adds long-press editing, a create dialog, a
 * reorder header, and bus events that remove or reload notebooks. Results from the edit and detail
 * screens are written back into the adapter's list at remembered row positions, and the adapter is
 * then notified to redraw.
 */
package com.sybevik.jianshu.ui.user.notebook.notebooklist.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.multistate.MultiStateViewHelper;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.ListViewLisOnBottom;
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.common.widget.dialogs.DividerContextMenuDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.RowEntity;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.common.view.CommonHeadSwitcherView;
import com.sybevik.jianshu.ui.user.notebook.normal.activity.EditNoteBookActivity;
import com.sybevik.jianshu.ui.user.notebook.notebooklist.ReorderNotebookListActivity;
import com.sybevik.jianshu.ui.user.notebook.notebooklist.adapter.NotebookListAdapter;
import com.obrovan.jshulib.manager.NotebookOpener;
import com.obrovan.jshulib.rxbus.events.EmptyEventF;
import com.obrovan.jshulib.rxbus.events.LabelHolder;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.event.SafeConsumer;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ParseUtil2;

public class UserNotebookListFragment extends LazyLoadFragment {
    private Activity activity;
    private String userSlug;
    private View rootView;

    private ListViewLisOnBottom listView;
    private NotebookListAdapter notebookAdapter;
    private EditText notebookNameEdit;

    private View addNotebookButton;
    /**
     * Row last chosen from the long-press menu; read again when the edit screen returns a new
     * name.
     */
    private int selectedPosition = -1;
    /**
     * Taken from the arguments; it picks which API is called and whether the editing UI and bus
     * events are set up.
     */
    private boolean isMine = false;

    private CommonHeadSwitcherView headSwitcher;

    /**
     * The long-press menu holds a single edit entry, and the row position travels in the item's
     * data so the menu listener knows which notebook was pressed.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
            DividerContextMenuDialog contextMenuDialog = new DividerContextMenuDialog(activity, contextMenuListener);

            ArrayList<ContextMenuDialog.MenuItem2> menuItems = new ArrayList<>();

            ContextMenuDialog.MenuItem2 item = new ContextMenuDialog.MenuItem2();
            item.code = R.id.menu_edit;
            item.title = getString(R.string.edit);
            item.data = position;
            menuItems.add(item);

            contextMenuDialog.addItems(menuItems);
            contextMenuDialog.show();
            return true;
        }
    };

    private ContextMenuDialog.MenuClickListener contextMenuListener = new ContextMenuDialog.MenuClickListener() {
        @Override
        public void onContextMenuItemClicked(ContextMenuDialog.MenuItem2 menuItem, Dialog dialog) {
            // data holds the boxed Integer position set by the long-press handler; it is kept in
            // selectedPosition for the rename result in onActivityResult.
            selectedPosition = (Integer) menuItem.data;

            Notebook notebook = notebookAdapter.getNotebooks().get(selectedPosition);
            if (menuItem.code == R.id.menu_edit && notebook != null) {
                // Request code 10 routes the edit screen's result back to the matching case in
                // onActivityResult.
                EditNoteBookActivity.start(activity, 10, notebook.id, notebook.name);
            }
            dialog.dismiss();
        }
    };
    /**
     * Row opened into the detail screen; -1 means no result is pending, and the value is reset
     * once the detail result has been applied.
     */
    private int clickedPosition = -1;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            // Rapid repeat taps are dropped but still passed to the analytics helper, so every tap
            // is tracked.
            if (ViewUtils.isRapidClick()) {
                SensorsDataAutoTrackHelper.trackListView(l, v, position);
                return;
            }
            final Notebook item = notebookAdapter.getNotebooks().get(position);
            LogUtil.logFor(UserNotebookListFragment.this, "===onItemClick=== postion = " + position + " id = " + item.id);

            // Remembered so the detail result and updateNotebook can patch this row in place.
            clickedPosition = position;
            NotebookOpener.openNotebookForResult(activity, String.valueOf(item.id), "");

            SensorsDataAutoTrackHelper.trackListView(l, v, position);
        }
    };
    ListViewLisOnBottom.OnBottomLoadListener loadMoreListener = new ListViewLisOnBottom.OnBottomLoadListener() {
        @Override
        public void onLoadMore(AbsListView absListView) {
            loadMoreNotebooks();
        }
    };
    private DefaultHttpCallback<List<Notebook>> notebooksCallback = new DefaultHttpCallback<List<Notebook>>() {
        @Override
        public void onCompleted() {
            dismissLargeProgress();
        }

        @Override
        public void onSuccess(List<Notebook> notebooks) {
            // An empty first page switches to the empty state without building an adapter.
            if (notebooks.size() < 1) {
                showEmptyView();
                return;
            }
            showNormalView();
            // The number of returned items is passed to the list's paging state before the rows
            // are shown.
            listView.updateUpToLastPage(notebooks.size());
            // Each first-page load builds a new adapter over the returned list, so a refresh drops
            // any pages appended earlier.
            notebookAdapter = new NotebookListAdapter(notebooks, activity);

            listView.setAdapter(notebookAdapter);
        }
    };
    /**
     * Handles later pages; on failure the list shows a reload button, and that button's listener
     * calls loadMoreNotebooks again.
     */
    private DefaultHttpCallback<List<Notebook>> loadMoreCallback = new DefaultHttpCallback<List<Notebook>>() {
        @Override
        public void onFailure(int statusCode, String msg) {
            super.onFailure(statusCode, msg);
            listView.showReloadButton();
        }

        @Override
        public void onSuccess(List<Notebook> notebooks) {
            listView.updateUpToLastPage(notebooks.size());
            // New items are appended to the adapter's own list in place and the adapter is then
            // notified.
            notebookAdapter.getNotebooks().addAll(notebooks);
            notebookAdapter.notifyDataSetChanged();
            listView.setFinishLoad(true);
        }
    };

    private void initHeadView() {
        if (UserSessionManager.getInstance().getCurrentUser() != null) {
            // The header caption is the session user's notebook count followed by a fixed text; it
            // is skipped when no user is signed in.
            headSwitcher.setLeftTitleText(UserSessionManager.getInstance().getCurrentUser().notebooks_count + "个文集(第一个文集是你新建文章的默认文集)");
        }
        headSwitcher.switchViewType(1002);
        // The header's custom view is inflated again on every call; initHeadView runs again after
        // a notebook is created or deleted so the count is refreshed.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_user_notebook_order, null, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                openReorderPage();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        headSwitcher.setLayoutView(view);
    }

    private void initView() {
        listView = (ListViewLisOnBottom) rootView.findViewById(R.id.listview_userlist);
        addNotebookButton = rootView.findViewById(R.id.add_new_notebook);
        headSwitcher = (CommonHeadSwitcherView) rootView.findViewById(R.id.head_switcher);

        // Only the owner gets long-press editing, the add button, the header and the bus events;
        // for anyone else the list is read-only.
        if (isMine) {
            listView.setOnItemLongClickListener(itemLongClickListener);
            addNotebookButton.setVisibility(View.VISIBLE);
            headSwitcher.setVisibility(View.VISIBLE);
            initHeadView();
            registerNotebookEvents();
        } else {
            addNotebookButton.setVisibility(View.GONE);
            headSwitcher.setVisibility(View.GONE);
        }

        listView.setOnItemClickListener(itemClickListener);
        listView.setItemsCanFocus(true);
        listView.setupLoadMore(true, true, activity, loadMoreListener);
        listView.setReloadMoreDataErrorListener(new ListViewLisOnBottom.OnReloadListener() {
            @Override
            public void onReload() {
                loadMoreNotebooks();
            }
        });

        addNotebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                showCreateNotebookDialog();

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void showCreateNotebookDialog() {
        // The keyboard is shown as the dialog opens and hidden again by either button.
        DeviceUiUtils.toggleKeyboard(getActivity(), true);
        DialogUtils.showCustomViewDialog(activity, getString(R.string.new_note_book), R.layout.dialog_edit, getString(R.string.create),
                getString(R.string.qu_xiao), new DialogUtils.CustomViewCallback() {
                    @Override
                    public void onCustomViewListener(View customView) {
                        notebookNameEdit = (EditText) customView.findViewById(R.id.et_dialog);
                        notebookNameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        notebookNameEdit.setHint(getString(R.string.note_book_name));
                        notebookNameEdit.setSelection(notebookNameEdit.getText().length());
                    }
                }, new DialogUtils.DialogShowCallback() {
                    @Override
                    public void onDialogShowListener(final AlertDialog dialog) {
                        // notebookNameEdit is assigned in the custom-view callback, which must
                        // have run before this button can be pressed. Names are trimmed, and a
                        // blank name closes the dialog without sending a request.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                DeviceUiUtils.toggleKeyboardForContext(activity, v,false);
                                if (!TextUtils.isEmpty(notebookNameEdit.getText().toString().trim())) {
                                    createNotebook(notebookNameEdit.getText().toString().trim());
                                }
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    }
                }, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onNegativeCallback() {
                        DeviceUiUtils.toggleKeyboardForContext(activity, notebookNameEdit,false);
                    }
                });
    }

    private void registerNotebookEvents() {
        // The LabelHolder event carries a notebook id as text; it is parsed to a long and that
        // notebook is removed from the local list.
        registerRxBusEvent(LabelHolder.class, new SafeConsumer<LabelHolder>() {
            @Override
            public void consume(LabelHolder lh) {
                if (lh != null) {
                    removeNotebook(ParseUtil2.parseLongOrDefault(lh.getText()));
                }
            }
        });
        // An EmptyEventF triggers a full reload starting from the first page.
        registerRxBusEvent(EmptyEventF.class, new SafeConsumer<EmptyEventF>() {
            @Override
            public void consume(EmptyEventF e) {
                if (e != null) {
                    requestData();
                }
            }
        });
    }

    private void loadMoreNotebooks() {
        if (isMine) {
            // The list view supplies the page number to fetch; the page size of 10 matches
            // requestData.
            ApiManager.getInstance().getNotebooks(listView.getPage(), 10, loadMoreCallback);
        } else {
            ApiManager.getInstance().getNotebooksByKey(listView.getPage(), 10, userSlug, loadMoreCallback);
        }
    }

    @Override
    protected int getReplaceableViewId() {
        return R.id.listview_userlist;
    }

    public void openReorderPage() {
        // Does nothing until a successful load or a create has built an adapter; the reorder page
        // receives the adapter's live list.
        if (activity != null && notebookAdapter != null) {
            ReorderNotebookListActivity.start(activity, notebookAdapter.getNotebooks());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10: edit notebook page, 2007: notebook detail page
        switch (requestCode) {
            case 10:
                // An id of 0 means the edit screen sent none. A deletion removes the notebook
                // locally, lowers the session user's count and rebuilds the header, while a rename
                // is applied to the row stored in selectedPosition.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String notebookName = data.getStringExtra("notebookName");
                    long notebookId = data.getLongExtra("notebookId", 0);
                    boolean isDeleted = data.getBooleanExtra("is_delete", false);
                    if (isDeleted) {
                        if (notebookId != 0) {
                            removeNotebook(notebookId);
                        }
                        UserSessionManager.getInstance().getCurrentUser().notebooks_count--;
                        initHeadView();
                    } else {
                        LogUtil.logVerbose("note_book", "..." + notebookName);
                        if (!TextUtils.isEmpty(notebookName)) {
                            // selectedPosition was set when the edit entry in the long-press menu
                            // was chosen.
                            notebookAdapter.getNotebooks().get(selectedPosition).name = notebookName;
                            notebookAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 2007:
                // Applies only when a row was opened from this list. The returned Notebook's
                // subscribe flag, subscriber count and name are copied onto that row, and its
                // other fields are left as they were.
                if (resultCode == Activity.RESULT_OK && notebookAdapter != null && clickedPosition != -1) {
                    final Serializable serializable = data.getSerializableExtra("KEY_DATA");
                    if (serializable == null || !(serializable instanceof Notebook)) {
                        return;
                    }

                    Notebook notebook = (Notebook) serializable;

                    // The position is checked against the current size because the list may have
                    // been reloaded or shrunk meanwhile; clickedPosition is cleared only when the
                    // result is actually applied.
                    if (notebookAdapter.getNotebooks().size() > clickedPosition) {
                        Notebook clickedNote = notebookAdapter.getNotebooks().get(clickedPosition);

                        clickedNote.is_subscribing = notebook.is_subscribing;
                        clickedNote.subscribers_count = notebook.subscribers_count;
                        clickedNote.name = notebook.name;

                        notebookAdapter.notifyDataSetChanged();

                        clickedPosition = -1;
                    }
                }

                break;

            default:
                break;

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are read here so that isMine and userSlug are set before initView needs them
        // in onCreateView.
        this.activity = activity;
        this.userSlug = getArguments().getString("KEY_DATA");
        this.isMine = getArguments().getBoolean("KEY_BOOLEAN");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initView wires the listeners according to isMine, which onAttach has already set.
        rootView = inflater.inflate(R.layout.fragment_user_notebook, container, false);
        initView();
        return rootView;
    }

    @Override
    protected void onStartLoadData() {
        super.onStartLoadData();
        // Loading starts from the lazy-load hook, not from onCreateView, and each start is also
        // logged as a tracking event.
        requestData();

        EventTracker.trackEventAndLog(activity, "click_my_notebook");
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        super.onSwitchTheme(theme, typedValue);

        // The root background is resolved again from the new theme, and the adapter redraw lets
        // getView apply the new row styles.
        getActivity().getTheme().resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        rootView.findViewById(R.id.layout_root).setBackgroundResource(typedValue.resourceId);
        if (notebookAdapter != null) {
            notebookAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mMultiStateViewHelper == null) {
            // The multi-state helper is built once on the parent of this fragment's view and swaps
            // the list view, identified by getReplaceableViewId, with the empty and failed views.
            mMultiStateViewHelper = new MultiStateViewHelper((ViewGroup) view.getParent(),
                    getReplaceableViewId(),
                    getEmptyViewCreator(),
                    getFailedViewCreator());
        }
    }

    public void requestData() {
        // Paging state is reset so that the next load-more fetch follows the new first page.
        listView.resetLoadMore();
        showLargeProgress();
        if (isMine) {
            ApiManager.getInstance().getNotebooks(1, 10, notebooksCallback);
        } else {
            ApiManager.getInstance().getNotebooksByKey(1, 10, userSlug, notebooksCallback);
        }
    }

    public void createNotebook(final String notebookName) {
        // The notebook is created on the server, then a local Notebook is built from the returned
        // id and name with zero counts and put at the top of the list instead of reloading it.
        ApiManager.getInstance().getRowEntity(notebookName, (HttpCallback) new DefaultHttpCallback<RowEntity>() {
            @Override
            public void onSuccess(RowEntity item) {
                if (listView != null) {
                    Notebook notebook = new Notebook();
                    notebook.notes_count = 0;
                    notebook.subscribers_count = 0;
                    notebook.is_subscribing = false;
                    notebook.id = item.id;
                    notebook.name = item.name;
                    UserRB currentUser = UserSessionManager.getInstance().getCurrentUser();
                    // The session user becomes the owner; if the notebook already has a user
                    // object, the id and nickname are copied into it instead.
                    if (currentUser != null) {
                        UserRB user = notebook.user;
                        if (user == null) {
                            notebook.user = currentUser;
                        } else {
                            user.id = currentUser.id;
                            user.nickname = currentUser.getNickname();
                        }
                    }
                    // An empty first page builds no adapter, so the first created notebook gets a
                    // new adapter over a fresh list.
                    if (notebookAdapter == null) {
                        notebookAdapter = new NotebookListAdapter(new ArrayList<Notebook>(), activity);
                        listView.setAdapter(notebookAdapter);
                    }
                    showNormalView();
                    notebookAdapter.addNotebook(notebook);
                    notebookAdapter.notifyDataSetChanged();
                    // Raises the session user's count and rebuilds the header, the reverse of the
                    // decrement done on delete.
                    UserSessionManager.getInstance().getCurrentUser().notebooks_count++;
                    initHeadView();
                }
            }
        });
    }

    /**
     * These argument keys are the ones onAttach reads back.
     */
    public static UserNotebookListFragment newInstance(boolean isMine, String userSlug) {
        UserNotebookListFragment fragment = new UserNotebookListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_BOOLEAN", isMine);
        bundle.putString("KEY_DATA", userSlug);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void removeNotebook(long notebookId) {
        if (notebookAdapter == null) return;
        List<Notebook> notebooks = notebookAdapter.getNotebooks();
        if (notebooks == null) return;
        int pos = -1;
        // Linear search for the first notebook with a matching id; if none matches, the list is
        // left unchanged.
        for (int i = 0; i < notebooks.size(); i++) {
            Notebook n = notebooks.get(i);
            if (n.id == notebookId) {
                pos = i;
                break;
            }
        }

        if (pos >= 0) {
            int index = pos;
            notebooks.remove(notebooks.get(index));
            notebookAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the name, note count and subscriber count from a Notebook into the clicked row. It
     * does nothing when no row was clicked, the position is out of range, or data is not a
     * Notebook, and clickedPosition is left as it is.
     */
    public void updateNotebook(Serializable data) {
        Notebook beforeNotebook = null;
        Notebook afterNotebook = null;
        if (clickedPosition != -1) {
            beforeNotebook = notebookAdapter.getNotebook(clickedPosition);
        }
        if (data instanceof Notebook) {
            afterNotebook = (Notebook) data;
        }
        if (beforeNotebook != null && afterNotebook != null) {
            beforeNotebook.name = afterNotebook.name;
            beforeNotebook.notes_count = afterNotebook.notes_count;
            beforeNotebook.subscribers_count = afterNotebook.subscribers_count;
            if (notebookAdapter != null) {
                notebookAdapter.notifyDataSetChanged();
            }
        }
    }
}
