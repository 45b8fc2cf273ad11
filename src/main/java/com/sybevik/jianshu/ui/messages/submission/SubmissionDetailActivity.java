/*
 * Shows the pending submissions of one collection. start packs the collection id, title and
 * pending count into extras, and onCreate reads them back, falling back to the intent's data URI
 * when no positive id came in. It then sets the title and adds a SubmissionPagerFragment built
 * from the id and count. A recreated activity first drops the restored fragment so the container
 * holds only the new one.
 */
package com.sybevik.jianshu.ui.messages.submission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.ui.messages.submission.fragment.SubmissionPagerFragment;
import com.obrovan.haruki.R;

import jianshu.foundation.util.LogUtil;

public class SubmissionDetailActivity extends BaseJianShuActivity {

    public static void start(Context context, long collectionId, String collectionTitle, int pendingSubmissionCount) {
        Intent intent = new Intent(context, SubmissionDetailActivity.class);
        intent.putExtra("KEY_ID", collectionId);
        intent.putExtra("KEY_TITLE", collectionTitle);
        intent.putExtra("KEY_COUNT", pendingSubmissionCount);
        context.startActivity(intent);

    }

    @Override
    protected boolean isAutoSwitchTheme() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These defaults remain whenever an extra is missing or the parsing below throws before
        // replacing them.
        long collectionId = 0;
        int pendingSubmissionCount = 0;
        String collectionTitle = null;

        try {
            collectionId = getIntent().getLongExtra("KEY_ID", 0);
            collectionTitle = getIntent().getStringExtra("KEY_TITLE");
            pendingSubmissionCount = getIntent().getIntExtra("KEY_COUNT", 0);

            // Opened through a link: the collection id is the last path segment
            if (collectionId <= 0) {
                Uri uri = getIntent().getData();

                if (uri != null) {
                    // A link ending in /123?collection_title=Foo yields id 123, title Foo and
                    // count 1. A missing or non-numeric last segment throws a
                    // NumberFormatException, which is caught below, and the id keeps its earlier
                    // value.
                    collectionId = Long.valueOf(uri.getLastPathSegment());
                    collectionTitle = uri.getQueryParameter("collection_title");
                    pendingSubmissionCount = 1;

                    if (LogUtil.isEnabled()) {
                        LogUtil.logFor(SubmissionDetailActivity.this, "collectionId:" + collectionId + ", collectionTitle:" + collectionTitle);
                    }
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }

        // A null title and an empty title both end up as an empty title.
        if (TextUtils.isEmpty(collectionTitle)) {
            setTitle("");
        } else {
            setTitle(collectionTitle);
        }
        super.onCreate(savedInstanceState);

        setContentViewWithTitlebar(R.layout.activity_common);
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(com.sybevik.jianshu.R.id.container);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
        addFragment(com.sybevik.jianshu.R.id.container, SubmissionPagerFragment.newInstance(collectionId, pendingSubmissionCount), "CollectionPagerFragment");
    }
}
