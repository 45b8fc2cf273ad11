/*
 * Drives a screen for editing one notebook, identified by the "noteId" and "noteName" intent
 * extras that start() sets. The name sits in a list header, and the items from getSimpleNotebooks
 * fill a drag-sortable list below it. The activity and its adapter share the single noteBooks
 * list, so drags, item deletions and server loads all change the same data. From the header and
 * the title-bar menu the user can rename or delete the notebook, and each row's delete button
 * removes one item. onCreate builds the views before loading, and onDestroy posts the current row
 * order unless the notebook was deleted. Back and slide-out return the current name to the caller,
 * and a successful notebook delete returns is_delete true.
 */
package com.sybevik.jianshu.ui.user.notebook.normal.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.fragment.TitlebarFragment;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.common.widget.dialogs.InputDialog;
import com.sybevik.jianshu.common.widget.dslv.DragSortListView;
import com.sybevik.jianshu.common.widget.dslv.DragSortController;
import com.sybevik.jianshu.common.widget.window.ListPopupWindow;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.ModifyNoteBookNameEntity;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.SimpleNoteBookResp;
import com.sybevik.jianshu.jsuser.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import jianshu.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑文集界面（包括排序，编辑，删除编辑）
 */
public class EditNoteBookActivity extends BaseJianShuActivity implements View.OnClickListener {

    /**
     * Disabled in initRefresher, so the layout's swipe-to-refresh gesture never triggers a reload.
     */
    private SwipeRefreshLayout refresher;
    private DragSortListView listView;
    private NoteBookAdapter adapter;

    /**
     * Built in initHeaderView and added to the list in initListView, so the header must be created
     * first.
     */
    private ViewGroup headerView;
    private TextView nameView;
    private ListPopupWindow moreMenu;

    /**
     * The one backing list for the screen: the adapter keeps a reference to this same object, so
     * changes made here or through the adapter show in both. It is never reassigned.
     */
    private ArrayList<SimpleNoteBookResp> noteBooks = new ArrayList<SimpleNoteBookResp>();

    /**
     * Set only after the server confirms the notebook deletion, so onDestroy does not post an
     * order for a notebook that no longer exists.
     */
    private boolean deleted = false;

    /**
     * Cached on each row view with setTag, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView title;
        ImageView deleteButton;
    }

    /**
     * Called when a drag ends; dropping an item where it started skips the move and the redraw.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                adapter.moveItem(from, to);
            }
        }
    };

    /**
     * Removal through the drag controller is switched off in initListView, so rows are deleted
     * through the delete button and deleteNote instead.
     */
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            adapter.takeItemAt(which);
        }
    };

    /**
     * Its data field points at noteBooks rather than a copy, which is why appendNoteBooks and
     * removeNoteBook only need to call notifyDataSetChanged.
     */
    private class NoteBookAdapter extends BaseAdapter {
        private List<SimpleNoteBookResp> data;
        private LayoutInflater inflater = null;
        public NoteBookAdapter() {
            inflater = LayoutInflater.from(EditNoteBookActivity.this);
            data = noteBooks;
        }

        /**
         * An index out of range returns null instead of throwing, and this method does not refresh
         * the list, so each caller decides whether to notify.
         */
        private Object removeItemAt(int from) {
            Object object = null;
            if (from >= 0 && from < data.size()) {
                object = data.remove(from);
            }
            return object;
        }

        /**
         * Redraws only when something was actually removed.
         */
        public Object takeItemAt(int from) {
            Object object = removeItemAt(from);
            if ( object != null) {
                notifyDataSetChanged();
            }
            return object;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        /**
         * The position is used as the id, so ids are not stable when rows move.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * The target index is checked against the size before the removal. For example, with 3
         * items, moveItem(0, 2) removes index 0, leaving 2 items, then adds at index 2, so the
         * item lands at the end. The instanceof check also rejects the null returned for a bad
         * from index.
         */
        public void moveItem(int from, int to) {
            if (to >= 0 && to < data.size()) {
                Object object = removeItemAt(from);
                if (object != null && object instanceof SimpleNoteBookResp) {
                    SimpleNoteBookResp noteBook = ((SimpleNoteBookResp) object);
                    data.add(to, noteBook);
                    notifyDataSetChanged();
                }
            }
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the holder is
            // read back from the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.drag_and_sort_listview_item, parent, false);
                holder = new ViewHolder();
                holder.deleteButton = ((ImageView) view.findViewById(R.id.image_delete));
                ImageView imageHandle = (ImageView) view.findViewById(R.id.image_draghandler);
                holder.title = ((TextView) view.findViewById(R.id.title));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            SimpleNoteBookResp noteBook = data.get(position);
            holder.title.setText(noteBook.title);
            // The item id is kept in the button's content description so the shared onClick can
            // parse it back and know which row was tapped.
            holder.deleteButton.setContentDescription(String.valueOf(noteBook.id));
            holder.deleteButton.setOnClickListener(EditNoteBookActivity.this);
            return view;
        }
    }


    private void initTitleBar() {
            if (titlebarFragment != null) {
                titlebarFragment.addImageMenuItemFromRes(R.drawable.zw_icon_more, R.id.menu_more);
            }

            titlebarFragment.setOnMenuClickListener(new TitlebarFragment.MenuClickListener() {
                @Override
                public void onMenuClick(View view, int id) {
                    // The more icon toggles the popup menu; other menu ids are ignored.
                    if (id == R.id.menu_more) {
                        showMoreMenu();
                    }
                }

                @Override
                public boolean onClick(View view) {
                    return false;
                }
            });
    }

    /**
     * Only null and "" count as empty, so a name made only of spaces is still used.
     */
    private boolean isEmpty(String text) {
        return text == null || text.equals("");
    }

    /**
     * Prefers the name shown in the header, which changes after a rename, and falls back to the
     * intent extra. For example, an empty header returns the "noteName" extra, which may itself be
     * null.
     */
    private String getNoteName() {
        if (nameView != null && !isEmpty(nameView.getText().toString())) {
            return nameView.getText().toString();
        }
        return getIntentNoteName();
    }

    /**
     * 重命名
     *
     * @param name 重命名后的名称
     */
    private void renameNoteBook(String name) {
        // The typed name is sent without any check. The header changes only to the name the server
        // returns, so a failed request or a null name leaves the old name shown. Failures go to
        // DefaultHttpCallback's own handling.
        ApiManager.getInstance().renameNotebook(String.valueOf(getNoteId()), name, new DefaultHttpCallback<ModifyNoteBookNameEntity>() {
            @Override
            public void onSuccess(ModifyNoteBookNameEntity entity) {
                if (entity != null && entity.name != null) {
                    setNoteName(entity.name);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                super.onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * Returns 0 when the extra is missing, and that 0 is then used in every request.
     */
    private long getNoteId() {
        return getIntent().getLongExtra("noteId", 0);
    }

    private void setNoteName(String name) {
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    private String getIntentNoteName() {
        return getIntent().getStringExtra("noteName");
    }

    /**
     * The header is added before setAdapter. The controller serves as both the float view manager
     * and the touch listener, and drags can start only from the row's drag-handle view.
     */
    private void initListView() {
        listView = findViewById(R.id.listview);
        if (headerView != null && listView != null) {
            listView.addHeaderView(headerView);
        }
        adapter = new NoteBookAdapter();
        listView.setAdapter(adapter);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.image_draghandler);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(1);
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);
    }

    private void initHeaderView() {
        // Inflated with no parent, so it can then be attached as a list header.
        headerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.edit_note_head_view, null, false);
        nameView = headerView.findViewById(R.id.note_name);
        nameView.setText(getIntentNoteName());
        nameView.setOnClickListener(this);
    }

    private void initRefresher() {
        refresher = findViewById(R.id.refresher);
        refresher.setEnabled(false);
    }

    /**
     * The order matters: initHeaderView must run before initListView, or the list is built without
     * its header.
     */
    private void initViews() {
        initTitleBar();
        initRefresher();
        initHeaderView();
        initListView();
    }

    /**
     * The current name is shown as the hint, not as prefilled text, and a null name becomes ""
     * first. Submitting calls renameNoteBook with whatever text was typed.
     */
    private void showRenameDialog() {
        String content = getNoteName();
        final InputDialog dialog = new InputDialog(this, 4);
        dialog.setTitleText(getString(R.string.modify_note_book_name));
        if (content == null) {
            content = "";
        }
        dialog.setHintText(content);
        dialog.setPositiveText(getString(R.string.submit_modification));
        dialog.setNegativeText(getString(R.string.cancel_modification));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                renameNoteBook(dialog.getInputText());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
    }

    private void showDeleteDialog() {
        // The notebook name is wrapped in 《》 before it is put into the confirmation text.
        String tips = String.format(getString(R.string.delete_note_book_tips), "《" + getNoteName() + "》");
        DialogUtils.showConfirmDialog(this,
                getString(R.string.delete_note_book),
                tips,
                getString(R.string.delete),
                getString(R.string.cancel),
                false,
                new DialogUtils.PositiveCallback() {
                    @Override
                    public void onPositiveClicked() {
                        deleteNoteBook();
                    }
                }, new DialogUtils.NegativeCallback() {
                    // Cancelling takes no action here.
                    @Override
                    public void onNegativeCallback() {

                    }
                }
        );
    }

    /**
     * Sent as the sort argument to getSimpleNotebooks; nothing in this class changes it.
     */
    private int sortType = 1;

    /**
     * A null or empty result leaves the list as it is. Otherwise the items are appended to
     * whatever is already there.
     */
    private void loadNoteBooks() {
        ApiManager.getInstance().getSimpleNotebooks(String.valueOf(getNoteId()), sortType, 1, true, new DefaultHttpCallback<List<SimpleNoteBookResp>>() {

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                super.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(List<SimpleNoteBookResp> resp) {
                if (resp == null || resp.size() == 0) {
                    return;
                }
                // This cast relies on the callback delivering an ArrayList.
                @SuppressWarnings("unchecked") ArrayList<SimpleNoteBookResp> noteBooks = (ArrayList<SimpleNoteBookResp>) resp;
                appendNoteBooks(noteBooks);
            }
        });
    }

    /**
     * On success the deleted flag is set first, so the onDestroy that follows finish() skips
     * saveSequence. The caller is then told the notebook was deleted.
     */
    private void deleteNoteBook() {
        ApiManager.getInstance().unpublishNote(getNoteId() +"", (HttpCallback<ResponseBean>) new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                super.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(ResponseBean data) {
                deleted = true;
                SafeToast.showResId(EditNoteBookActivity.this, R.string.delete_success);
                finishWithDelete();
            }
        });
    }

    /**
     * Posts the current order as form fields. For example, items with ids 7 then 3 give
     * id=<noteId>, seqs[7]=0 and seqs[3]=1. Two items with the same id would leave only the later
     * index. Both outcomes are only logged, because this runs from onDestroy.
     */
    private void saveSequence() {
        long id = getNoteId();
        if (noteBooks != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("id", String.valueOf(id));
            for (int i = 0; i < noteBooks.size(); i++) {
                map.put("seqs[" + noteBooks.get(i).id + "]", String.valueOf(i));
            }


            ApiManager.getInstance().exportNotesById(id, map, new DefaultHttpCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    LogUtil.logInfo("MSG", "response " + data);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    LogUtil.logInfo("MSG", "error " + errorMsg);
                }
            });
        }
    }

    /**
     * Called on every back press and slide-out, so the caller always gets RESULT_OK with the
     * current name and is_delete false, even if nothing was renamed.
     */
    private void setRenameResult(){
        Intent intent = new Intent();
        intent.putExtra("notebookId",getNoteId());
        intent.putExtra("notebookName",getNoteName());
        intent.putExtra("is_delete",false);
        setResult(Activity.RESULT_OK,intent);
    }

    /**
     * Unlike setRenameResult, it sends no name, only the id and the delete flag, and then closes
     * the screen.
     */
    private void finishWithDelete(){
        Intent intent = new Intent();
        intent.putExtra("notebookId",getNoteId());
        intent.putExtra("is_delete", true);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    /**
     * The popup is built once, on the first tap, and reused after that. Each later tap shows it if
     * it is hidden and dismisses it if it is showing.
     */
    private void showMoreMenu() {


        if (moreMenu == null) {
            moreMenu = new ListPopupWindow(this);

            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getTheme();

            String[] from = new String[]{"img", "text"};
            int[] to = new int[]{R.id.submenu_img, R.id.submenu_text};
            int[] drawables = new int[]{
                    0
            };
            int[] titles = new int[]{
                    R.string.delete_note_book
            };

            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(1);

            // Builds one row per title; the loop runs once, and i-1 turns it into index 0 of the
            // drawables and titles arrays.
            for (int i = 1; i <= 1; i++) {
                HashMap<String, Object> map = new HashMap<String, Object>(1);
                map.put(from[0], drawables[i-1]);
                map.put(from[1], getString(titles[i-1]));
                data.add(map);
            }
            SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.item_submenu,
                    from,
                    to);
            moreMenu.setAdapter(adapter);
            moreMenu.setAnchorView(findViewById(R.id.menu_more));

            // typedValue is reused, so each resourceId is read right after its own
            // resolveAttribute call, before the next call overwrites it.
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);

            moreMenu.setListSelector(getResources().getDrawable(typedValue.resourceId));

            theme.resolveAttribute(R.attr.card_corner_frame, typedValue, true);
            moreMenu.setBackgroundDrawable(getResources().getDrawable(typedValue.resourceId));

            moreMenu.setDropDownGravity(Gravity.END);
            // Offsets and width are given in dp and turned into pixels. For example, 200 dp at a
            // display density of 2 gives a width of 400 px.
            moreMenu.setVerticalOffset((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
            moreMenu.setHorizontalOffset((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -4, getResources().getDisplayMetrics()));

            moreMenu.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()));
            moreMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            moreMenu.setModal(true);
            moreMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    moreMenu.dismiss();
                    // The position matches the order of titles, so position 0 is the
                    // delete-notebook entry.
                    switch (i) {
                        case 0:
                            showDeleteDialog();
                            break;
                        default:
                            break;
                    }
                    SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
                }
            });
        }
        LogUtil.logVerboseFor(this, "menu isShowing " + moreMenu.isShowing());
        if (moreMenu.isShowing()) {
            moreMenu.dismiss();
        } else {
            moreMenu.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super finishes the activity, or the caller would not
        // receive it.
        setRenameResult();
        super.onBackPressed();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // One handler serves both the row delete buttons and the header name view, which are told
        // apart by view id.
        int id = v.getId();
        if (id == R.id.image_delete) {
            if (v instanceof ImageView && v.getContentDescription() != null) {
                ImageView imageView = (ImageView) v;
                try {
                    // If the stored id does not parse, the error is only logged and no dialog
                    // appears.
                    confirmDeleteNote(Long.parseLong(imageView.getContentDescription().toString()));
                } catch (Exception e) {
                    LogUtil.logInfo("MSG", "parseLong error " + e.toString());
                }

            }
        } else if (id == R.id.note_name) {
            showRenameDialog();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_edit_note);
        initViews();
        loadNoteBooks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on each destroy that did not follow a notebook delete, so the row order is posted
        // even if nothing was dragged.
        if (!deleted) {
            saveSequence();
        }
    }

    @Override
    public void slideOut() {
        // Same result as a back press, for the slide-to-close gesture.
        setRenameResult();
        super.slideOut();
    }

    /**
     * An id that is not in the list returns without showing a dialog. Confirming sends the delete
     * request for the chosen item.
     */
    private void confirmDeleteNote(long id) {
        SimpleNoteBookResp noteBook = findNoteBook(id);
        if (noteBook == null) {
            return;
        }

        String message = String.format(getString(R.string.delete_note_tips), "《" + noteBook.title + "》");

        final InputDialog dialog = new InputDialog(this, 3);
        dialog.setTitleText(getString(R.string.delete_note));
        dialog.setHintText(message);
        dialog.setNegativeText(getString(R.string.qu_xiao));
        dialog.setPositiveText(getString(R.string.shan_chu));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                deleteNote(id);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
    }

    private void deleteNote(final long id) {
        // No onFailure override here, so failures go to DefaultHttpCallback's own handling. On
        // success the item is removed locally only if it is still in the list.
        ApiManager.getResponseBean(String.valueOf(id), new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean data) {
                if (adapter != null) {
                    if (removeNoteBook(id)) {
                        // Logs the requested id next to the id the server returned.
                        LogUtil.logInfo("MSG", "original id " + id + ",back id " + data.id);
                        adapter.notifyDataSetChanged();
                        SafeToast.showToast(EditNoteBookActivity.this, "删除文章成功", Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * A linear search that returns the first item with a matching id, or null if there is none.
     */
    public SimpleNoteBookResp findNoteBook (long id) {
        if (noteBooks != null) {
            for (int i = 0; i < noteBooks.size(); i++) {
                SimpleNoteBookResp resp = noteBooks.get(i);
                if (resp.id == id) {
                    return resp;
                }
            }
        }
        return null;
    }

    /**
     * The extra keys here must match the ones read by getNoteId and getIntentNoteName.
     */
    public static void start(Activity activity, int requestCode, long noteId, String noteName) {
        Intent intent = new Intent(activity, EditNoteBookActivity.class);
        intent.putExtra("noteId", noteId);
        intent.putExtra("noteName", noteName);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Adds to the end rather than replacing the list, so loading a second time would duplicate the
     * rows. The notify is skipped if the list or adapter has not been created yet.
     */
    private void appendNoteBooks(ArrayList<SimpleNoteBookResp> resp) {
        if (resp != null) {

            noteBooks.addAll(resp);

            if (listView != null && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes the first item with a matching id and reports whether it found one. It does not
     * refresh the list, so deleteNote calls notifyDataSetChanged itself.
     */
    public boolean removeNoteBook (long id) {
        if (noteBooks != null) {
            for (int i = 0; i < noteBooks.size(); i++) {
                SimpleNoteBookResp resp = noteBooks.get(i);
                if (resp.id == id) {
                    noteBooks.remove(resp);
                    return true;
                }
            }
        }
        return false;
    }
}
