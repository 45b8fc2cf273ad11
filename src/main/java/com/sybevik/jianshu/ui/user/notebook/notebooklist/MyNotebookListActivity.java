/*
 * Shows a user's notebook list by hosting MyNotebookListFragment under a titlebar. The user id
 * comes from the "KEY_ID" extra and is compared with the logged-in user to decide ownership. The
 * ownership flag and the id reach the fragment through its arguments. For the owner, a reorder
 * text menu in the titlebar calls into the fragment. New intents carrying "notebookId" and results
 * with request codes 3007 and 2007 are passed to the fragment, which removes, reloads or patches
 * entries in its list.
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

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.user.notebook.notebooklist.fragment.MyNotebookListFragment;
import com.sybevik.jianshu.ui.user.usertab.TabTitleHelper;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.obrovan.haruki.R;

import java.io.Serializable;

import jianshu.foundation.util.Logger;

public class MyNotebookListActivity extends BaseActivity {
    /**
     * Text id of the user whose notebooks are listed, read from "KEY_ID"; it is compared as text
     * with the logged-in user's id.
     */
    private String userId;
    private UserRB user;
    private MyNotebookListFragment fragment;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentViewWithTitlebar(R.layout.layout_fragment_replace);
        // Order matters here: userId must be read before the title and the fragment arguments are
        // built, and user must be set before isOwnNotebookList runs, both for the bundle and in
        // initView.
        initUserId();
        titlebarFragment.setTitle(getString(R.string.wen_ji) + TabTitleHelper.getTitleFromIntent(this, getIntent()));
        user = UserManager.getInstance().getUser();
        fragment = new MyNotebookListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_BOOLEAN", isOwnNotebookList());
        // String.valueOf turns a null id into the text "null" rather than passing null.
        bundle.putString("KEY_DATA", String.valueOf(userId));
        fragment.setArguments(bundle);
        // The fragment is tagged with its simple class name, and this activity also keeps its own
        // reference in the fragment field.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_replace, fragment, MyNotebookListFragment.class.getSimpleName()).commit();
        // initView runs after user is loaded, because the menu is added only when
        // isOwnNotebookList is true.
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("MSG", "MyNotebookListActivity onNewIntent");
        if (intent != null) {
            // A missing "notebookId" extra yields the default 0, which is then passed on as the id
            // to remove.
            Long notebookId = intent.getLongExtra("notebookId", 0);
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
        // Only the owner gets the reorder menu; other users see a plain titlebar.
        if (titlebarFragment != null && isOwnNotebookList()) {
            TextView menuCreateNoteBook = titlebarFragment.addTextMenu("排序", R.id.menu_reorder_notebook_list);
            menuCreateNoteBook.setTextColor(getResources().getColor(com.sybevik.jianshu.R.color.green_common));
            menuCreateNoteBook.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuCreateNoteBook.getLayoutParams();
            lp.rightMargin = ShortcutHelper.dp2px(10);
            menuCreateNoteBook.setLayoutParams(lp);
            titlebarFragment.setMenuVisibility(false);
            titlebarFragment.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {
                @Override
                public boolean onClick(View view) {
                    return false;
                }

                @Override
                public void onMenuClick(View view, int menuID) {
                    // The fast-click guard stops a double tap from opening the reorder page twice.
                    if (menuID == R.id.menu_reorder_notebook_list && !FastClickUtils.isFastDoubleClick()) {
                        fragment.openReorderPage();
                    }
                }
            });
        }
    }

    private boolean isOwnNotebookList() {
        // Both sides are compared as text: user.id 42 becomes "42", so a userId of "42" matches
        // and marks the list as the viewer's own.
        return user != null && !TextUtils.isEmpty(userId) && userId.equals("" + user.id);
    }


    private void initUserId() {
        userId = getIntent().getStringExtra("KEY_ID");
        if (userId == null) {
            // finish() only schedules the close, so onCreate still continues with a null userId.
            finish();
        }
    }

    /**
     * The notebook count is stored under "KEY_INDEX" next to the user id under "KEY_ID".
     */
    public static void start(Activity act, String user_id, int notebookCount) {
        Intent intent = new Intent(act, MyNotebookListActivity.class);
        intent.putExtra("KEY_ID", user_id);
        intent.putExtra("KEY_INDEX", notebookCount);
        act.startActivity(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3007 triggers a full reload. Code 2007 hands the returned Serializable under
        // "KEY_DATA" to the fragment, which updates the entry that was last clicked.
        if (resultCode == RESULT_OK && requestCode == 3007) {
            if (fragment != null) {
                fragment.refreshNotebooks();
            }

        } else if (resultCode == RESULT_OK && requestCode == 2007 && data != null) {
            Serializable serializableExtra = data.getSerializableExtra("KEY_DATA");
            if (serializableExtra != null) {
                if (fragment != null && fragment instanceof MyNotebookListFragment) {
                    fragment.updateNotebook(serializableExtra);
                }
            }
        }
    }

}
