/*
 * Shows the list of submission requests. onCreate sets the title, clears a fragment restored after
 * recreation, then pairs a new SubmissionRequestFragment with a SubmissionRequestPresenter and
 * adds it. finish reports a result code to the screen that started it.
 */
package com.sybevik.jianshu.ui.messages.submission;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.NotificationIds;
import com.sybevik.jianshu.ui.messages.submission.presenter.SubmissionRequestPresenter;
import com.sybevik.jianshu.ui.messages.submission.fragment.SubmissionRequestFragment;
import com.obrovan.haruki.R;

public class SubmissionRequestActivity extends BaseJianShuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(getString(R.string.tou_gao_qing_qiu));
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_common);
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(com.sybevik.jianshu.R.id.container);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
        SubmissionRequestFragment fragment = SubmissionRequestFragment.newInstance();
        // The presenter is created before the fragment is added, and the activity does not keep
        // it.
        new SubmissionRequestPresenter(fragment);
        addFragment(com.sybevik.jianshu.R.id.container, fragment, "SubmissionRequestListFragment");
    }

    @Override
    public void finish() {
        // Finishing always sets the result code from NotificationIds.firstIds[1], which a caller
        // that started this activity for a result receives.
        setResult(NotificationIds.firstIds[1]);
        super.finish();
    }

}
