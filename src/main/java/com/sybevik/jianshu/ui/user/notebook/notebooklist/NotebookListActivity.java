/*
 * Hosts one user's notebook list. It reads the user id from the "_id" extra, checks whether that
 * id matches the signed-in account, and passes both to a NotebookListFragment in the layout's
 * replace container. The activity then forwards outside events to that fragment. A new intent
 * removes a notebook by id. Results for request code 3007 reload the list, and results for 2007
 * update the row last opened. On the owner's own list, a title-bar menu opens the fragment's
 * reorder screen.
 */
package com.sybevik.jianshu.ui.user.notebook.notebooklist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.base.BaseActivity3;
import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.common.util.ClickUtil;
import com.sybevik.jianshu.core.account.AccountManager;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.user.notebook.notebooklist.fragment.NotebookListFragment;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.obrovan.haruki.R;

import java.io.Serializable;

import jianshu.foundation.util.Logger;

public class NotebookListActivity extends BaseActivity3 {

    /**
     * Signed-in account, read once in onCreate. It is compared with userId to decide ownership.
     */
    private UserRB user;
    private String userId;
    private NotebookListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.layout_fragment_replace);
        // Must run before isOwnProfile below, because ownership depends on both userId and the
        // current user.
        readUserId();
        user = AccountManager.getInstance().getCurrentUser();
        fragment = new NotebookListFragment();
        Bundle bundle = new Bundle();
        // The fragment reads these two keys in onAttach, so they must be in the Bundle before the
        // transaction commits.
        bundle.putBoolean("boo", isOwnProfile());
        bundle.putString("key_data", String.valueOf(userId));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_replace,
                fragment, NotebookListFragment.class.getSimpleName()).commit();
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("MSG", "NotebookListActivity onNewIntent");
        if (intent != null) {
            // A missing extra yields 0, so in that case only a notebook whose id is 0 would be
            // removed.
            Long notebookId = intent.getLongExtra("notebookId", 0L);
            removeNotebook(notebookId);

        }
    }

    private void removeNotebook(long notebookId) {
        if (fragment != null) {
            fragment.removeNotebook(notebookId);
        }
    }

    @Override
    protected void initView() {
        // Only the owner gets the reorder menu. On another user's list the title bar is left
        // unchanged.
        if (titlebarFragment != null && isOwnProfile()) {
            TextView menuCreateNoteBook = titlebarFragment.addTextMenu("排序", R.id.menu_reorder_notebook_list);
            menuCreateNoteBook.setTextColor(getResources().getColor(R.color.green_common));
            menuCreateNoteBook.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuCreateNoteBook.getLayoutParams();
            lp.rightMargin = AssetUtil.dpToPx(10f);
            menuCreateNoteBook.setLayoutParams(lp);
            titlebarFragment.setMenuVisibility(false);
            titlebarFragment.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {
                @Override
                public boolean onClick(View view) {
                    return false;
                }

                @Override
                public void onMenuClick(View view, int menuID) {
                    switch (menuID) {
                        case R.id.menu_reorder_notebook_list:
                            // Taps that ClickUtil.isFastClick reports as too quick are dropped, so
                            // the reorder screen is not opened twice.
                            if (!ClickUtil.isFastClick()) {
                                fragment.openReorder();
                            }
                            break;
                    }
                }
            });
        }
    }

    private boolean isOwnProfile() {
        // Compares as strings. For user.id 42, the id extra must be exactly "42". A null account
        // or an empty id counts as not own.
        return user != null && !TextUtils.isEmpty(userId) && userId.equals("" + user.id);
    }

    private void readUserId() {
        // The activity finishes when this extra is absent. The start method below puts it.
        userId = getIntent().getStringExtra("_id");
        if (userId == null) {
            finish();
        }
    }

    public static void start(Activity act, String user_id) {
        Intent intent = new Intent(act, NotebookListActivity.class);
        intent.putExtra("_id", user_id);
        act.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3007 makes the fragment request page 1 again. 2007 hands the returned serialized
        // notebook to the fragment, which applies it to the row last opened.
        if (resultCode == RESULT_OK && requestCode == 3007) {
            if (fragment != null) {
                fragment.initJoinPoints();
            }
        } else if (resultCode == RESULT_OK && requestCode == 2007) {
            if (data != null) {
                Serializable obj = data.getSerializableExtra("key_data");
                if (obj != null && fragment != null && fragment instanceof NotebookListFragment) {
                    ((NotebookListFragment) fragment).updateNotebook(obj);
                }
            }
        }
    }
}
