/*
 * Lets the user pick a notebook and returns the choice to the caller. start launches it for a
 * result with the current notebook id, and onCreate then fetches the list over Volley.
 * populateEntities moves the current notebook to the top and marks it selected, or else marks the
 * first one, and NoteBookAdapter renders that same list. Taps move the selected flag through
 * updateSelection, and the title-bar menu opens a dialog that posts a new notebook and inserts it
 * at the top. finish returns the selected id and name as RESULT_OK.
 */
package com.sybevik.jianshu.editor.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.i.ApiRequest;
import com.sybevik.jianshu.i.ErrorHandler;
import com.sybevik.jianshu.util.AlertDialogBuilder;
import com.sybevik.jianshu.util.AvatarUrlUtil;
import com.sybevik.jianshu.util.KeyboardUtil;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.RequestQueueFactory;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.widget.JSSwipeRefreshLayout;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectNoteBookActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private JSSwipeRefreshLayout swipeRefresh;
    private ListView listView;

    /**
     * Zero means no current notebook, because populateEntities only searches for a match when the
     * id is positive.
     */
    private long notebookId = 0L;
    /**
     * The adapter holds this same list reference, so changes here show after notifyDataSetChanged.
     * The code sets selected on one entry at a time.
     */
    private List<RowEntity> entities = new ArrayList<RowEntity>();
    private NoteBookAdapter notebookAdapter;
    private RequestQueue requestQueue;

    /**
     * Uses request code 2190. The caller reads RESULT_NOTE_BOOK_ID and RESULT_NOTE_BOOK_NAME from
     * the result intent.
     */
    public static void start(Activity activity, long notebook_id) {
        Intent intent = new Intent(activity, SelectNoteBookActivity.class);
        intent.putExtra("_id", notebook_id);
        activity.startActivityForResult(intent, 2190);
    }

    private void readNotebookId() {
        Intent intent = getIntent();
        if (intent != null) {
            notebookId = intent.getLongExtra("_id",0L);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_select_note_book);

        // The queue must exist before loadNoteBooks adds its request.
        requestQueue = RequestQueueFactory.create(this);
        readNotebookId();
        initViews();
        // Only page 1 is fetched, and page 1 also decides whether the empty tip is shown.
        loadNoteBooks(1);
    }

    private void initViews() {
        // The create menu is added only when BaseActivity provides a title bar.
        if (titlebarFragment != null) {
            TextView menuCreateNoteBook = titlebarFragment.addTextMenu(getString(R.string.create_sth), R.id.menu_new_notebook);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuCreateNoteBook.getLayoutParams();
            lp.rightMargin = KeyboardUtil.dpToPx(this, 10.0F);
            menuCreateNoteBook.setLayoutParams(lp);
            titlebarFragment.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {
                @Override
                public boolean onClick(View view) {
                    return false;
                }

                @Override
                public void onMenuClick(View v, int menuID) {
                    if (menuID == R.id.menu_new_notebook) {
                        showCreateDialog();
                    }
                }
            });
        }

        swipeRefresh = (JSSwipeRefreshLayout)findViewById(R.id.swipelayout);
        // Pulling to refresh is disabled, but the layout is still handed to each ApiRequest.
        swipeRefresh.setEnabled(false);

        listView = (ListView)findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        notebookAdapter = new NoteBookAdapter();
        listView.setAdapter(notebookAdapter);
    }

    @Override
    public void finish() {
        RowEntity re = null;
        for (RowEntity e : entities) {
            if (e.selected) {
                re = e;
                break;
            }
        }
        Intent i = new Intent();
        i.putExtra("RESULT_NOTE_BOOK_ID", re == null ? -1l : re.id);
        i.putExtra("RESULT_NOTE_BOOK_NAME", re == null ? "" : re.name);
        setResult(Activity.RESULT_OK, i);
        super.finish();
        LogUtil.log("EditorActivity", "set notebook id " + (re != null ? re.id : -1));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        LogUtil.log("MSG", "onitemclick id " + id + " position " + position);
        // Stays -1 when nothing is selected, which updateSelection treats as no old row to clear.
        int selected = -1;
        if (entities != null) {
            for (int i = 0; i < entities.size(); i ++) {
                if (entities.get(i).selected) {
                    selected = i;
                    break;
                }
            }
        }

        updateSelection(selected, position);
    }

    /**
     * Updates the model flags, then patches only the visible row views instead of notifying the
     * adapter. A child index is the adapter position minus the first visible position: with rows 3
     * to 8 visible, position 5 is child 2. Off-screen rows are skipped because getView reads the
     * flag when they scroll in, and getChildAt returns null for an out-of-range index.
     */
    private void updateSelection(int oldIdx, int newIdx) {
        // Tapping the already selected row changes nothing.
        if (oldIdx == newIdx) return;

        if (notebookAdapter == null || listView == null) return;

        int tpos = listView.getFirstVisiblePosition();

        if (oldIdx >= 0) {
            entities.get(oldIdx).selected = false;

            if (oldIdx >= tpos && oldIdx <= listView.getLastVisiblePosition()) {
                int index = oldIdx - tpos;
                View v = listView.getChildAt(index);
                if (v != null) {
                    View iv = v.findViewById(R.id.img_selector);
                    iv.setSelected(false);
                }
            }
        }

        entities.get(newIdx).selected = true;

        int iix = newIdx - tpos;
        View newView = listView.getChildAt(iix);
        if (newView != null) {
            View niv = newView.findViewById(R.id.img_selector);
            niv.setSelected(true);
        }
    }

    /**
     * Example: with server ids [4, 9, 7] and notebookId 9, the list becomes [9, 4, 7] with 9
     * selected. If notebookId is 0 or not found, 4 is selected instead. The removal inside the
     * for-each is followed at once by break, so iteration does not continue over the changed list.
     * Results are appended to entities rather than replacing them.
     */
    private void populateEntities(List<RowEntity> ee, long notebookId) {
        RowEntity re = null;
        if (notebookId > 0) {
            for (RowEntity e : ee) {
                if (e.id == notebookId) {
                    re = e;
                    ee.remove(e);
                    break;
                }
            }
        }

        if (re != null) {
            re.selected = true;
            ee.add(0, re);
        } else if (ee.size() > 0) {
            ee.get(0).selected = true;
        }

        entities.addAll(ee);
    }

    private void showEmptyTip() {
        ToastUtil.show(this, getString(R.string.need_to_create_note_book_tips), 1);
    }

    private void showCreateDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this, 5);
        builder.setCancelable(true)
                .setTitle(getString(R.string.new_note_book))
                .setHint(getString(R.string.note_book_name))
                .setNegativeText(getString(R.string.qu_xiao))
                .setPositiveText(getString(R.string.create))
                .setOnPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The positive listener receives the dialog's text view, and its text
                        // becomes the notebook name. Any other view creates nothing.
                        if (view != null && view instanceof TextView) {
                            TextView tv = (TextView)view;
                            String notebookName = tv.getText().toString();
                            LogUtil.log("MSG", "notebookname " + notebookName);
                            createNoteBook(notebookName);
                        }
                    }
                })
                .show();
    }

    private void loadNoteBooks(final int page) {
        String url = AvatarUrlUtil.getNotebooksUrl(page,Integer.MAX_VALUE-1);
        ApiRequest mRequest = new ApiRequest(Request.Method.GET,url,swipeRefresh,new Response.Listener<String>() {
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                try {
                    Gson gson = new Gson();
                    List<RowEntity> dataList = gson.fromJson(response,new TypeToken<List<RowEntity>>(){}.getType());
                    // A null or empty list shows the tip only on the first page. Later pages would
                    // stay silent.
                    if (dataList != null && dataList.size() > 0) {
                        populateEntities(dataList, notebookId);
                        if (notebookAdapter != null) {
                            notebookAdapter.notifyDataSetChanged();
                        }
                    } else if (page == 1) {
                        showEmptyTip();
                    }

                } catch(Exception e) {
                    LogUtil.log("MSG", "onResponse error " + e.toString());
                }
            }
        },new ErrorHandler());

        // Both requests in this class share this tag, the activity's hash code.
        mRequest.setTag(this.hashCode());
        requestQueue.add(mRequest);
        // Volley's start stops any running dispatchers before starting new ones, so calling it
        // after each add restarts the queue.
        requestQueue.start();
    }

    private void createNoteBook(final String notebookName) {
        String url = AvatarUrlUtil.getCreateNotebookUrl();
        ApiRequest mRequest = new ApiRequest(Request.Method.POST, url, swipeRefresh, new Response.Listener<String>() {
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                try {
                    Gson gson = new Gson();
                    // The create response is one object with an id and a name. The new row goes in
                    // at index 0 unselected, so the selection stays on the entry that already had
                    // it, and the list scrolls to the top to show the new row.
                    TinyEntity te = gson.fromJson(response, TinyEntity.class);
                    RowEntity re = new RowEntity();
                    re.id = te.id;
                    re.name = te.name;
                    entities.add(0, re);

                    if (notebookAdapter != null && listView != null) {
                        notebookAdapter.notifyDataSetChanged();
                        listView.setSelection(0);
                    }

                } catch(Exception e) {
                    LogUtil.log("MSG", "requestCreateNoteBook " + e.toString());
                }
            }
        },new ErrorHandler()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("name", notebookName);
                return map;
            }
        };

        mRequest.setTag(this.hashCode());
        requestQueue.add(mRequest);
        requestQueue.start();
    }


    /**
     * Shape of the create-notebook response.
     */
    private class TinyEntity {
        long id;
        String name;
    }

    /**
     * The id and name come from the server, while selected is a local marker that finish and the
     * adapter read.
     */
    private class RowEntity {
        long id;
        String name;
        boolean selected = false;
    }

    private static class ViewHolder {
        public ImageView selector;
        public TextView title;
    }

    /**
     * Keeps the list reference taken in its constructor, so it sees additions made to the
     * activity's list. If the field were reassigned, the adapter would keep the old list.
     */
    private class NoteBookAdapter extends BaseAdapter {

        private List<RowEntity> entities;
        private LayoutInflater inflater;

        public NoteBookAdapter() {
            this.entities = SelectNoteBookActivity.this.entities;
            this.inflater = LayoutInflater.from(SelectNoteBookActivity.this);
        }

        @Override
        public int getCount() {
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
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates and caches child lookups in a ViewHolder only for new rows, and recycled
            // rows reuse the holder from their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_selector_note_book, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.selector = (ImageView) convertView.findViewById(R.id.img_selector);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            LogUtil.logFrom(this, "--getViewById-- : " + entities.get(i).name);
            viewHolder.title.setText(entities.get(i).name);
            // Setting the selector from the model flag keeps recycled and newly scrolled rows in
            // step with updateSelection.
            viewHolder.selector.setSelected(entities.get(i).selected);
            return convertView;
        }
    }
}
