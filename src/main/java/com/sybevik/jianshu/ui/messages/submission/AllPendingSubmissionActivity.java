/*
 * Hosts a single list screen of submissions. start launches it with no extras. onCreate sets the
 * title, clears any fragment restored into the container, builds a SubmissionDetailFragment
 * through createHistorySpan, pairs it with a SubmissionDetailPresenter and adds it under a fixed
 * tag.
 */
package com.sybevik.jianshu.ui.messages.submission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.ui.messages.submission.presenter.SubmissionDetailPresenter;
import com.sybevik.jianshu.ui.messages.submission.fragment.SubmissionDetailFragment;
import com.obrovan.haruki.R;

public class AllPendingSubmissionActivity extends BaseJianShuActivity{

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, AllPendingSubmissionActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.all_pending_submission);
        super.onCreate(savedInstanceState);

        setContentViewWithTitlebar(R.layout.activity_common);
        // After recreation the fragment manager restores the old fragment into the container, so
        // it is removed first to leave only the new one there.
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(com.sybevik.jianshu.R.id.container);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
        SubmissionDetailFragment submissionDetailFragment = SubmissionDetailFragment.createHistorySpan();
        // The presenter is created with the new fragment before that fragment is added, and this
        // activity keeps no reference to it.
        new SubmissionDetailPresenter(submissionDetailFragment, 0L, 4);
        addFragment(com.sybevik.jianshu.R.id.container, submissionDetailFragment, "SubmissionDetailFragment");
    }

}
