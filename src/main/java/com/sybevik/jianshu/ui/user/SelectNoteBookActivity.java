/*
 * Lets the user pick one notebook from a list fetched from the server, optionally add a new one,
 * and hands the pick back to the caller as an activity result. onCreate reads the preselected id
 * and an optional article id from the intent, builds the views, then loads the notebooks.
 * fillNoteBooks reorders and flags them before they land in the shared noteBooks list. A row tap
 * moves the single selected flag and calls confirmSelection. Without an article id the result is
 * returned at once; with one, a request carrying both ids must succeed before the result is set
 * and the screen finishes. Back also returns whichever row is flagged.
 */
package com.sybevik.jianshu.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.fragment.TitlebarFragment;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.InputDialog;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.RowEntity;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.LogUtil;

public class SelectNoteBookActivity extends BaseJianShuActivity implements AdapterView.OnItemClickListener {

    /**
     * Notebook id from the KEY_ID extra. It is 0 when absent, which fillNoteBooks treats as no
     * preselection because it only searches for ids above 0.
     */
    private long selectedNoteBookId = 0;
    /**
     * When null or empty, a tap returns the notebook straight away; otherwise a server request
     * must succeed first.
     */
    private String articleId;
    /**
     * The one list the adapter also reads, because NoteBookAdapter copies this reference. It must
     * be changed in place (add, addAll) and never reassigned, or the list view would keep showing
     * the old list. At most one entry is expected to have selected set.
     */
    private List<RowEntity> noteBooks = new ArrayList<RowEntity>();
    private ListView noteListView;
    private NoteBookAdapter adapter;
    private JSSwipeRefreshLayout refreshLayout;

    /**
     * Caches the row's title and selector views in the row's tag so recycled rows skip
     * findViewById.
     */
    private static class ViewHolder {
        TextView title;
        ImageView selector;
    }


    /**
     * Shows each notebook's name and draws its selector as selected when the entity's selected
     * flag is set.
     */
    private class NoteBookAdapter extends BaseAdapter {
        private List<RowEntity> noteBooks;
        private LayoutInflater inflater;

        public NoteBookAdapter() {
            noteBooks = SelectNoteBookActivity.this.noteBooks;
            inflater = LayoutInflater.from(SelectNoteBookActivity.this);
        }


        @Override
        public int getCount() {
            return noteBooks.size();
        }

        @Override
        public Object getItem(int position) {
            return noteBooks.get(position);
        }

        /**
         * The notebook id becomes the id argument of onItemClick, where it is only logged;
         * selection is driven by position.
         */
        @Override
        public long getItemId(int position) {
            return noteBooks.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no recycled row is available, so a new one is inflated and
            // its holder stored as the tag. Otherwise the holder saved at the earlier inflation is
            // reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_selector_note_book, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(com.lenovo.sdk.R.id.tv_title);
                holder.selector = (ImageView) convertView.findViewById(R.id.img_selector);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LogUtil.logVerboseFor(this, "--getViewById-- : " + noteBooks.get(position).name);
            holder.title.setText(noteBooks.get(position).name);
            // Set on every bind so a recycled row does not keep the selected state of the notebook
            // it showed before.
            holder.selector.setSelected(noteBooks.get(position).selected);
            return convertView;
        }

    }

    /**
     * A missing intent leaves selectedNoteBookId at 0 and articleId null, which later means no
     * preselection and an immediate return on tap.
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            selectedNoteBookId = intent.getLongExtra("KEY_ID", 0);
            articleId = intent.getStringExtra("article_id");
        }
    }

    /**
     * Sends the typed name through getRowEntity. On success it puts a copy of the returned
     * notebook at the top of the list and scrolls there. Only id, name and is_book are copied, and
     * the copy is not flagged, so the current choice does not move.
     */
    private void createNoteBook(String name) {
        ApiManager.getInstance().getRowEntity(name, new DefaultHttpCallback<RowEntity>() {
            @Override
            public void onSuccess(RowEntity rowEntity) {
                RowEntity temp = new RowEntity();
                temp.id = rowEntity.id;
                temp.name = rowEntity.name;
                temp.is_book = rowEntity.is_book;

                noteBooks.add(0,temp);
                // The guard keeps a callback that arrives before initViews has run from touching
                // null views.
                if (adapter != null && noteListView != null) {
                    adapter.notifyDataSetChanged();
                    noteListView.setSelection(0);
                }
            }
        });
    }

    /**
     * Adds a title bar text item with a 10 dp right margin whose click opens the create dialog,
     * disables the swipe layout, and attaches the adapter. It must run before loadNoteBooks so the
     * adapter exists when data arrives.
     */
    private void initViews() {
        TitlebarFragment titlebarFragment = this.titlebarFragment;
        if (titlebarFragment != null) {
            TextView textView = titlebarFragment.addTextMenuItemWithText(getString(R.string.create_sth), R.id.menu_new_notebook);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.rightMargin = DeviceUiUtils.dpToPx(10.0F);
            textView.setLayoutParams(layoutParams);
            this.titlebarFragment.setOnMenuClickListener(new TitlebarFragment.MenuClickListener() {
                @Override
                public boolean onClick(View view) {
                    return false;
                }

                @Override
                public void onMenuClick(View view, int m) {
                    if (m == R.id.menu_new_notebook) {
                        showCreateDialog();
                    }
                }
            });
        }

        refreshLayout = (JSSwipeRefreshLayout) findViewById(R.id.swipelayout);
        // Disabled so the swipe gesture never triggers a refresh; the list is loaded once from
        // onCreate.
        refreshLayout.setEnabled(false);

        noteListView = (ListView) findViewById(R.id.listview);
        noteListView.setOnItemClickListener(this);

        adapter = new NoteBookAdapter();
        noteListView.setAdapter(adapter);
    }

    private void showCreateHint() {
        SafeToast.showShort(this, getString(com.sybevik.jianshu.R.string.need_to_create_note_book_tips));
    }

    /**
     * Shows an input dialog with title, hint, cancel and create texts; touching outside cancels
     * it. The create listener takes the text of the clicked view as the name. A click from a view
     * that is not a TextView creates nothing but is still tracked.
     */
    private void showCreateDialog() {
        InputDialog dialog = new InputDialog(this, 5);
        dialog.setOutsideTouchCancel(true);
        dialog.setTitleText(getString(R.string.new_note_book));
        dialog.setHintText(getString(R.string.note_book_name));
        dialog.setNegativeText(getString(com.sybevik.jianshu.R.string.qu_xiao));
        dialog.setPositiveText(getString(R.string.create));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (v != null && v instanceof TextView) {
                    CharSequence charSequence = ((TextView) v).getText();
                    String text = charSequence.toString();
                    LogUtil.logInfo("MSG", "notebookname " + text);

                    createNoteBook(text);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
    }

    /**
     * Picks the first flagged notebook; if none is flagged, nothing happens.
     */
    private void confirmSelection() {
        RowEntity selectedEntity = null;
        for (RowEntity noteBook : noteBooks) {
            if (noteBook.selected) {
                selectedEntity = noteBook;
                break;
            }
        }
        if (selectedEntity == null) {
            return;
        }
        // No article: the result is set and the activity finishes immediately.
        if (TextUtils.isEmpty(articleId)) {
            returnResult(selectedEntity);
            finish();
            LogUtil.logInfo("EditorActivity", "set notebook id " + selectedEntity.id);
        } else {
            // With an article, the large progress indicator stays up until onCompleted. Only
            // onSuccess sets the result and finishes. onFailure shows the server message and
            // leaves the user on the list with the tapped row still flagged.
            showLargeProgress(true);
            final RowEntity finalSelectedEntity = selectedEntity;
            ApiManager.resetPassword(articleId, String.valueOf(selectedEntity.id),
                    new HttpCallback<ResponseBean>() {
                        @Override
                        public void onSuccess(ResponseBean rowEntity) {
                            returnResult(finalSelectedEntity);
                            finish();
                            LogUtil.logInfo("EditorActivity", "set notebook id " + finalSelectedEntity.id);
                        }

                        @Override
                        public void failedErrors(List<com.sybevik.jianshu.core.http.error.Error> errorList) {

                        }

                        @Override
                        public void onCompleted() {
                            dismissLargeProgress();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            SafeToast.showShort(SelectNoteBookActivity.this, message);
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the flagged row. After fillNoteBooks that is the preselected or first notebook,
        // and a notebook created here does not change which row is flagged.
        if (noteBooks != null && !noteBooks.isEmpty()) {
            // If no row is flagged, returnResult ignores the null and no result is set here.
            RowEntity flagged = null;
            for (RowEntity noteBook : noteBooks) {
                if (noteBook.selected) {
                    flagged = noteBook;
                    break;
                }
            }
            returnResult(flagged);
        }
        // Runs after returnResult so the result is in place before the activity finishes.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_select_note_book);
        getDataFromIntent();
        initViews();
        // Only page 1 is ever requested.
        loadNoteBooks(1);
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.logInfo("MSG", "onitemclick id " + id + " position " + position);
        // -1 stands for no flagged row, which updateSelection treats as nothing to clear.
        int oldSelectedPos = -1;
        if (noteBooks != null) {
            for (int i = 0; i < noteBooks.size(); i++) {
                if (noteBooks.get(i).selected) {
                    oldSelectedPos = i;
                    break;
                }
            }
        }
        // The flag is moved before confirmSelection runs, because confirmSelection picks the first
        // flagged row.
        updateSelection(oldSelectedPos, position);
        confirmSelection();
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }


    /**
     * Moves the single selected flag from oldSelectedPos to pos and repaints only the affected
     * visible rows instead of calling notifyDataSetChanged. Rows are found by their offset from
     * the first visible position: with first visible 5, old 7 and new 9, child 2 is cleared and
     * child 4 is set. Tapping the already flagged row returns early and changes nothing.
     */
    private void updateSelection(int oldSelectedPos, int pos) {
        if (oldSelectedPos == pos) {
            return;
        }
        if (adapter == null || noteListView == null) {
            return;
        }
        int firstPosition = noteListView.getFirstVisiblePosition();
        if (oldSelectedPos >= 0) {
            noteBooks.get(oldSelectedPos).selected = false;
            // The old row's view is updated only when it is on screen; off-screen rows pick up the
            // cleared flag from getView when they are next bound.
            if (oldSelectedPos >= firstPosition && oldSelectedPos <= noteListView.getLastVisiblePosition()) {
                View oldView = noteListView.getChildAt(oldSelectedPos - firstPosition);
                if (oldView != null) {
                    oldView.findViewById(R.id.img_selector).setSelected(false);
                }
            }
        }
        noteBooks.get(pos).selected = true;
        // getChildAt returns null for an offset outside the visible children, hence the check.
        View newView = noteListView.getChildAt(pos - firstPosition);
        if (newView != null) {
            newView.findViewById(R.id.img_selector).setSelected(true);
        }
    }

    /**
     * Requests one page with a page size of Integer.MAX_VALUE - 1. A non-empty response is
     * reordered and flagged by fillNoteBooks and then shown via notifyDataSetChanged. A null or
     * empty response on page 1 shows a toast suggesting the user create a notebook.
     */
    private void loadNoteBooks(final int page) {
        ApiManager.getInstance().getRows(page, Integer.MAX_VALUE - 1, new DefaultHttpCallback<List<RowEntity>>() {
            @Override
            public void onSuccess(List<RowEntity> rowEntities) {
                if (rowEntities != null && rowEntities.size() > 0) {
                    fillNoteBooks(rowEntities, selectedNoteBookId);
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        showCreateHint();
                    }
                }
            }
        });
    }


    /**
     * Launches the picker for result with request code 2190. A result, when set, carries the
     * RESULT_NOTE_BOOK_ID, RESULT_NOTE_BOOK_NAME, result_is_book and result_is_paid_book extras
     * with RESULT_OK.
     */
    public static void start(Activity activity, long notebookId, String articleId) {
        Intent intent = new Intent(activity, SelectNoteBookActivity.class);
        intent.putExtra("KEY_ID", notebookId);
        intent.putExtra("article_id", articleId);
        activity.startActivityForResult(intent, 2190);
    }

    /**
     * A null entity leaves any earlier result untouched.
     */
    private void returnResult(RowEntity entity) {
        if (entity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("RESULT_NOTE_BOOK_ID", entity.id);
        intent.putExtra("RESULT_NOTE_BOOK_NAME", entity.name);
        intent.putExtra("result_is_book", entity.is_book);
        intent.putExtra("result_is_paid_book", entity.is_paid_book);

        setResult(RESULT_OK, intent);
    }

    // Moves the preselected notebook to the top and selects it, otherwise selects the first one.
    private void fillNoteBooks(List<RowEntity> data, long selectedId) {
        // Example: data ids [3, 7, 9] with selectedId 7 gives [7, 3, 9] with 7 flagged. A
        // selectedId of 0, or an id not in data, keeps the order and flags 3. The passed list is
        // modified in place.
        RowEntity selectedEntity = null;
        if (selectedId > 0) {
            for (RowEntity entity : data) {
                if (entity.id == selectedId) {
                    selectedEntity = entity;
                    // The loop breaks right after the remove, so the iterator never advances over
                    // the changed list.
                    data.remove(selectedEntity);
                    break;
                }
            }
        }
        if (selectedEntity != null) {
            selectedEntity.selected = true;
            data.add(0, selectedEntity);
        } else {
            if (data.size() > 0) {
                data.get(0).selected = true;
            }
        }
        // Appends rather than replaces, so a second call would add the rows again; it runs once,
        // after the page 1 load.
        noteBooks.addAll(data);
    }
}
