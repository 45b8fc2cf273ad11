/*
 * Shows the notebooks of the user whose id arrives as "KEY_ID", hosting a
 * UserNotebookListFragment. onCreate reads the id, sets the title and checks it against the
 * logged-in user before creating the fragment. Later events are passed on to that fragment. A
 * result for request 3007 (the reorder screen) reloads the data. A result for 2007 with "KEY_DATA"
 * updates one notebook. A new intent carrying "notebookId" removes that notebook.
 */
package com.sybevik.jianshu.ui.user.notebook.notebooklist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.notebook.notebooklist.fragment.UserNotebookListFragment;
import com.sybevik.jianshu.ui.user.usertab.TabTitleHelper;

import java.io.Serializable;

import jianshu.foundation.util.LogUtil;

public class UserNotebookListActivity extends BaseJianShuActivity {
    private String userId;

    private UserRB currentUser;

    private UserNotebookListFragment notebookFragment;

    /**
     * Despite its name, this removes the notebook with the given id from the fragment's list. It
     * does nothing while no fragment exists.
     */
    private void updateNotebookId(long notebookId) {
        if (notebookFragment != null) {
            notebookFragment.removeNotebook(notebookId);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 3007 comes from ReorderNotebookListActivity. Its returned list is ignored, and
        // the fragment fetches the data again.
        if(resultCode == Activity.RESULT_OK && requestCode == 3007) {
            if(notebookFragment != null) {
                notebookFragment.requestData();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 2007 && data != null) {
            // The extra is passed through to the fragment unchanged, and only when it is present.
            Serializable extra = data.getSerializableExtra("KEY_DATA");
            if (extra != null && notebookFragment != null && notebookFragment instanceof UserNotebookListFragment) {
                notebookFragment.updateNotebook(extra);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithTitlebar(R.layout.layout_fragment_replace);

        getDataFromIntent();

        titlebarFragment.setTitle(getString(R.string.wen_ji) + TabTitleHelper.getTitleFromIntent(this, getIntent()));

        currentUser = UserSessionManager.getInstance().getCurrentUser();

        notebookFragment = UserNotebookListFragment.newInstance(isSameUser(), String.valueOf(userId));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_replace, notebookFragment, UserNotebookListFragment.class.getSimpleName()).commit();

        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.logInfo("MSG", "UserNotebookListActivity onNewIntent");
        if (intent != null) {
            // 通知其中的某个笔记本更新
            long notebookId = intent.getLongExtra("notebookId", 0L);
            updateNotebookId(Long.valueOf(notebookId));
        }
    }

    @Override
    protected void initView() {

    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("KEY_ID");
        if (userId == null) {
            // finish() only schedules the close. onCreate still goes on to build the title and the
            // fragment.
            finish();
        }
    }

    /**
     * 判断是否为当前登录用户
     */
    private boolean isSameUser() {
        // This is true only when someone is logged in, userId is non-empty, and userId equals the
        // logged-in id as text; for example, id 42 matches "42".
        return !(currentUser == null || TextUtils.isEmpty(userId)) && userId.equals(currentUser.id + "");
    }

    public static void start(Activity activity, String userId, int tabIndex) {
        Intent intent = new Intent(activity, UserNotebookListActivity.class);
        // onCreate reads "KEY_ID" back. A launch without it closes the screen.
        intent.putExtra("KEY_ID", userId);
        intent.putExtra("KEY_INDEX", tabIndex);
        activity.startActivity(intent);
    }
}
