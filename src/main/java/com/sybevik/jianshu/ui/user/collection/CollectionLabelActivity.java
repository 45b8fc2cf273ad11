/*
 * Edits a collection's list of labels. The starting labels come from the "labels" extra, new ones
 * are entered through a lazily created dialog, and the list is returned under "KEY_LABELS" when
 * the screen is left. Both back press and slideOut set the result before the base class closes the
 * screen, so the caller gets the labels either way. The three-label limit is checked only for
 * labels added through the dialog.
 */
package com.sybevik.jianshu.ui.user.collection;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.collection.adapters.LabelListAdapter;
import com.sybevik.jianshu.ui.user.collection.widget.AddLabelDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class CollectionLabelActivity extends BaseJianShuActivity {

    private LabelListAdapter labelAdapter;
    private ListView labelList;

    private AddLabelDialog addLabelDialog;
    /**
     * The dialog and its listener are created once and reused for every later tap.
     */
    private AddLabelDialog getAddLabelDialog() {
        if (addLabelDialog == null) {
            addLabelDialog = new AddLabelDialog(this);
            addLabelDialog.setListener(new AddLabelDialog.OnLabelAddListener() {
                @Override
                public void onLabelAdded(String label) {
                    // For example, with three labels present a fourth shows u_can_add_max_3_labels
                    // and is not added; the dialog closes in both cases. Starting labels from the
                    // Intent are not counted against this limit when they are loaded.
                    if (labelAdapter.getCount() < 3) {
                        labelAdapter.addLabel(label);
                    } else  {
                        SafeToast.showResId(CollectionLabelActivity.this, R.string.u_can_add_max_3_labels);
                    }

                    addLabelDialog.dismiss();
                }
            });
        }
        return addLabelDialog;
    }

    private void initViews() {
        findViewById(R.id.add_label).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                Dialog dialog = getAddLabelDialog();
                // Checking isShowing stops a second tap from showing the same dialog again.
                if (!dialog.isShowing()) {
                   dialog.show();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        labelList = (ListView) findViewById(R.id.label_list);
        labelAdapter = new LabelListAdapter(this);
        labelList.setAdapter(labelAdapter);

        // The extra is read under "labels", the key that start uses.
        ArrayList<String> defaultLabels = getIntent().getStringArrayListExtra("labels");
        labelAdapter.addLabels(defaultLabels);
    }

    /**
     * The result is always RESULT_OK, even when nothing changed, and uses "KEY_LABELS", not the
     * input key "labels".
     */
    private void returnLabels() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("KEY_LABELS", labelAdapter.getLabels());
        setResult(RESULT_OK, intent);
    }

    public static void start(Activity activity,ArrayList<String> mLabels ,int reqCode) {
        Intent intent = new Intent(activity, CollectionLabelActivity.class);
        intent.putStringArrayListExtra("labels",mLabels);
        activity.startActivityForResult(intent,reqCode);
    }

    @Override
    public void onBackPressed() {
        returnLabels();
        super.onBackPressed();
    }

    @Override
    public void slideOut() {
        // Same as onBackPressed: the result must be set before super closes the screen, or the
        // caller would not get the labels.
        returnLabels();
        super.slideOut();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentViewWithTitlebar(R.layout.activity_collection_label);
        initViews();
    }

}
