/*
 * Shows a paged, pull-to-refresh list of notebooks: either the signed-in user's own, chosen by a
 * flag in the arguments, or another user's by id. onAttach reads the arguments, onCreateView wires
 * up the list, and onViewCreated requests page 1 with ten items. Scrolling to the bottom fetches
 * later pages into the same adapter. On the own list, a create header occupies position 0, so list
 * positions are shifted by one to reach adapter indexes. Edit and detail screens report back
 * through activity results, which update the row remembered in editPosition or updatePosition.
 */
package com.sybevik.jianshu.ui.user.notebook.notebooklist.fragment;

import android.app.Activity;
import android.app.Dialog;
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

import com.sybevik.jianshu.base.DeprecatedBaseFragment;
import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.common.util.ClickUtil;
import com.sybevik.jianshu.common.view.dialog.ConfirmDialog;
import com.sybevik.jianshu.core.account.AccountManager;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.RowEntity;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.novel.router.NoteNavigator;
import com.sybevik.jianshu.ui.user.notebook.normal.EditNoteBookActivity;
import com.sybevik.jianshu.ui.user.notebook.notebooklist.ReorderNotebookListActivity;
import com.sybevik.jianshu.ui.user.notebook.notebooklist.adapter.NotebookListAdapter;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.sybevik.jianshu.widget.dialogs.ContextMenuDialog;
import com.sybevik.jianshu.widget.dialogs.ContextMenuWithDividerDialog;
import com.obrovan.haruki.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.Logger;
import jianshu.foundation.util.ThemeConstants;

public class NotebookListFragment extends DeprecatedBaseFragment implements View.OnClickListener {
    private Activity activity;
    private View rootView3;
    private ListViewLisOnBottom listView;
    private SwipeRefreshLayout refreshLayout;
    private NotebookListAdapter adapter;
    private String userId;
    private EditText notebookNameInput;
    private View headView;
    /**
     * Adapter index of the notebook chosen for editing from the long-press menu. It is read when
     * the edit screen returns with request code 10.
     */
    private int editPosition = -1;
    /**
     * True when the list belongs to the signed-in user. It enables the create header, long-press
     * editing and the own-notebooks endpoint.
     */
    private boolean isOwnList = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Both keys are set by the hosting activity before the fragment is added, and getArguments
        // must not be null here.
        userId = getArguments().getString("key_data");
        isOwnList = getArguments().getBoolean("boo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView3 = inflateRootView(inflater, container, rootView3, R.layout.common_refresh_list);
        initViews();
        return rootView3;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after initViews has assigned listView, which initJoinPoints uses immediately.
        initJoinPoints();
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView3.findViewById(R.id.swipelayout_userlist);
        refreshLayout.setOnRefreshListener(refreshListener);
        listView = (ListViewLisOnBottom) rootView3.findViewById(R.id.listview_userlist);
        if (isOwnList) {
            addHeader(listView);
            listView.setOnItemLongClickListener(itemLongClickListener);
        }
        listView.setOnItemClickListener(itemClickListener);
        listView.setItemsCanFocus(true);
        listView.setListenerOnBottom(true, true, activity, scrollToBottomListener);
        listView.setReloadMoreDataErrorListener(new ListViewLisOnBottom.ReloadMoreData() {
            @Override
            public void onReload() {
                // The retry view shown after a failed next page requests again through
                // loadNextPage.
                loadNextPage();
            }
        });
    }


    private void addHeader(ListViewLisOnBottom listView) {
        headView = LayoutInflater.from(activity).inflate(R.layout.item_notebooklist_head,null);
        ViewGroup add = (ViewGroup) headView.findViewById(R.id.add_new_notebook);
        add.setOnClickListener(this);
        listView.addHeaderView(headView);
    }

    public void initJoinPoints() {
        // Called before every page-1 request: first display, pull-to-refresh and the activity's
        // 3007 result. The list's paging state therefore starts over each time.
        listView.reset();
        if (isOwnList) {
            ApiClient.getInstance().getMyNotebooks(1, 10, firstPageCallback);
        } else {
            ApiClient.getInstance().getUserNotebooks(1, 10, userId, firstPageCallback);
        }
    }

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // on the owner's list, row 0 is the "add notebook" header
            if (isOwnList && position == 0) {
                return true;
            }

            // Example: on the own list, a long press at position 3 targets adapter index 2. The
            // index travels to the menu handler in the item's extraData.
            final int i = isOwnList ? position - 1 : position;
            ContextMenuWithDividerDialog dialog = new ContextMenuWithDividerDialog(activity, contextMenuListener);
            ArrayList<ContextMenuDialog.ContextMenuItem> dataList = new ArrayList<>();
            ContextMenuDialog.ContextMenuItem menuItem = new ContextMenuDialog.ContextMenuItem();
            menuItem.menuId = R.id.menu_edit;
            menuItem.text = getString(R.string.edit);
            menuItem.extraData = i;
            dataList.add(menuItem);
            dialog.addItems(dataList);
            dialog.show();
            return true;
        }
    };
    private ContextMenuDialog.OnContextMenuItemClickListener contextMenuListener = new ContextMenuDialog.OnContextMenuItemClickListener() {
        @Override
        public void onContextMenuItemClicked(ContextMenuDialog.ContextMenuItem menuItem, Dialog dialog) {
            // Stored so that case 10 in onActivityResult can rename this same row when the edit
            // screen returns.
            editPosition = (int) menuItem.extraData;
            Notebook notebook = adapter.getData().get(editPosition);
            switch (menuItem.menuId) {

                // Request code 10 matches the case in onActivityResult that applies the new name.
                case R.id.menu_edit:
                    if (notebook != null)
                        EditNoteBookActivity.start(activity, 10, notebook.id, notebook.name);
                    break;
            }
            dialog.dismiss();
        }
    };

    /**
     * Adapter index of the notebook last opened from the list, or -1 when there is none. It is
     * used by the 2007 result and by updateNotebook.
     */
    private int updatePosition = -1;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if (ClickUtil.isFastClick()) return;
            // Taps on the create header, position 0 of the own list, are skipped here. The
            // header's own click listener handles creation.
            if (!(isOwnList && position == 0)) {
                int pos = isOwnList ? position - 1 : position;
                Notebook body = adapter.getData().get(pos);
                Logger.debug(NotebookListFragment.this, "===onItemClick=== postion = " + pos + " id = " + body.id);
                updatePosition = pos;
                NoteNavigator.openNotebook(activity, String.valueOf(body.id), "");

            }
        }
    };
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            initJoinPoints();
        }
    };
    ListViewLisOnBottom.OnScrollToBottomListener scrollToBottomListener = new ListViewLisOnBottom.OnScrollToBottomListener() {
        @Override
        public void toBottom(AbsListView view) {
            loadNextPage();
        }
    };
    private HttpCallback<List<Notebook>> firstPageCallback = new HttpCallback<List<Notebook>>() {

        @Override
        public void onSuccess(List<Notebook> body) {
            // An empty first page shows the empty state and leaves any earlier adapter in place.
            // Otherwise a new adapter replaces the previous data entirely.
            if (body.size() < 1) {
                showNoContent();
            } else {
                hideNoContent();
                listView.setUpTolastPage(body.size());
                adapter = new NotebookListAdapter(body, activity);
                listView.setAdapter(adapter);
            }
        }

        @Override
        public void onCompleted() {
            // Turns off the pull-to-refresh indicator once the request completes.
            refreshLayout.setRefreshing(false);
        }

    };

    private void loadNextPage() {
        if (isOwnList) {
            // The page number comes from listView's paging state. The page size stays 10 to match
            // the first request.
            ApiClient.getInstance().getMyNotebooks(listView.getPage(), 10, nextPageCallback);
        } else {
            ApiClient.getInstance().getUserNotebooks(listView.getPage(), 10, userId, nextPageCallback);
        }
    }

    private HttpCallback<List<Notebook>> nextPageCallback = new HttpCallback<List<Notebook>>() {

        @Override
        public void onSuccess(List<Notebook> body) {
            listView.setUpTolastPage(body.size());
            // Appends to the adapter's existing list, so an adapter from a non-empty first page
            // must exist before this runs.
            adapter.getData().addAll(body);
            adapter.notifyDataSetChanged();
            listView.setFinishLoad(true);
        }

        @Override
        public void onFailure(int code, String msg) {
            super.onFailure(code, msg);
            // Shows the retry view, whose onReload calls loadNextPage again.
            listView.showLoadingMoreErrorView();
        }
    };


    public void removeNotebook(long notebookId) {
        if (adapter != null) {
            List<Notebook> data = adapter.getData();
            if (data != null) {
                int position = -1;
                // Linear search by id. Only the first match is removed, and no match leaves the
                // list unchanged.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).id == notebookId) {
                        position = i;
                        break;
                    }
                }
                if (position >= 0) {
                    data.remove(data.get(position));
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Result from EditNoteBookActivity, started with code 10 from the long-press menu. A
            // missing or empty name is ignored.
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String newNoteBookName = data.getStringExtra("notebookName");
                        Logger.error("note_book", "..." + newNoteBookName);
                        if (!TextUtils.isEmpty(newNoteBookName)) {
                            adapter.getData().get(editPosition).name = newNoteBookName;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 2007:
                // Needs a row opened from the list, so updatePosition must not be -1. The returned
                // notebook's subscription state, subscriber count and name are copied onto that
                // row. The position is then cleared so a later result cannot reapply it.
                if (resultCode == Activity.RESULT_OK && data != null && adapter != null && updatePosition != -1) {
                    Serializable obj = data.getSerializableExtra("key_data");
                    if (obj != null && obj instanceof Notebook) {
                        Notebook notebook = (Notebook) obj;
                        Notebook item = adapter.getData().get(updatePosition);
                        item.is_subscribing = notebook.is_subscribing;
                        item.subscribers_count = notebook.subscribers_count;
                        item.name = notebook.name;
                        adapter.notifyDataSetChanged();
                        updatePosition = -1;

                    }
                }
                break;

        }
    }

    private void showCreateDialog() {

        // The keyboard is shown as the dialog opens, and either button hides it again.
        AssetUtil.setSoftInputShown(getActivity(), true);
        ConfirmDialog.show(activity, getString(R.string.new_note_book),
                R.layout.dialog_edit,
                getString(R.string.create),
                getString(R.string.qu_xiao),
                new ConfirmDialog.ContentViewBinder() {

                    @Override
                    public void onBindContentView(View view) {
                        notebookNameInput = ((EditText) view.findViewById(R.id.et_dialog));
                        notebookNameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        //editText设置提示信息
                        notebookNameInput.setHint(getString(R.string.note_book_name));
                        //editText光标位置
                        notebookNameInput.setSelection(notebookNameInput.getText().length());
                    }
                }, new ConfirmDialog.DialogCreatedListener() {
                    @Override
                    public void onDialogCreated(final AlertDialog dialog) {
                        // Setting this listener on the created dialog's positive button replaces
                        // the default dismiss behavior, so this handler alone decides the outcome.
                        // A name that is blank after trimming creates nothing, and the dialog
                        // closes either way.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AssetUtil.setSoftInputShownFor(activity, v, false);
                                if (!TextUtils.isEmpty(notebookNameInput.getText().toString().trim())) {
                                    buildCacheKey(notebookNameInput.getText().toString().trim());
                                }
                                dialog.dismiss();
                            }
                        });

                    }
                }, new ConfirmDialog.NegativeClickListener() {
                    @Override
                    public void onNegativeClick() {
                        AssetUtil.setSoftInputShownFor(activity, notebookNameInput, false);
                    }
                });


    }

    /**
     * Sends the create request with the given name. On success it builds a local row from the
     * returned id and name, with zero notes and subscribers, instead of reloading the list.
     */
    public void buildCacheKey(String bookName) {

        ApiClient.getInstance().createNotebook(bookName, new HttpCallback<RowEntity>() {

            @Override
            public void onSuccess(RowEntity model) {
                // The view may be gone by the time the response arrives. In that case the new
                // notebook is not shown.
                if (listView == null) return;
                Notebook notebook = new Notebook();
                notebook.notes_count = 0;
                notebook.subscribers_count = 0;
                notebook.is_subscribing = false;
                notebook.id = model.id;
                notebook.name = model.name;
                // The current account becomes the row's user. If the notebook already carries a
                // user object, only that object's id and nickname are overwritten.
                UserRB userRB = AccountManager.getInstance().getCurrentUser();
                if (userRB != null) {
                    if (notebook.user == null) {
                        notebook.user = userRB;
                    } else {
                        notebook.user.id = userRB.id;
                        notebook.user.nickname = userRB.getNickname();
                    }
                }
                // With no adapter yet, for example after an empty first page, the list starts with
                // just this notebook and the empty state is hidden.
                if (adapter == null) {
                    List<Notebook> list = new ArrayList<>();
                    list.add(notebook);
                    adapter = new NotebookListAdapter(list, activity);
                    listView.setAdapter(adapter);
                    hideNoContent();
                } else {
                    adapter.addNotebook(notebook);
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    public void openReorder() {
        // Does nothing until the fragment is attached and an adapter exists, either from a
        // non-empty first page or from a created notebook.
        if (activity == null || adapter == null) {
            return;
        }
        // The reorder screen receives the adapter's current list of notebooks.
        ReorderNotebookListActivity.start(activity, adapter.getData());
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        final int id = v.getId();
        switch (id) {
            case R.id.add_new_notebook:
                showCreateDialog();
                break;
        }
    }

    /**
     * Called by the hosting activity for request code 2007. Copies name, note count and subscriber
     * count onto the row at updatePosition. Extras that are not a Notebook are ignored. Unlike the
     * fragment's own 2007 case, it leaves updatePosition set.
     */
    public void updateNotebook(Serializable extra) {
        Notebook item = null;
        Notebook upNotebook = null;
        if (updatePosition != -1)
            item = adapter.getNotebook(updatePosition);
        if (extra instanceof Notebook) {
            upNotebook = (Notebook) extra;
        }
        if (item != null && upNotebook != null) {
            item.name = upNotebook.name;
            item.notes_count = upNotebook.notes_count;
            item.subscribers_count = upNotebook.subscribers_count;
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void applyTheme(ThemeConstants.ThemeEnum themeEnum) {
        super.applyTheme(themeEnum);
        Resources.Theme theme = getActivity().getTheme();
        TypedValue typedValue = new TypedValue();
        if (refreshLayout != null) {
            // Resolves the theme's common_bg_light attribute to a resource id, so the background
            // follows the newly applied theme.
            theme.resolveAttribute(R.attr.common_bg_light, typedValue, true);
            refreshLayout.setBackgroundResource(typedValue.resourceId);
        }
        if (listView != null && headView != null) {
            // The header is removed and inflated again so it picks up the new theme, and it stays
            // the only header at position 0.
            listView.removeHeaderView(headView);
            addHeader(listView);
        }
        if (adapter != null) {
            // Rebinds the visible rows so they redraw under the new theme.
            adapter.notifyDataSetChanged();
        }
    }
}
