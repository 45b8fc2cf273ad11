/*
 * Lets the user pick one notebook from the account's list, optionally moving an existing article
 * into it on the server, and hands the choice back to the caller as an activity result. The list
 * is fetched once on create. The notebook whose id was passed in moves to the top and is marked
 * selected; otherwise the first row is marked. The activity and its adapter share one entities
 * list, so every change to it appears after notifyDataSetChanged. Tapping a row moves the
 * selection flag and confirms at once. Back returns whichever row is still selected. The title
 * bar's create menu adds a new notebook at the top of the list.
 */
package com.sybevik.jianshu.ui.editor;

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
import android.widget.Toast;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.base.dialog.InputDialog;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.widget.dialog.LargeProgressDialog;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.ApiCallback;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.RowEntity;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.NLog;

public class SelectNoteBookActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * 0 means no preselected notebook, because populateEntities only searches for ids above 0.
     */
    private long notebookId = 0;
    private String articleId;
    private JSSwipeRefreshLayout swipeLayout;
    private ListView listView;
    private NoteBookAdapter adapter;
    /**
     * The same instance is held by NoteBookAdapter, so it is changed in place and never
     * reassigned.
     */
    private List<RowEntity> entities = new ArrayList<>();
    private LargeProgressDialog progressDialog;

    /**
     * Launches for a result with request code 2190. A non-empty article_id makes the choice be
     * saved on the server before returning.
     */
    public static void start(Activity activity, long notebook_id, String article_id) {
        Intent i = new Intent(activity, SelectNoteBookActivity.class);
        i.putExtra("KEY_ID", notebook_id);
        i.putExtra("article_id", article_id);    //如果不空，则直接在服务器更新
        activity.startActivityForResult(i, 2190);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            notebookId = intent.getLongExtra("KEY_ID", 0);
            articleId = intent.getStringExtra("article_id");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentViewWithTitlebar(R.layout.activity_select_note_book);
        readIntentExtras();
        setupViews();
        // Asks for page 1 with a page size of Integer.MAX_VALUE - 1, so one request is expected to
        // return every notebook.
        loadNoteBooks(1);
    }

    @Override
    public void showLargeProgress(boolean autoDismiss) {
        // The dialog is built once, so the autoDismiss flag of the first call stays in force for
        // later calls.
        if (progressDialog == null)
            progressDialog = new LargeProgressDialog(this, autoDismiss, null);
        progressDialog.show();
    }

    @Override
    public void dismissLargeProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    private void setupViews() {
        // The title bar fragment may be absent, and then the create menu is not added at all.
        if (titlebarFragment != null) {
            TextView menuCreateNoteBook = titlebarFragment.addTextMenu(getString(R.string.create_sth), R.id.menu_new_notebook);
            // The cast assumes the menu item sits in a LinearLayout; the 10 dp right margin is set
            // through these params.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuCreateNoteBook.getLayoutParams();
            lp.rightMargin = ShortcutHelper.dpToPx(10.0F);
            menuCreateNoteBook.setLayoutParams(lp);
            titlebarFragment.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {
                @Override
                public void onMenuClick(View v, int id) {
                    if (id == R.id.menu_new_notebook) {
                        showCreateNoteBookDialog();
                    }
                }

                @Override
                public boolean onClick(View v) {
                    // Returns false so the title bar's default click handling still runs.
                    return false;
                }
            });
        }
        swipeLayout = (JSSwipeRefreshLayout) findViewById(R.id.swipelayout);
        // Pull-to-refresh is off; the list is loaded only once, in onCreate.
        swipeLayout.setEnabled(false);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        adapter = new NoteBookAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Takes the first row flagged selected; if none is flagged, nothing happens and the screen
     * stays open.
     */
    private void confirmSelection() {
        RowEntity selectedEntity = null;
        for (RowEntity re : entities) {
            if (re.selected) {
                selectedEntity = re;
                break;
            }
        }
        if (selectedEntity != null) {
            // Without an article id the choice is only returned to the caller; with one, the
            // server must accept it first.
            if (TextUtils.isEmpty(articleId)) {
                setResultNoteBook(selectedEntity);
                finish();
                NLog.i("EditorActivity", "set notebook id " + selectedEntity.id);
            } else {
                final RowEntity finalSelectedEntity = selectedEntity;
                showLargeProgress(true);

                // On failure the server message is shown and the screen stays open for another
                // choice; onCompleted closes the progress dialog either way.
                CommentApi.setNoteBook(articleId, String.valueOf(selectedEntity.id), new ApiCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleSetNoteBook((ResponseBean) o);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.show(SelectNoteBookActivity.this, msg);
                    }

                    @Override
                    public void failedErrors(List errors) {

                    }

                    @Override
                    public void onCompleted() {
                        dismissLargeProgress();
                    }

                    public void handleSetNoteBook(ResponseBean model) {
                        // Uses the final copy captured for this callback, and only after the
                        // server has replied with success.
                        setResultNoteBook(finalSelectedEntity);
                        finish();
                        NLog.i("EditorActivity", "set notebook id " + finalSelectedEntity.id);
                    }
                });
            }
        }
    }

    private void setResultNoteBook(RowEntity rowEntity) {
        if (rowEntity != null) {
            Intent i = new Intent();
            i.putExtra("RESULT_NOTE_BOOK_ID", rowEntity.id);
            i.putExtra("RESULT_NOTE_BOOK_NAME", rowEntity.name);
            i.putExtra("result_is_book", rowEntity.is_book);
            i.putExtra("result_is_paid_book", rowEntity.is_paid_book);
            setResult(RESULT_OK, i);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        NLog.i("MSG", "onitemclick id " + id + " position " + position);
        // Stays -1 when no row is flagged, which tells updateSelection there is no old row to
        // clear.
        int selectedPosition = -1;
        if (entities != null) {
            for (int i = 0; i < entities.size(); i++) {
                if (entities.get(i).selected) {
                    selectedPosition = i;
                    break;
                }
            }

        }
        updateSelection(selectedPosition, position);
        // There is no separate confirm step: a tap both selects the row and commits it.
        confirmSelection();
    }

    @Override
    public void onBackPressed() {
        // Back reports the selected row as the result. A notebook created here does not change
        // which row is selected. An empty list sets no result.
        if (entities != null && !entities.isEmpty()) {
            for (RowEntity selectedEntity : entities) {
                if (selectedEntity.selected) {
                    setResultNoteBook(selectedEntity);
                    break;
                }
            }
        }
        super.onBackPressed();
    }

    private void updateSelection(int from, int to) {
        // Tapping the row that is already selected changes no flags but still reaches
        // confirmSelection.
        if (from != to && adapter != null && listView != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            if (from >= 0) {
                entities.get(from).selected = false;
                // Only rows on screen have child views. Off-screen rows keep just the flag, which
                // getView applies when they are next bound.
                if (from >= firstVisiblePosition && from <= listView.getLastVisiblePosition()) {
                    from = from - firstVisiblePosition;
                    View v = listView.getChildAt(from);
                    if (v != null) {
                        v.findViewById(R.id.img_selector).setSelected(false);
                    }
                }
            }
            entities.get(to).selected = true;
            // Converts the list position into a child index: with the first visible position at 4,
            // position 6 is child 2. getChildAt returns null when the row is off screen.
            to -= firstVisiblePosition;
            View v = listView.getChildAt(to);
            if (v != null) {
                v.findViewById(R.id.img_selector).setSelected(true);
            }
        }
    }

    /**
     * Reorders the fetched list in place before appending it to this.entities. For ids [3, 7, 9]
     * and notebookId 7 the result is [7, 3, 9] with 7 selected. If 7 is not found, 3 is selected.
     */
    private void populateEntities(List<RowEntity> entities, long notebookId) {
        RowEntity defaultEntity = null;
        if (notebookId > 0) {
            for (RowEntity entity : entities) {
                if (entity.id == notebookId) {
                    defaultEntity = entity;
                    entities.remove(entity);
                    // Breaking right after the removal keeps the for-each loop from taking another
                    // step over the changed list.
                    break;
                }
            }
        }

        //将默认notebook放到第一个，其他notebook保持原顺序；如果notebookId是unlisted的，没有默认notebook，
        //则第一个notebook为默认notebook
        if (defaultEntity != null) {
            defaultEntity.selected = true;
            entities.add(0, defaultEntity);
        } else {
            //第一个notebook为默认notebook
            if (entities.size() > 0) {
                entities.get(0).selected = true;
            }
        }

        this.entities.addAll(entities);
    }

    private static class ViewHolder {
        TextView titleView;
        ImageView selectorView;
    }

    private class NoteBookAdapter extends BaseAdapter {
        private List<RowEntity> entities = null;
        private LayoutInflater inflater;

        public NoteBookAdapter() {
            this.entities = SelectNoteBookActivity.this.entities;
            this.inflater = LayoutInflater.from(SelectNoteBookActivity.this);
        }

        @Override
        public int getCount() {
            // Reads the shared activity list, so counts follow every add or remove made by the
            // activity.
            return entities.size();
        }

        @Override
        public Object getItem(int i) {
            return entities.get(i);
        }

        @Override
        public long getItemId(int i) {
            return entities.get(i).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_selector_note_book, viewGroup, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.selectorView = (ImageView) convertView.findViewById(R.id.img_selector);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            NLog.d(this, "--getViewById-- : " + entities.get(position).name);
            holder.titleView.setText(entities.get(position).name);
            // Bound on every call, so recycled rows show the flag of their current entity, not the
            // one they last showed.
            holder.selectorView.setSelected(entities.get(position).selected);

            return convertView;
        }
    }

    private void showCreateNoteBookTips() {
        ToastUtils.show(this, getString(R.string.need_to_create_note_book_tips), Toast.LENGTH_LONG);
    }

    private void showCreateNoteBookDialog() {
        new InputDialog(this, 5).setAutoDismiss(true).setTitleText(getString(R.string.new_note_book)).setHintText(getString(R.string.note_book_name)).setNegativeText(getString(com.sybevik.jianshu.R.string.qu_xiao)).setPositiveText(getString(R.string.create)).setOnPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is the text of the view passed to the positive listener; a view that is
                // not a TextView creates nothing.
                if (v != null && v instanceof TextView) {
                    TextView tv = (TextView) v;
                    String notebookName = tv.getText().toString();
                    NLog.i("MSG", "notebookname " + notebookName);
                    createNoteBook(notebookName);
                }
            }
        }).show();
    }

    private void loadNoteBooks(final int page) {
        CommentApi.getInstance().listNoteBooks(page, Integer.MAX_VALUE - 1, new SimpleCallback() {
            @Override
            public void onSuccess(Object result) {
                handleNoteBooks((List) result);
            }

            public void handleNoteBooks(List<RowEntity> model) {
                // An empty or null result adds nothing; on the first page it shows a toast about
                // creating a notebook.
                if (model != null && model.size() > 0) {
                    populateEntities(model, notebookId);
                    if (adapter != null) {
                        // Needed because populateEntities changes the list behind the adapter.
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (page == 1) {
                        showCreateNoteBookTips();
                    }
                }
            }
        });
    }

    private void createNoteBook(String notebookName) {
        CommentApi.getInstance().createNotebook(notebookName, new SimpleCallback() {
            @Override
            public void onSuccess(Object result) {
                handleCreatedNoteBook((RowEntity) result);
            }

            public void handleCreatedNoteBook(RowEntity model) {
                // Copies the returned id, name and is_book into a fresh row, which starts
                // unselected, so the current selection is unchanged.
                RowEntity re = new RowEntity();
                re.id = model.id;
                re.name = model.name;
                re.is_book = model.is_book;
                // Inserting at index 0 shifts every other row down by one. The selection flags
                // move with their entities, so the selected notebook stays the same.
                entities.add(0, re);
                if (adapter != null && listView != null) {
                    adapter.notifyDataSetChanged();
                    // Scrolls to the top so the new notebook is in view.
                    listView.setSelection(0);
                }
            }
        });
    }


}
