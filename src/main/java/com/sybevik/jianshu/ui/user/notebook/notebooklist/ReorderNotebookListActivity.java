/*
 * Lets the user drag notebooks into a new order and saves that order to the server. Callers use
 * start(), which passes a non-empty list under "KEY_LIST" with request code 3007. onCreate then
 * loads that list in initData and wires the drag-sort list in initUI. The drop listener and the
 * adapter both work on that one notebooks instance. When "complete" is tapped, each notebook's
 * position is sent to the server. Only after the server succeeds is the reordered list returned as
 * the activity result and the screen closed.
 */
package com.sybevik.jianshu.ui.user.notebook.notebooklist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.widget.dslv.DragSortController;
import com.sybevik.jianshu.common.widget.dslv.DragSortListView;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.NotebookOrderResponse;
import com.sybevik.jianshu.jsuser.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReorderNotebookListActivity extends BaseJianShuActivity {
    /**
     * The empty list is replaced in initData. After that, the adapter, the drop listener, the save
     * request and saveResult all read this same instance.
     */
    private ArrayList<Notebook> notebooks = new ArrayList<Notebook>();

    private void initData() {
        // start() only launches this screen with a non-empty list stored under this key, so the
        // cast matches what it wrote.
        notebooks = (ArrayList<Notebook>) getIntent().getSerializableExtra("KEY_LIST");
    }

    private void initUI() {
        DragSortListView listView = (DragSortListView) findViewById(R.id.reorder_listview);

        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.drag_icon);
        // Rows can be moved but never removed.
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(1);

        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);

        final NotebookAdapter adapter = new NotebookAdapter(notebooks);
        listView.setAdapter(adapter);
        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Moves the item within the shared list. For example, with [A, B, C], drop(0, 2)
                // removes A to give [B, C], then inserts it at 2 to give [B, C, A]. The adapter
                // holds this same list, so notifyDataSetChanged is enough to redraw. A drop onto
                // the same row is skipped.
                if (from != to) {
                    Notebook item = notebooks.remove(from);
                    notebooks.add(to, item);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns the reordered list under the same "KEY_LIST" key that start() used. This is called
     * only from the server success callback.
     */
    private void saveResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_LIST", notebooks);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
    }

    private void setupToolbar() {
        TextView titleTextView = (TextView) findViewById(R.id.toolbar_tv);
        titleTextView.setText(getString(R.string.reorder_notebook_list));

        TextView saveTextView = (TextView) findViewById(R.id.toolbar_add);
        saveTextView.setVisibility(View.VISIBLE);
        saveTextView.setText(getString(R.string.complete));
        saveTextView.setTextColor(getResources().getColor(R.color.green_common));
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The LinkedHashMap keeps the parameters in list order. Each notebook becomes
                // "seqs[id]" mapped to its index, so ids 7 and 3 in that order produce seqs[7]=0
                // and seqs[3]=1.
                Map<String, String> params = new LinkedHashMap<>();
                for (int i = 0; i < notebooks.size(); i++) {
                    params.put("seqs[" + notebooks.get(i).id + "]", String.valueOf(i));
                }

                // Only onSuccess is overridden here. If the request does not succeed, no result is
                // set and the screen stays open.
                ApiManager.getInstance().getNotebookOrder(params, new DefaultHttpCallback<List<NotebookOrderResponse>>() {
                    @Override
                    public void onSuccess(List<NotebookOrderResponse> result) {
                        saveResult();
                        // setResult has already run, so leaving the screen delivers RESULT_OK with
                        // the new list.
                        onBackPressed();
                    }
                });
            }
        });

        findViewById(R.id.iv_nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving this way never calls setResult, so the caller gets the default canceled
                // result and the order is not sent.
                onBackPressed();
            }
        });
    }

    @Override
    protected boolean showNavigationIcon() {
        // Turns off the base class's navigation icon. This layout's own iv_nav view is wired to go
        // back in setupToolbar.
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reorder_notebook_list);

        // initData must run before initUI, because the adapter and the drop listener capture
        // notebooks when they are created.
        initData();

        initUI();

        setupToolbar();
    }

    public static void start(Activity activity, List<Notebook> notebooks) {
        // A null or empty list means nothing is launched and no result will come back.
        if (notebooks == null || notebooks.isEmpty()) {
            return;
        }

        Intent intent = new Intent(activity, ReorderNotebookListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_LIST", (Serializable) notebooks);
        intent.putExtras(bundle);
        // UserNotebookListActivity.onActivityResult matches request code 3007 to reload its
        // notebooks after a successful save.
        activity.startActivityForResult(intent, 3007);
    }

    /**
     * Shows the activity's list without copying it, so reorders made by the drop listener appear
     * after notifyDataSetChanged.
     */
    private static class NotebookAdapter extends BaseAdapter {
        private ArrayList<Notebook> notebooks;

        private NotebookAdapter(ArrayList<Notebook> notebooks) {
            this.notebooks = notebooks;
        }

        static class ViewHolder {
            TextView titleText;
            View bottomDivider;
        }

        @Override
        public int getCount() {
            return notebooks.size();
        }

        @Override
        public Object getItem(int position) {
            return notebooks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so a row's id changes whenever it is moved.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Notebook notebook = (Notebook) getItem(position);
            ViewHolder viewHolder;
            View contentView;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                contentView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_reorder_notebooklist_listview, null);

                viewHolder.titleText = (TextView) contentView.findViewById(R.id.title);
                ImageView dragIcon = (ImageView) contentView.findViewById(R.id.drag_icon);

                viewHolder.bottomDivider = contentView.findViewById(R.id.bottom_divider);

                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                contentView = convertView;
            }

            if (notebook != null) {
                viewHolder.titleText.setText(notebook.name);
            }

            // Only the last row shows the bottom divider. Visibility is set on every bind because
            // a recycled view keeps whatever it had before.
            if (position == notebooks.size() - 1) {
                viewHolder.bottomDivider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bottomDivider.setVisibility(View.GONE);
            }

            return contentView;
        }
    }
}
