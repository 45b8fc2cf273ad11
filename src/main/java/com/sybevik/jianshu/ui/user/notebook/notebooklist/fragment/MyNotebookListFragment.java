/*
 * Shows notebooks in a swipe-refresh list that loads ten per page. It lists either the logged-in
 * user's notebooks or another user's, chosen by the "KEY_BOOLEAN" argument. For the owner, a
 * create-notebook header occupies list position 0 and long-press opens an edit menu. Because of
 * that header, click handlers subtract one to get an index into the adapter's notebook list. The
 * first-page callback replaces the adapter, and the next-page callback appends to it. The
 * positions of opened and edited notebooks are kept in clickedPosition and editPosition. That lets
 * activity results and the host activity's calls to removeNotebook, updateNotebook and
 * refreshNotebooks patch the list in memory instead of reloading it.
 */
package com.sybevik.jianshu.ui.user.notebook.notebooklist.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.sybevik.jianshu.common.base.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.base.dialog.ContextMenu2;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.RowEntity;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.novel.navigation.NovelNavigator;
import com.sybevik.jianshu.ui.user.notebook.normal.activity.EditNoteBookActivity;
import com.sybevik.jianshu.ui.user.notebook.notebooklist.ReorderNotebookListActivity;
import com.sybevik.jianshu.ui.user.notebook.notebooklist.adapter.NotebookListAdapter;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.sybevik.jianshu.widget.dialogs.ContextMenuWithDividerDialog;
import com.obrovan.haruki.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.Logger;
import jianshu.foundation.util.Theme;

public class MyNotebookListFragment extends BaseJianShuFragment implements View.OnClickListener {

    private Activity activity;
    private String userId;
    private NotebookListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ListViewLisOnBottom listView;
    private View headerView;
    private EditText notebookNameInput;
    /**
     * Adapter index of the notebook chosen for editing from the long-press menu; it stays -1 until
     * a menu item is picked.
     */
    private int editPosition = -1;
    private View rootView;
    /**
     * Set from the arguments in onAttach; it decides the header, the long-press menu, the position
     * shift and which API is called.
     */
    private boolean isOwner = false;

    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (isOwner) { // 判断是否为自己本人
                // Position 0 is the create header, so it gets no menu but still consumes the long
                // press.
                if (position == 0) { // 如果position=0为创建文集了，没有菜单
                    return true;
                }
            }
            // Removes the header offset: for an owner, position 3 becomes index 2 (the third
            // notebook), while for other users the position is used as is.
            final int newPosition = (isOwner) ? position - 1 : position;
            ContextMenuWithDividerDialog dialog = new ContextMenuWithDividerDialog(activity,
                    menuListener);
            ArrayList<ContextMenu2.MenuItem2> dataList = new ArrayList<>();
            ContextMenu2.MenuItem2 menuItem = new ContextMenu2.MenuItem2();
            menuItem.itemId = R.id.menu_edit;
            menuItem.title = getString(R.string.edit);
            // The tag carries the adapter index to menuListener, which unboxes it as an Integer.
            menuItem.tag = newPosition;
            dataList.add(menuItem);
            dialog.addItems(dataList);
            dialog.show();
            return true;
        }

    };
    private ContextMenu2.MenuItemListener menuListener = new ContextMenu2.MenuItemListener() {

        @Override
        public void onMenuItemClick(ContextMenu2.MenuItem2 menuItem, Dialog dialog) {
            // Stored so that onActivityResult's request code 10 case knows which entry to rename.
            editPosition = (Integer) menuItem.tag;
            Notebook updateNoteBook = adapter.getNotebooks().get(editPosition);
            switch (menuItem.itemId) {

                case R.id.menu_edit:
                    if (updateNoteBook != null) {
                        // The 10 passed here is the request code that onActivityResult's first
                        // case handles.
                        EditNoteBookActivity.start(activity, 10,
                                updateNoteBook.id, updateNoteBook.name);
                    }
                    break;

            }
            dialog.dismiss();
        }
    };
    /**
     * Adapter index of the last opened notebook; -1 means none. The 2007 result case clears it,
     * but updateNotebook does not.
     */
    private int clickedPosition = -1;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (FastClickUtils.isFastDoubleClick()) {
                return;
            }


            if (isOwner) {
                if (position == 0) // 如果position=0为创建文集了，没有菜单
                    return;
                // Shifts past the header so the position indexes the adapter's notebook list.
                position--;
            }
            Notebook currentClickNotebook = adapter.getNotebooks().get(position);
            Logger.d(MyNotebookListFragment.this,
                    "===onItemClick=== postion = " + position + " id = " + currentClickNotebook.id);
            clickedPosition = position;
            NovelNavigator.openNotebook(activity, String.valueOf(currentClickNotebook.id), "");
        }
    };
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refreshNotebooks();
        }
    };
    ListViewLisOnBottom.OnScrollToBottomListener bottomListener = new ListViewLisOnBottom.OnScrollToBottomListener() {

        @Override
        public void toBottom(AbsListView view) {
            loadMore();
        }
    };
    /**
     * An empty first page shows the empty view and leaves any existing adapter in place. A
     * non-empty page gets a fresh adapter around the received list, replacing the previous data.
     */
    private SimpleCallback<List<Notebook>> firstPageCallback = new SimpleCallback<List<Notebook>>() {
        @Override
        public void onSuccess(List<Notebook> body) {
            if (body.size() < 1) {
                showEmptyView();
            } else {
                hideEmptyView();
                listView.setUpTolastPage(body.size());
                adapter = new NotebookListAdapter(body, activity);
                listView.setAdapter(adapter);
            }

        }

        @Override
        public void onCompleted() {
            // Clears the swipe-refresh indicator when the first-page request ends, whether the
            // list was filled or found empty.
            refreshLayout.setRefreshing(false);
        }
    };

    private SimpleCallback<List<Notebook>> nextPageCallback = new SimpleCallback<List<Notebook>>() {

        @Override
        public void onSuccess(List<Notebook> body) {
            listView.setUpTolastPage(body.size());
            // Appends into the adapter's own list object, so this needs an adapter created by an
            // earlier first page.
            adapter.getNotebooks().addAll(body);
            adapter.notifyDataSetChanged();
            listView.setFinishLoad(true);
        }

        @Override
        public void onFailure(int code, String msg) {
            super.onFailure(code, msg);
            // Shows the list's load-more error view; the reload listener registered in initViews
            // retries through loadMore.
            listView.showLoadingMoreErrorView();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Arguments must be set before attachment, as MyNotebookListActivity does before
        // committing the transaction.
        userId = getArguments().getString("KEY_DATA");
        isOwner = getArguments().getBoolean("KEY_BOOLEAN");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.common_refresh_list, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load is started here because refreshNotebooks uses listView, which exists only
        // after initViews.
        refreshNotebooks();
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipelayout_userlist);
        refreshLayout.setOnRefreshListener(refreshListener);
        listView = rootView.findViewById(R.id.listview_userlist);

        if (isOwner) {
            // The header is what makes position 0 the create row in both click listeners.
            addNewNotebookHeader(listView);
            listView.setOnItemLongClickListener(longClickListener);
        }

        listView.setOnItemClickListener(itemClickListener);
        listView.setItemsCanFocus(true);
        // Wires bottomListener so that reaching the end of the list calls loadMore.
        listView.setListenerOnBottom(true, true, activity, bottomListener);
        listView.setReloadMoreDataErrorListener(new ListViewLisOnBottom.ReloadMoreData() {
            @Override
            public void onReload() {
                loadMore();
            }
        });
    }

    private void addNewNotebookHeader(ListViewLisOnBottom listView) {
        headerView = LayoutInflater.from(activity).inflate(R.layout.item_notebooklist_head,
                null);
        ViewGroup add = headerView.findViewById(R.id.add_new_notebook);
        add.setOnClickListener(this);
        listView.addHeaderView(headerView);
    }

    public void refreshNotebooks() {
        // Resets the list's paging state before requesting page 1 with a page size of 10.
        listView.reset();
        if (isOwner) {
            // The owner's list is fetched without userId; other users' lists are fetched by the id
            // from the arguments.
            CommentApi.getInstance().getMyNotebooks(1, 10, firstPageCallback);
        } else {
            CommentApi.getInstance().getUserNotebooks(1, 10, userId, firstPageCallback);
        }

    }

    private void loadMore() {
        if (isOwner) {
            // The page number comes from the list's own paging state, which refreshNotebooks
            // resets.
            CommentApi.getInstance().getMyNotebooks(listView.getPage(),
                    10, nextPageCallback);
        } else {
            CommentApi.getInstance().getUserNotebooks(listView.getPage(), 10, userId,
                    nextPageCallback);
        }

    }

    public void removeNotebook(long notebookId) {
        if (adapter != null) {
            final List<Notebook> notebooks = adapter.getNotebooks();
            if (notebooks != null) {
                int position = -1;
                // Linear search for the first notebook with a matching id. For ids [5, 9, 12] and
                // notebookId 9, position becomes 1 and the list shrinks to [5, 12]. If nothing
                // matches, or no adapter exists yet, nothing changes.
                for (int i = 0; i < notebooks.size(); i++) {
                    Notebook notebook = notebooks.get(i);
                    if (notebook.id == notebookId) {
                        position = i;
                        break;
                    }
                }
                if (position >= 0) {
                    notebooks.remove(notebooks.get(position));
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK && data != null) {// 接收edit activity返回的数据
                    String newNoteBookName = data.getStringExtra("notebookName");
                    Logger.e("note_book", "..." + newNoteBookName);
                    if (!TextUtils.isEmpty(newNoteBookName)) {// 数据不为空，则更新笔记本
                        // Renames the entry at editPosition, the index stored when the edit menu
                        // item was chosen.
                        adapter.getNotebooks().get(editPosition).name = newNoteBookName;
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 2007: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Only applies when a notebook was opened from this list; clickedPosition is
                    // then reset so a later result cannot patch the same row twice.
                    if (adapter != null && clickedPosition != -1) {
                        Serializable serializable = data.getSerializableExtra("KEY_DATA");
                        if (serializable != null && serializable instanceof Notebook) {
                            Notebook clickedNoteBookFromActivity = (Notebook) serializable;
                            Notebook currentClickNoteBook = adapter.getNotebooks().get(clickedPosition);
                            // 只是更新这几个字段
                            currentClickNoteBook.is_subscribing = clickedNoteBookFromActivity.is_subscribing;
                            currentClickNoteBook.subscribers_count = clickedNoteBookFromActivity.subscribers_count;
                            currentClickNoteBook.name = clickedNoteBookFromActivity.name;
                            adapter.notifyDataSetChanged();
                            clickedPosition = -1;
                        }

                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 创建文集的弹出框
     */
    private void showCreateNotebookDialog() {
        // The keyboard is shown before the dialog opens so the name field is ready for typing.
        ShortcutHelper.setKeyboardVisible(getActivity(), true);
        ConfirmDialog.show(activity, getString(R.string.new_note_book), com.sybevik.jianshu.R.layout.dialog_edit,
                getString(R.string.create), getString(com.sybevik.jianshu.R.string.qu_xiao),
                new ConfirmDialog.ViewCallback() {
                    @Override
                    public void onInflated(View dialogView) {
                        // The input is kept in a field so the positive-button listener and the
                        // cancel listener can read it.
                        notebookNameInput = (EditText) dialogView.findViewById(com.sybevik.jianshu.R.id.et_dialog);
                        notebookNameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        notebookNameInput.setHint(getString(R.string.note_book_name));
                        notebookNameInput.setSelection(notebookNameInput.getText().length());
                    }
                }, new ConfirmDialog.DialogButtonCallback() {
                    @Override
                    public void onShow(final AlertDialog dialog) {
                        // The positive button's listener is replaced once the dialog is shown. It
                        // trims the text and only creates a notebook when the result is non-empty
                        // (e.g. "  Travel " becomes "Travel"), and it dismisses the dialog in both
                        // cases.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ShortcutHelper.setKeyboardVisibleFor(activity, v, false);
                                        if (!TextUtils.isEmpty(notebookNameInput.getText()
                                                .toString().trim())) {
                                            createNotebook(notebookNameInput.getText()
                                                    .toString().trim());

                                        }
                                        dialog.dismiss();
                                    }
                                });
                    }
                }, new ConfirmDialog.OnCancelListener() {

                    @Override
                    public void onCancel() {
                        // Hides the keyboard using the name field as the anchor view when the
                        // dialog is cancelled.
                        ShortcutHelper.setKeyboardVisibleFor(activity, notebookNameInput, false);

                    }
                });
    }

    public void createNotebook(String notebookName) {
        CommentApi.getInstance()
                .createNotebook(notebookName, new SimpleCallback<RowEntity>() {
                    @Override
                    public void onSuccess(RowEntity model) {
                        // The result is applied only while the view still exists.
                        if (listView != null) {
                            // The new notebook is built locally with zero counts, so it appears
                            // without reloading the list.
                            Notebook notebook = new Notebook();
                            notebook.notes_count = 0;
                            notebook.subscribers_count = 0;
                            notebook.is_subscribing = false;
                            notebook.id = model.id;
                            notebook.name = model.name;
                            UserRB userRB = UserManager.getInstance().getUser();
                            if (userRB != null) {
                                // A notebook with no user gets the logged-in user object;
                                // otherwise only the id and nickname are copied into the user it
                                // already has.
                                if (notebook.user == null) {
                                    notebook.user = userRB;
                                } else {
                                    notebook.user.id = userRB.id;
                                    notebook.user.nickname = userRB.getNickname();
                                }
                            }
                            // With no adapter yet (an empty first page), a one-item adapter is
                            // created and the empty view is hidden; otherwise the notebook goes
                            // through adapter.addNotebook.
                            if (adapter == null) {
                                List<Notebook> list = new ArrayList<>();
                                list.add(notebook);
                                adapter = new NotebookListAdapter(list, activity);
                                listView.setAdapter(adapter);
                                hideEmptyView();
                            } else {
                                adapter.addNotebook(notebook);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    public void openReorderPage() {
        // Does nothing until a first page has created the adapter; the reorder screen receives the
        // adapter's current notebook list.
        if (activity != null && adapter != null) {
            ReorderNotebookListActivity.start(activity, adapter.getNotebooks());
        }
    }

    @Override
    public void onClick(View v) {
        // The fast-click guard ignores rapid repeated taps on the header.
        if (FastClickUtils.isFastDoubleClick()) return;


        if (R.id.add_new_notebook == v.getId()) {// 创建文集的事件
            showCreateNotebookDialog();
        }
    }

    /**
     * Patches the last clicked entry with the name, notes count and subscriber count from the
     * returned Notebook. Unlike the 2007 result case, it keeps clickedPosition, so later updates
     * still target the same row. Input that is not a Notebook, or no clicked row, leaves the list
     * unchanged.
     */
    public void updateNotebook(Serializable serializableExtra) {
        Notebook currentClickNoteBook = null;
        Notebook updatedClickNoteBook = null;

        if (clickedPosition != -1) {
            currentClickNoteBook = adapter.getNotebook(clickedPosition);
        }

        if (serializableExtra instanceof Notebook) {
            updatedClickNoteBook = (Notebook) serializableExtra;
        }

        if (currentClickNoteBook != null && updatedClickNoteBook != null) {
            currentClickNoteBook.name = updatedClickNoteBook.name;
            currentClickNoteBook.notes_count = updatedClickNoteBook.notes_count;
            currentClickNoteBook.subscribers_count = updatedClickNoteBook.subscribers_count;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onThemeChanged(Theme.ThemeMode themeEnum, TypedValue typedValue) {
        super.onThemeChanged(themeEnum, typedValue);
        Resources.Theme theme = getActivity().getTheme();
        if (refreshLayout != null) {
            // Re-resolves the light background attribute under the current theme and applies it to
            // the refresh layout.
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_light, typedValue, true);
            refreshLayout.setBackgroundResource(typedValue.resourceId);
        }
        if (listView != null) {
            if (headerView != null) {
                // The header is removed and inflated again so it is rebuilt under the new theme.
                // This happens only if it was added before, i.e. for the owner.
                listView.removeHeaderView(headerView);
                addNewNotebookHeader(listView);
            }
        }
        if (adapter != null) {
            // Rebinds the visible rows so they pick up the new theme.
            adapter.notifyDataSetChanged();
        }
    }
}
