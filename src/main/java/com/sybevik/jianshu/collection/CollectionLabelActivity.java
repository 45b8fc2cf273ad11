/*
 * Lets the user edit a collection's labels, capped at 3, and sends them back under "KEY_LABELS"
 * with RESULT_OK. The starting list comes from the "labels" extra. The result is set both on back
 * press and when a swipe-back gesture passes the layout's scroll threshold, so each way of leaving
 * carries the current labels.
 */
package com.sybevik.jianshu.collection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.collection.adapter.LabelAdapter;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.view.swpieback.SwipeBackLayout;
import com.obrovan.haruki.R;

import java.util.ArrayList;

public class CollectionLabelActivity extends BaseActivity2 {
    private ListView labelList;
    private LabelAdapter labelAdapter;
    private AddLabelDialog addLabelDialog;

    public static void start(Activity activity, ArrayList<String> labels, int requestCode) {
        Intent i = new Intent(activity, CollectionLabelActivity.class);
        i.putStringArrayListExtra("labels", labels);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_collection_label);
        initViews();
    }

    @Override
    public void onBackPressed() {
        // Sets the result before super finishes the activity. Setting it afterwards would not
        // reach the caller.
        returnLabels();
        super.onBackPressed();
    }

    private void initViews() {
        View addLabelView = findViewById(R.id.add_label);
        addLabelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddLabelDialog dialog = getAddLabelDialog();
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });

        labelList = (ListView) findViewById(R.id.label_list);
        labelAdapter = new LabelAdapter(this);
        labelList.setAdapter(labelAdapter);

        ArrayList<String> labels = getIntent().getStringArrayListExtra("labels");
        labelAdapter.setLabels(labels);

        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onEdgeTouch(int edgeFlag) {

            }

            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
                // 滑动返回超过阈值时, 先把标签结果设置好
                if (state == 2) {
                    // A swipe that ends below the threshold sets no result here.
                    if (scrollPercent >= getSwipeBackLayout().getScrollThreshold()) {
                        returnLabels();
                    }
                }
            }

            @Override
            public void onScrollOverThreshold() {

            }
        });
    }

    private void returnLabels() {
        Intent data = new Intent();
        data.putStringArrayListExtra("KEY_LABELS", labelAdapter.getLabels());
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * Creates the dialog and its listener once, then reuses the same dialog for each later tap.
     */
    private AddLabelDialog getAddLabelDialog() {
        if (addLabelDialog == null) {
            addLabelDialog = new AddLabelDialog(this);
            addLabelDialog.setOnLabelAddListener(new AddLabelDialog.OnLabelAddListener() {
                @Override
                public void onLabelAdd(String label) {
                    // The cap is 3: with 2 labels a third is added, and with 3 a fourth is refused
                    // with a toast. The dialog closes in both cases.
                    if (labelAdapter.getCount() < 3) {
                        labelAdapter.addLabel(label);
                    } else {
                        ToastUtil.show(CollectionLabelActivity.this, R.string.u_can_add_max_3_labels, Toast.LENGTH_LONG);
                    }
                    addLabelDialog.dismiss();
                }
            });
        }
        return addLabelDialog;
    }
}
