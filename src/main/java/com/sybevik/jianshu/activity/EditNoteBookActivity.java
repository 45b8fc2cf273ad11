/*
 * Lets the user reorder, remove and delete the notes of one notebook, rename the notebook, and
 * delete the notebook itself. The notebook id and name arrive as intent extras written by start.
 * onCreate builds the views and then loadNotes fetches notes into the activity's notes list, which
 * NoteAdapter reads by reference. Drag and remove gestures on the DragSortListView edit that list
 * in place, and onDestroy posts the final order to the server unless the notebook was deleted.
 * Back presses and a completed swipe-back set a result that carries the id and current name for
 * the caller.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.x;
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

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.entity.BaseResponData;
import com.sybevik.jianshu.entity.ModifyNoteBookNameEntity;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.notebooklist.NotebookListActivity;
import com.sybevik.jianshu.util.ActionDialog;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.view.swpieback.SwipeBackLayout;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.sybevik.jianshu.widget.window.support.ListPopupWindow;
import com.obrovan.haruki.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is also the click listener for the header name view and for every row's delete
 * button; onClick tells them apart by view id.
 */
public class EditNoteBookActivity extends BaseActivity2 implements View.OnClickListener {
    private static final String TAG = EditNoteBookActivity.class.getSimpleName();
    private DragSortListView listView;
    private NoteAdapter adapter;
    private TextView nameView;
    private ViewGroup headView;
    private RequestQueue requestQueue;
    /**
     * The same list instance is handed to NoteAdapter, so any change to it must be followed by
     * notifyDataSetChanged; its order when the activity is destroyed is the order that saveOrder
     * posts.
     */
    private ArrayList<SimpleNote> notes = new ArrayList<SimpleNote>();
    /**
     * Set only after the server confirms the notebook deletion, so that onDestroy skips saveOrder
     * for that notebook.
     */
    private boolean deleted = false;
    /**
     * Built lazily on the first tap of the more icon and reused afterwards.
     */
    private ListPopupWindow menuPopup;
    private x refresher;

    /**
     * 开启编辑activity
     * @param notebookName  需要编辑的notebook 名
     * @param notebookId    需要编辑的notebook id
     */
    public static void start(Activity activity, int requestCode, long notebookId, String notebookName) {
        // The extra keys noteId and noteName are the ones getNotebookId and getNotebookName read
        // back. startActivityForResult lets the caller receive the result set by prepareResult.
        Intent intent = new Intent(activity, EditNoteBookActivity.class);
        intent.putExtra("noteId", notebookId);
        intent.putExtra("noteName", notebookName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_edit_note);
        initViews();
        // Only saveOrder uses this queue; the other server calls go through ApiClient.
        requestQueue = VolleyHelper.getRequestQueue(this);
        loadNotes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, and is skipped only once deleteNotebook has succeeded.
        if (!deleted) {
            saveOrder();
        }
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive the current name.
        prepareResult();
        super.onBackPressed();
    }

    private void initViews() {
        initTitlebar();
        initRefresher();
        // Must run before initListView, because the header is added to the list only if headView
        // has already been inflated.
        initHeader();
        initListView();
    }

    private void initRefresher() {
        refresher = (x) findViewById(R.id.refresher);
        refresher.setEnabled(false);
    }

    private void initHeader(){
        // Inflated without a parent because addHeaderView attaches it to the list later.
        headView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.edit_note_head_view, null, false);
        nameView = (TextView)headView.findViewById(R.id.note_name);
        // Starts with the name from the intent. A successful rename replaces it, and currentName
        // prefers this text over the intent extra.
        nameView.setText(getNotebookName());
        nameView.setOnClickListener(this);
        // Swipe-back closes the screen without going through onBackPressed, so the result is
        // prepared here once the swipe passes its threshold.
        getSwipeBackLayout().setSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
            }

            @Override
            public void onEdgeTouched(int edgeFlag) {
            }

            @Override
            public void onScrollOverThreshold() {
                prepareResult();
            }
        });
    }
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A row dropped back at its own position causes no list change and no refresh.
            if (from != to) {
                adapter.moveItem(from, to);
            }
        }
    };
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            // Only drops the row from the local list and makes no server call, so the note is left
            // out of the order posted in onDestroy but is not deleted.
            adapter.removeItem(which);
        }
    };

    private void initListView() {
        listView = (DragSortListView)findViewById(R.id.listview);
        if (headView != null){
            listView.addHeaderView(headView);
        }
        adapter = new NoteAdapter();
        listView.setAdapter(adapter);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        // The same controller serves as the float view manager and as the touch listener, so drags
        // begin from its touch handling.
        DragSortController controller = new DragSortController(listView);
        controller.c(R.id.container);
        controller.b(false);
        controller.a(true);
        controller.a(1);
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);
    }

    private void initTitlebar() {
        if (titlebar != null) {
            // The icon carries the id menu_more, which the listener below matches to open the
            // popup.
            titlebar.addIconMenu(R.drawable.zw_icon_more, R.id.menu_more);
        }
        titlebar.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {
            @Override
            public boolean onClick(View v) {
                return false;
            }

            @Override
            public void onMenuClick(View v, int menuId) {
                switch (menuId) {
                    case R.id.menu_more:
                        showMoreMenu();
                        break;
                }
            }
        });
    }

    private void showMoreMenu() {
        // The popup and its adapter are built once; later taps only toggle whether it is shown.
        if (menuPopup == null) {
            menuPopup = new ListPopupWindow(this);
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = this.getTheme();

            String[] keys = new String[] {"img", "text"};
            int[] ids = new int[] {R.id.submenu_img, R.id.submenu_text};
            // The two arrays hold a single entry, an image id of 0 and the delete string, and
            // position 0 in the item click listener maps to that entry.
            int[] imgs = new int[] {0};
            int[] texts = new int[] {R.string.delete_note_book};
            List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>(texts.length);
            // imgs and texts are parallel arrays indexed together, and the loop runs over
            // texts.length, so imgs needs at least as many entries as texts.
            for (int index = 0; index< texts.length; ++ index) {
                HashMap<String, Object> map = new HashMap<String, Object>(texts.length);

                if (imgs != null) {
                    map.put(keys[0], imgs[index]);
                }
                map.put(keys[1], getString(texts[index]));
                data.add(map);
            }
            SimpleAdapter simpleAdapter = new SimpleAdapter(this, data, R.layout.item_submenu, keys, ids);
            menuPopup.setAdapter(simpleAdapter);

            menuPopup.setAnchorView(findViewById(R.id.menu_more));
            // The selector and the background come from theme attributes, so the popup follows the
            // current theme.
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            menuPopup.setListSelector(getResources().getDrawable(typedValue.resourceId));
            theme.resolveAttribute(R.attr.card_corner_frame, typedValue, true);
            menuPopup.setBackgroundDrawable(getResources().getDrawable(typedValue.resourceId));
            menuPopup.setDropDownGravity(Gravity.END);
            // Offsets and width are given in dp and converted to pixels with the display density;
            // for example, 200dp becomes 400px at density 2.
            menuPopup.setVerticalOffset((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
            menuPopup.setHorizontalOffset((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -4, getResources().getDisplayMetrics()));
            menuPopup.setWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()));
            // wrap content
            menuPopup.setHeight(-2);
            menuPopup.setModal(true);
            menuPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The popup is dismissed first so it does not stay open over the dialog.
                    EditNoteBookActivity.this.menuPopup.dismiss();
                    switch (position) {
                        case 0: {
                            showDeleteNotebookDialog();
                        }
                        break;
                    }
                }
            });
        }

        LogUtil.d(this, "menu isShowing " + menuPopup.isShowing());
        // A second tap on the icon closes a popup that is already open.
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
        } else {
            menuPopup.show();
        }
    }

    /**
     * Filled from the notebook notes response. id is used for delete, lookup and the seqs order
     * parameters, and title is what each row shows.
     */
    public static class SimpleNote {
        long id;
        String title;

        @Override
        public String toString() {
            return "id " + id + ",title " + title;
        }
    }

    /**
     * Reads the activity's notes list directly, not a copy, so rows always reflect that list after
     * a refresh.
     */
    private class NoteAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private List<SimpleNote> notes;

        public NoteAdapter() {
            inflater = LayoutInflater.from(EditNoteBookActivity.this);
            notes = EditNoteBookActivity.this.notes;
        }

        @Override
        public int getCount() {
            return notes.size();
        }

        @Override
        public Object getItem(int position) {
            return notes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an id changes whenever its row moves.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder2 = null;
            // Each recycled row is inflated once, and its child views are cached in the tag.
            if (convertView  == null ) {
                convertView  = inflater.inflate(R.layout.drag_and_sort_listview_item, parent, false);
                holder2 = new ViewHolder2();
                holder2.deleteButton = (ImageView) convertView .findViewById(R.id.image_delete);
                holder2.dragHandle = (ImageView) convertView .findViewById(R.id.image_draghandler);
                holder2.titleView = (TextView) convertView .findViewById(R.id.title);
                convertView.setTag(holder2);
            } else {
                holder2 = (ViewHolder2) convertView.getTag();
            }
            SimpleNote note = notes.get(position);
            holder2.titleView.setText(note.title);
            // The note id travels as text in the delete button's content description, and onClick
            // parses it back; a note with id 42 gets the description "42".
            holder2.deleteButton.setContentDescription(String.valueOf(note.id));
            holder2.deleteButton.setOnClickListener(EditNoteBookActivity.this);
            return convertView ;
        }

        /**
         * Returns the removed note, or null for an index out of range, in which case no refresh
         * happens.
         */
        public Object removeItem(int which) {
            Object object= removeAt(which);
            if (object != null) {
                notifyDataSetChanged();
            }
            return object;
        }

        private Object removeAt(int location) {
            Object object = null;
            if ((location >= 0) && (location < notes.size())) {
                object = notes.remove(location);
            }
            return object;
        }

        public void moveItem(int from, int to) {
            // Only the target index is checked before removal. With 5 notes, moving 0 to 4 removes
            // index 0, leaving 4 items, then inserts at 4, the end. A target of 5 is refused
            // before anything is removed.
            if ((to >= 0) && (to < notes.size())) {
                Object objectFrom = removeAt(from);
                if (objectFrom != null && objectFrom instanceof SimpleNote) {
                    SimpleNote noteFrom = (SimpleNote) objectFrom;
                    notes.add(to, noteFrom);
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.image_delete: {
                if (v instanceof ImageView) {
                    ImageView v2 = (ImageView) v;
                    // Without a content description there is no id to parse, so the tap is
                    // ignored.
                    if (v2.getContentDescription() == null) {
                        return;
                    }
                    try {
                        long noteId = Long.parseLong(v2.getContentDescription().toString());
                        showDeleteDialog(noteId);
                    } catch (Exception e) {
                        // parseLong 可能抛出异常
                        LogUtil.e("MSG","parseLong error " + e.toString());
                    }
                }
            }
            break;
            case R.id.note_name: {
                // rename
                showRenameDialog();
            }
            break;
        }
    }

    private void loadNotes() {
        // The page field is 1 and is never changed in this class, so only that page is requested;
        // a null or empty result leaves the list untouched.
        ApiClient.getService().getNotebookNotes(String.valueOf(getNotebookId()), page, 1, true, new ApiCallback<List<SimpleNote>>() {
            @Override
            public void onSuccess(List<SimpleNote> model) {
                if (model != null && model.size() != 0) {
                    addNotes((ArrayList<SimpleNote>) model);
                }
            }
        });
    }

    private int page =1;

    /**
     * Caches a row's child views so that getView skips view lookups on recycled rows.
     */
    private static class ViewHolder2 {
        ImageView dragHandle;
        TextView titleView;
        ImageView deleteButton;
    }

    private void showDeleteDialog(final long noteId) {
        // set content & title
        final SimpleNote note = findNote(noteId);
        // An id that is no longer in the list ends the method without showing a dialog.
        if (note == null) {
            return ;
        }
        // The note title is wrapped in title brackets and substituted into the confirmation text.
        String strConfirm = String.format(getString(R.string.delete_note_tips), "《" + note.title + "》");
        final ActionDialog dialog = new ActionDialog(this, 3);
        dialog.setTitle(getString(R.string.delete_note))
                .setMessage(strConfirm)
                .setCancelText(getString(R.string.qu_xiao))
                .setConfirmText(getString(R.string.shan_chu))
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteNote(noteId);
                    }
                })
                .show();

    }

    private void deleteNote(final long noteId) {
        ApiClient.deleteNote(String.valueOf(noteId), new ApiCallback<BaseResponData>() {
            @Override
            public void onSuccess(BaseResponData model) {
                // The row is removed locally only after the server confirms. removeNote returns
                // false when the note is already gone, and then there is no refresh and no toast.
                if (adapter != null && removeNote(noteId)) {
                    LogUtil.e("MSG", "original id " + noteId + ",back id " + model.id);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(EditNoteBookActivity.this, "删除文章成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showDeleteNotebookDialog() {
        // set content & title
        String strConfrim = String.format(getString(R.string.delete_note_book_tips), "《" + currentName() + "》");
        final ActionDialog dialog = new ActionDialog(this, 3);
        dialog.setTitle(getString(R.string.delete_note_book))
                .setMessage(strConfrim)
                .setCancelText(getString(R.string.qu_xiao))
                .setConfirmText(getString(R.string.shan_chu))
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteNotebook();
                    }
                })
                .show();
    }

    private void deleteNotebook() {
        ApiClient.getService().deleteNotebook(getNotebookId() + "", new ApiCallback<BaseResponData>(){
            @Override
            public void onSuccess(BaseResponData model) {
                // Set before openNotebookList finishes this activity, so the onDestroy that
                // follows skips saveOrder.
                deleted = true;
                ToastUtil.show(EditNoteBookActivity.this, R.string.delete_success, Toast.LENGTH_SHORT);
                openNotebookList();
            }
        });
    }

    private void saveOrder() {
        final long notebookId = getNotebookId();
        String url = ApiUrls.saveOrderUrl(notebookId);
        // Method 1 is Volley's POST. The body holds the notebook id plus one seqs[noteId] entry
        // per note with its index; notes with ids 7 then 3 send seqs[7]=0 and seqs[3]=1.
        ApiRequest request = new ApiRequest(1, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                this.onStringResponse((String)response);
            }
            public void onStringResponse(String response) {
                LogUtil.e("MSG","response " + response);
                // response success
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only errors that carry a response body are logged; other errors are dropped
                // silently.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    String data = new String(error.networkResponse.data);
                    LogUtil.e("MSG", "error " + error.networkResponse.headers.toString() + "\n data" + data);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params;
                if (notes != null) {
                    params = new HashMap<String, String>();
                    params.put("id", String.valueOf(notebookId));
                    for (int index = 0; index < notes.size(); index ++) {
                        params.put("seqs["+notes.get(index).id+"]", String.valueOf(index));
                    }
                } else {
                    params = super.getParams();
                }
                return params;
            }
        };
        request.setTag(hashCode());
        // saveOrder runs from onDestroy, so the response arrives after the activity is gone; both
        // listeners only log and touch no views.
        requestQueue.add(request);
        requestQueue.start();
    }
    
    private void showRenameDialog() {
        String notebookName = currentName();
        // The current name is passed as the message, or an empty string when it is null, and
        // confirm sends whatever getInputText returns.
        final ActionDialog dialog = new ActionDialog(this, 4);
        dialog.setTitle(getString(R.string.modify_note_book_name))
                .setMessage(notebookName == null ? "" : notebookName)
                .setConfirmText(getString(R.string.submit_modification))
                .setCancelText(getString(R.string.cancel_modification))
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        renameNotebook(dialog.getInputText());
                    }
        }).show();
    }

    private void renameNotebook(String newNoteBookName) {
        ApiClient.getService().renameNotebook(String.valueOf(getNotebookId()), newNoteBookName, new ApiCallback<ModifyNoteBookNameEntity>() {
            @Override
            public void onSuccess(ModifyNoteBookNameEntity model) {
                // The header changes only when the server returns a non-null name, and it shows
                // that returned name rather than the typed one.
                if (model != null && model.name != null) {
                    setNameText(model.name);
                }
            }
        });
    }

    private void setNameText(String newName) {
        if (nameView != null) {
            nameView.setText(newName);
        }
    }

    private void addNotes(ArrayList<SimpleNote> noteList) {
        if (noteList != null) {
            // Appends to the list, so a second load would add rows after the existing ones instead
            // of replacing them.
            notes.addAll(noteList);
            if (listView != null && adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    public boolean removeNote(long noteId) {
        if (notes != null) {
            boolean removed;
            // Removes only the first note with a matching id and reports whether one was found.
            for (int index = 0; index < notes.size(); ++ index) {
                SimpleNote note = notes.get(index);
                if (note.id == noteId) {
                    removed = notes.remove(note);
                    return removed;
                }
            }
        }
        return false;
    }

    public SimpleNote findNote(long noteId) {
        if (notes != null) {
            for (int index = 0; index < notes.size(); ++ index) {
                SimpleNote note = notes.get(index);
                if (note.id == noteId) {
                    return note;
                }
            }
        }
        return null;
    }

    private long getNotebookId() {
        // Returns 0 when the extra is missing.
        return getIntent().getLongExtra("noteId", 0);
    }


    private String getNotebookName() {
        return getIntent().getStringExtra("noteName");
    }

    /**
     * 拿到当前的Notename, 优先从view里取
     */
    private String currentName() {
        String notebookName;
        // 先取view中名字
        if (nameView != null && !isBlank(nameView.getText().toString())) {
            notebookName = nameView.getText().toString();
        } else {
            notebookName = getNotebookName();
        }
        return notebookName;
    }

    private boolean isBlank(String str){
        return str == null || str.equals("");
    }

    private void prepareResult() {
        Intent intent = new Intent();
        // The caller reads the keys notebookId and notebookName, which differ from the noteId and
        // noteName keys that start writes.
        intent.putExtra("notebookId", getNotebookId());
        intent.putExtra("notebookName", currentName());
        setResult(Activity.RESULT_OK, intent);
    }

    private void openNotebookList() {
        Intent mIntent = new Intent(this, NotebookListActivity.class);
        // CLEAR_TOP with SINGLE_TOP goes back to an existing list screen, removing the activities
        // above it and handing it this intent. finish then destroys this screen with deleted
        // already set.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.putExtra("notebookId", getNotebookId());
        startActivity(mIntent);
        finish();
    }
}
