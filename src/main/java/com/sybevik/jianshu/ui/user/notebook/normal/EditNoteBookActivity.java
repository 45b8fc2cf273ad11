/*
 * Lets the user edit one notebook: it lists the notebook's articles, reorders them by dragging,
 * deletes single articles, renames the notebook and deletes the whole notebook. onCreate builds
 * the title bar, header, list and drag controller, then requests the articles; the server reply
 * fills the activity's notes list, which the adapter reads by reference, so edits through either
 * side show in both. The new order is posted when the activity is destroyed, unless the notebook
 * was deleted first. Back press and the swipe-back gesture hand the notebook id and current name
 * back to the caller as the result.
 */
package com.sybevik.jianshu.ui.user.notebook.normal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.base.BaseActivity3;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.view.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.view.swpieback.SwipeBackLayout;
import com.sybevik.jianshu.common.widget.dslv.DragSortController;
import com.sybevik.jianshu.common.widget.dslv.DragSortListView;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.ApiCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.BaseResponData;
import com.sybevik.jianshu.core.http.models.ModifyNoteBookNameEntity;
import com.sybevik.jianshu.core.http.models.SimpleNoteBookResp;
import com.sybevik.jianshu.ui.user.notebook.notebooklist.NotebookListActivity;
import com.sybevik.jianshu.util.CommonDialog;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.sybevik.jianshu.widget.window.support.ListPopupWindow;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jianshu.foundation.util.Logger;

/**
 * 编辑文集
 */
public class EditNoteBookActivity extends BaseActivity3 implements View.OnClickListener {

    /**
     * Pull-to-refresh is turned off in initRefresher, so this layout only wraps the list.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    private DragSortListView listView;
    private NoteAdapter adapter;
    /**
     * Header row that holds the tappable notebook name; it is added to the list before the
     * adapter.
     */
    private ViewGroup headView;

    private TextView noteNameView;
    /**
     * Built on the first tap of the more icon and reused after that.
     */
    private ListPopupWindow popupMenu;

    /**
     * Holds the articles in display order. NoteAdapter keeps a reference to this same list, so it
     * must stay the same instance and never be reassigned.
     */
    private ArrayList<SimpleNoteBookResp> notes = new ArrayList<>();

    /**
     * Set once the server confirms the notebook deletion, so onDestroy skips posting an order for
     * a notebook that is gone.
     */
    private boolean noteBookDeleted = false;

    private static final String TAG = EditNoteBookActivity.class.getSimpleName();

    /**
     * The notebook id goes under the extra key "noteId" and the name under "noteName";
     * getNotebookId and getNoteName read those keys back.
     */
    public static void start(Activity activity, int reqCode, long noteId, String noteName) {
        Intent intent = new Intent(activity, EditNoteBookActivity.class);
        intent.putExtra("noteId", noteId);
        intent.putExtra("noteName", noteName);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built before loadNoteBooks runs, so addNotes can refresh the adapter when
        // the reply arrives.
        setContentViewWithTitlebar(R.layout.activity_edit_note);

        initViews();
        loadNoteBooks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The order is posted once on teardown instead of after every drag; after a notebook
        // delete this step is skipped.
        if (!noteBookDeleted) {
            saveNoteOrder();
        }
    }

    @Override
    public void onBackPressed() {
        // setResult has to run before super.onBackPressed finishes the activity, or the caller
        // would not receive the id and name.
        returnResult();
        super.onBackPressed();
    }

    private void initViews() {
        initTitlebar();
        initRefresher();
        initHeadView();
        initListView();
    }

    private void initRefresher() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresher);
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Inflated with no parent because the list view takes it as a header.
     */
    private void initHeadView() {
        headView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.edit_note_head_view, null, false);

        noteNameView = (TextView) headView.findViewById(R.id.note_name);
        noteNameView.setText(getNoteName());
        noteNameView.setOnClickListener(this);

        //设置滑动监听
        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int i, float v) {

            }

            @Override
            public void onEdgeTouch(int i) {

            }

            @Override
            public void onScrollOverThreshold() {
                // Closing by swipe skips onBackPressed, so the result is set here once the swipe
                // passes the threshold.
                returnResult();
            }
        });
    }

    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // A drop back onto the starting slot changes nothing, so the list is left
                    // alone.
                    if (from != to) {
                        adapter.moveItem(from, to);
                    }
                }
            };

    private DragSortListView.RemoveListener removeListener =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    // Removes the row at the given position through the adapter.
                    adapter.removeItem(which);
                }
            };

    private void initListView() {
        listView = (DragSortListView) findViewById(R.id.listview);

        // The header goes in before setAdapter, the order ListView requires for header views on
        // older platforms.
        if (headView != null) {
            listView.addHeaderView(headView);
        }

        adapter = new NoteAdapter();
        listView.setAdapter(adapter);

        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);

        // Drags can start only from the handle view in each row; swipe-to-remove is off, so
        // articles are deleted only through the delete button.
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.image_draghandler);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(1);

        // The controller serves as both float-view manager and touch listener, so it sees the
        // touches that start a drag.
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);
    }


    private void initTitlebar() {
        if (titlebarFragment != null) {
            // Adds the more icon; onMenuClick routes its id to showMenu.
            titlebarFragment.addIconMenu(R.drawable.zw_icon_more, R.id.menu_more);
        }
        titlebarFragment.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {
            @Override
            public boolean onClick(View v) {
                // Returning false leaves ordinary title bar clicks to the default handling.
                return false;
            }

            @Override
            public void onMenuClick(View v, int menuId) {

                switch (menuId) {
                    case R.id.menu_more:
                        showMenu();
                        break;
                }
            }
        });
    }

    private void showMenu() {
        // The popup and its adapter are set up only once; later calls just toggle it.
        if (popupMenu == null) {
            popupMenu = new ListPopupWindow(this);

            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = this.getTheme();

            //item id
            final String[] idFrom = new String[]{"img", "text"};
            int[] idTo = new int[]{R.id.submenu_img, R.id.submenu_text};
            // A zero image id sits beside the single text entry, so imgs and txtIds keep the same
            // length.
            int[] imgs = new int[]{0};
            int txtIds[] = new int[]{R.string.delete_note_book};

            List<HashMap<String, Object>> data2 = new ArrayList<>(txtIds.length);
            for (int i = 0; i < txtIds.length; i++) {
                HashMap<String, Object> hashMap = new HashMap<String, Object>(txtIds.length);
                if (imgs != null) {
                    hashMap.put(idFrom[0], imgs[i]);
                }
                hashMap.put(idFrom[1], this.getString(txtIds[i]));
                data2.add(hashMap);
            }

            SimpleAdapter adapter = new SimpleAdapter(this,
                    data2,
                    R.layout.item_submenu,
                    idFrom, idTo);
            popupMenu.setAdapter(adapter);
            popupMenu.setAnchorView(this.findViewById(R.id.menu_more));

            // The selector and background come from theme attributes, so the popup follows the
            // current theme.
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            popupMenu.setListSelector(this.getResources().getDrawable(typedValue.resourceId));

            theme.resolveAttribute(R.attr.card_corner_frame, typedValue, true);
            popupMenu.setBackgroundDrawable(this.getResources().getDrawable(typedValue.resourceId));

            //菜单栏出现在右上，top右edge
            popupMenu.setDropDownGravity(Gravity.END);

            // Offsets and width are given in dp and turned into pixels with the display density:
            // 4dp down, 4dp to the left, 200dp wide.
            popupMenu.setVerticalOffset((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources().getDisplayMetrics()));
            popupMenu.setHorizontalOffset((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -4, this.getResources().getDisplayMetrics()));
            popupMenu.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, this.getResources().getDisplayMetrics()));
            popupMenu.setHeight(AbsListView.LayoutParams.WRAP_CONTENT);
            popupMenu.setModal(true);

            popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupMenu.dismiss();

                    // Position 0 is the only row, the delete-notebook entry.
                    switch (position) {
                        case 0:
                            confirmDeleteNoteBook();
                            break;
                    }
                }
            });
        }

        Logger.e(EditNoteBookActivity.this, "menu isShowing " + popupMenu.isShowing());
        // A second tap on the icon closes an open menu instead of opening it again.
        if (popupMenu.isShowing()) {
            popupMenu.dismiss();
        } else {
            popupMenu.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_delete:
                // Each row's delete button carries its article id as text in the content
                // description, set in getView. A value that does not parse is only logged and
                // nothing is deleted.
                if (v instanceof ImageView && v.getContentDescription() != null) {
                    ImageView deleteNoteButton = (ImageView) v;
                    String text = deleteNoteButton.getContentDescription().toString();
                    try {
                        long noteId = Long.parseLong(text);
                        confirmDeleteNote(noteId);
                    } catch (Exception err) {
                        Logger.debug("MSG", "parseLong error " + err.toString());
                    }
                }
                break;

            case R.id.note_name:
                showRenameDialog();
                break;
        }
    }

    /**
     * Page number sent with the article request; no code here assigns it, so it stays 1.
     */
    private int page = 1;

    /**
     * 加载文集
     */
    private void loadNoteBooks() {
        // Fetches the notebook's articles; a null or empty reply leaves the list unchanged.
        ApiClient.getInstance().getNotebookNotes(String.valueOf(getNotebookId()), page, 1, true, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleNotes((List<SimpleNoteBookResp>) obj);
            }

            private void handleNotes(List<SimpleNoteBookResp> list) {
                if (list != null && list.size() != 0) {
                    // Appends to the shared list; the reply is cast to ArrayList because addNotes
                    // takes that type.
                    addNotes((ArrayList<SimpleNoteBookResp>) list);
                }
            }

            @Override
            public void onFailure(int errCode, String error) {
                super.onFailure(errCode, error);
            }
        });
    }

    /**
     * 删除文章
     *
     * @param noteId 文章id
     */
    private void deleteNote(final long noteId) {
        // Asks the server to delete one article. The local list and adapter change only on
        // success, and only when the id is still in the list.
        ApiClient.deleteNote(String.valueOf(noteId), (ApiCallback) new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleDeleted((BaseResponData) obj);
            }

            private void handleDeleted(BaseResponData data) {
                if (adapter != null) {
                    // The toast and refresh happen only when a matching row was found and removed.
                    if (removeNote(noteId)) {
                        Logger.debug("MSG", "original id " + noteId + ",back id " + data.id);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(EditNoteBookActivity.this, "删除文章成功", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 删除文集
     */
    private void deleteNoteBook() {
        // Deletes the whole notebook on the server, then returns to the notebook list.
        ApiClient.getInstance().deleteNotebook(getNotebookId() + "", (ApiCallback) new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleDeleteSuccess((BaseResponData) obj);
            }

            private void handleDeleteSuccess(BaseResponData obj) {
                // Set before openNoteBookList calls finish, so the onDestroy that follows skips
                // saveNoteOrder.
                noteBookDeleted = true;
                ToastUtil.show(EditNoteBookActivity.this, R.string.delete_success, Toast.LENGTH_SHORT);

                openNoteBookList();
            }

            @Override
            public void onFailure(int errCode, String error) {
                super.onFailure(errCode, error);
            }
        });
    }

    private void confirmDeleteNote(final long noteId) {
        // The dialog opens only for an id still in the local list; it shows that article's title.
        final SimpleNoteBookResp note = findNote(noteId);

        if (note != null) {
            String delete_tips = getString(R.string.delete_note_tips);
            // The title is wrapped in 《》 and dropped into the localized tip format.
            String strConfirm = String.format(delete_tips, "《" + note.title + "》");
            final CommonDialog dialog = new CommonDialog(this, 3);
            dialog.setTitle(getString(R.string.delete_note)).setContent(strConfirm).setCancelText(getString(R.string.qu_xiao)).setConfirmText(getString(R.string.shan_chu)).
                    setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteNote(noteId);
                        }
                    }).show();
        }
    }

    private void confirmDeleteNoteBook() {
        String delete_tips = getString(R.string.delete_note_book_tips);
        // Uses the name shown on screen, so a rename made earlier in this screen shows up in the
        // prompt.
        String strConfirm = String.format(delete_tips, "《" + getCurrentName() + "》");

        ConfirmDialog.show(this,
                getString(R.string.delete_note_book),
                strConfirm,
                getString(R.string.delete),
                getString(R.string.cancel),
                false,
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteNoteBook();
                    }
                },
                new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Sends the current order as one request: "id" holds the notebook id and each article adds
     * "seqs[<article id>]" with its index. For articles 7 then 3 that is seqs[7]=0 and seqs[3]=1.
     * An empty list sends only the id.
     */
    private void saveNoteOrder() {
        long noteBookId = getNotebookId();
        if (notes != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(noteBookId));
            for (int tmpI = 0; tmpI < notes.size(); tmpI++) {
                params.put("seqs[" + notes.get(tmpI).id + "]", String.valueOf(tmpI));
            }

            // The reply and any error are only logged; the screen does not react to them.
            ApiClient.getInstance().updateNoteOrder(noteBookId, params, new HttpCallback() {
                @Override
                public void onSuccess(Object obj) {
                    handleSaveResult((String) obj);
                }

                private void handleSaveResult(String response) {
                    Logger.debug("MSG", "response " + response);
                }

                @Override
                public void onFailure(int errCode, String error) {
                    Logger.debug("MSG", "error " + error);
                }
            });
        }
    }

    private void showRenameDialog() {
        // Pre-fills the input with the current name, or an empty string when none is known.
        final String noteBookName = getCurrentName();

        final CommonDialog dialog = new CommonDialog(this, 4);
        dialog.setTitle(getString(R.string.modify_note_book_name)).
                setContent(noteBookName != null ? noteBookName : "").
                setConfirmText(getString(R.string.submit_modification)).setCancelText(getString(R.string.cancel_modification)).
                setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends whatever text the dialog holds when the user confirms.
                        renameNoteBook(dialog.getInput());
                    }
                }).show();
    }

    private void renameNoteBook(String name) {
        ApiClient.getInstance().renameNotebook(String.valueOf(getNotebookId()), name, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleRenamed((ModifyNoteBookNameEntity) obj);
            }

            private void handleRenamed(ModifyNoteBookNameEntity data) {
                // The label changes only when the server echoes a name back. That label then feeds
                // getCurrentName and the returned result.
                if (data != null && data.name != null) {
                    updateNameView(data.name);
                }
            }

            @Override
            public void onFailure(int errCode, String error) {
                super.onFailure(errCode, error);
            }
        });
    }

    private void updateNameView(String Name) {
        if (noteNameView != null) {
            noteNameView.setText(Name);
        }
    }


    /**
     * The parameter shadows the field; this.notes is the shared list the adapter reads.
     */
    private void addNotes(ArrayList<SimpleNoteBookResp> notes) {
        if (notes != null) {
            this.notes.addAll(notes);
            if (listView != null && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes the first article with the given id and reports whether one was found. The loop
     * returns at once, so removing inside it is fine.
     */
    public boolean removeNote(long noteId) {
        if (notes != null) {
            for (int tmpI = 0; tmpI < notes.size(); tmpI++) {
                SimpleNoteBookResp item = notes.get(tmpI);
                if (item.id == noteId) {
                    notes.remove(item);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Linear search by id; null when no article matches.
     */
    public SimpleNoteBookResp findNote(long noteId) {
        if (notes != null) {
            for (int tmpI = 0; tmpI < notes.size(); tmpI++) {
                SimpleNoteBookResp item = notes.get(tmpI);
                if (item.id == noteId) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Caches each row's child views so recycled rows skip findViewById.
     */
    private static class NoteViewHolder {
        public ImageView deleteButton;

        public ImageView dragHandle;

        public TextView titleView;
    }

    private class NoteAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        /**
         * The same list object as the activity's notes field, not a copy, so both sides see each
         * add, remove and move.
         */
        private List<SimpleNoteBookResp> notes;

        public NoteAdapter() {
            inflater = LayoutInflater.from(EditNoteBookActivity.this);
            notes = EditNoteBookActivity.this.notes;
        }

        @Override
        public int getCount() {
            return notes.size();
        }

        @Override
        public Object getItem(int i) {
            return notes.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id, so ids follow position and change when rows move.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            NoteViewHolder holder;

            // Inflates and tags a holder only for a new row; a recycled row reuses the holder
            // stored in its tag.
            if (view == null) {
                view = inflater.inflate(R.layout.drag_and_sort_listview_item, viewGroup, false);

                holder = new NoteViewHolder();
                holder.deleteButton = (ImageView) view.findViewById(R.id.image_delete);
                holder.dragHandle = (ImageView) view.findViewById(R.id.image_draghandler);
                holder.titleView = (TextView) view.findViewById(R.id.title);

                view.setTag(holder);
            } else {
                holder = (NoteViewHolder) view.getTag();
            }

            SimpleNoteBookResp note = notes.get(i);

            holder.titleView.setText(note.title);

            // Stores the article id in the delete button, where the activity's onClick reads it
            // back.
            holder.deleteButton.setContentDescription(String.valueOf(note.id));
            holder.deleteButton.setOnClickListener(EditNoteBookActivity.this);
            return view;
        }

        /**
         * Returns the removed article, or null when the position is out of range, in which case
         * the list does not refresh.
         */
        public Object removeItem(int which) {
            Object removedItem = removeAt(which);

            if (removedItem != null) {
                notifyDataSetChanged();
            }

            return removedItem;
        }

        private Object removeAt(int which) {
            // Guards against a position outside the list, for example the header or a stale index.
            if (0 <= which && which < notes.size()) {
                Object removedItem = notes.remove(which);
                return removedItem;
            }

            return null;
        }

        /**
         * Moves one article by removing it and inserting it again. For [A,B,C], moving 0 to 2
         * gives [B,C] after the remove and [B,C,A] after the insert. The bound on to is checked
         * against the size before the remove, so the last slot stays valid.
         */
        public void moveItem(int from, int to) {
            if ((0 <= to) && (to < notes.size())) {
                Object temp = removeAt(from);
                if (temp != null && temp instanceof SimpleNoteBookResp) {
                    SimpleNoteBookResp articleItem = (SimpleNoteBookResp) temp;
                    notes.add(to, articleItem);
                    notifyDataSetChanged();
                }
            }
        }
    }

    private long getNotebookId() {
        // Falls back to 0 when the extra is missing.
        return getIntent().getLongExtra("noteId", 0);
    }

    private String getNoteName() {
        return getIntent().getStringExtra("noteName");
    }

    /**
     * Prefers the on-screen label, which shows renames, and falls back to the name passed in at
     * launch when the label is empty.
     */
    private String getCurrentName() {
        String name;
        if (noteNameView != null && !isEmptyString(noteNameView.getText().toString())) {
            name = noteNameView.getText().toString();
        } else {
            name = getNoteName();
        }

        return name;
    }

    private boolean isEmptyString(String noteName) {
        return noteName == null || noteName.equals("");
    }

    /**
     * Returns RESULT_OK with the notebook id and the current name under "notebookId" and
     * "notebookName".
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("notebookId", getNotebookId());
        intent.putExtra("notebookName", getCurrentName());
        setResult(RESULT_OK, intent);
    }

    private void openNoteBookList() {
        Intent intent = new Intent(this, NotebookListActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing notebook list instance and drops the
        // screens above it instead of stacking a new one. finish then closes this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("notebookId", getNotebookId());
        startActivity(intent);
        finish();
    }

}
