/*
 * Shows a user's notebook list by hosting a NotebookListFragment for the user id passed under
 * "_id" in the launching Intent. onCreate reads that id and chooses one of two list URLs,
 * depending on whether the id matches the signed-in user's. It hands the chosen URL to the
 * fragment as an argument. Only when users view their own notebooks does the titlebar get a create
 * menu, which opens a dialog whose trimmed text is passed to the fragment's createNotebook. Later
 * Intents delivered to the running activity forward a notebook id to the fragment's openNotebook.
 */
package com.sybevik.jianshu.notebooklist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.notebooklist.fragment.NotebookListFragment;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.view.dialog.ConfirmDialog;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.obrovan.haruki.R;

public class NotebookListActivity extends BaseActivity2 {
    /**
     * Created in onCreate only when a user id was supplied, so every later use checks it for null.
     */
    private NotebookListFragment notebookListFragment;
    /**
     * Signed-in user from the application, read once in onCreate. Null means nobody is signed in,
     * so any list is treated as another user's.
     */
    private UserRB currentUser;
    private String userId;
    private EditText noteBookNameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.layout_fragment_replace);

        readUserIdFromIntent();
        // readUserIdFromIntent has already called finish() here, but finish does not stop this
        // method. Returning is what keeps the rest from running with a null id.
        if (userId == null) {
            return;
        }

        currentUser = JSMainApplication.getInstance().getCurrentUser();
        String datadroidUrl;
        // The numeric id is turned into text by concatenation, so an id of 42 matches only the
        // extra "42". Any mismatch, or no signed-in user, selects the other user's public notebook
        // URL.
        if (currentUser == null || !userId.equals(currentUser.id + "")) {
            // 显示某个用户的笔记本
            datadroidUrl = ApiUrls.BASE_URL + "/users/" + userId + "/notebooks?";
        } else {
            // 显示自己的笔记本
            datadroidUrl = ApiUrls.BASE_URL + "/write/notebooks?";
        }

        notebookListFragment = new NotebookListFragment();

        Bundle args = new Bundle();
        // The fragment gets the list URL only through this "key_data" argument, so the key must
        // match on both sides.
        args.putString("key_data", datadroidUrl);
        notebookListFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_replace, notebookListFragment, NotebookListFragment.class.getSimpleName()).commit();

        setupTitlebar();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.debug("MSG", "NotebookListActivity onNewIntent");
        if (intent != null) {
            // A missing "notebookId" extra yields the default 0, which is still passed on to the
            // fragment.
            Long notebookId = intent.getLongExtra("notebookId", 0);
            openNotebook(notebookId);
        }
    }

    private void openNotebook(long notebookId) {
        if (notebookListFragment != null) {
            notebookListFragment.openNotebook(notebookId);
        }
    }

    @Override
    protected void setupTitlebar() {
        if (titlebar != null) {
            // Same ownership test as in onCreate. userId is non-null here because onCreate returns
            // before this call when it is missing.
            if (currentUser != null && userId.equals(currentUser.id + "")) {
                TextView textView = titlebar.addTextMenu(getString(R.string.create_sth), R.id.menu_new_notebook);
                textView.setTextColor(getResources().getColor(R.color.green_common));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                layoutParams.rightMargin = KeyboardUtils.dp2px(this, 10.0F);
                textView.setLayoutParams(layoutParams);

                titlebar.setMenuVisibility(false);
                titlebar.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        // Returning false leaves plain title clicks unhandled; only menu clicks
                        // are acted on.
                        return false;
                    }

                    @Override
                    public void onMenuClick(View v, int menuId) {
                        if (menuId == R.id.menu_new_notebook) {
                            showCreateNotebookDialog();
                        }
                    }
                });
            }
        }
    }

    private void showCreateNotebookDialog() {
        ConfirmDialog.show(this, getString(R.string.new_note_book), R.layout.dialog_edit, getString(R.string.create), getString(R.string.qu_xiao),
                new ConfirmDialog.DialogViewCallback() {
                    @Override
                    public void onBindView(View dialogView) {
                        // Kept in a field because the positive-button and cancel callbacks below
                        // read the same input, so onBindView must run before either of them.
                        noteBookNameInput = (EditText) dialogView.findViewById(R.id.et_dialog);
                        noteBookNameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        noteBookNameInput.setHint(getString(R.string.note_book_name));
                        noteBookNameInput.setSelection(noteBookNameInput.getText().length());
                    }
                },
                new ConfirmDialog.DialogCallback() {
                    @Override
                    public void onDialogShown(final AlertDialog dialog) {
                        // The positive button's click listener is replaced once the dialog is
                        // shown, so this code decides what happens on create and when the dialog
                        // closes.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                KeyboardUtils.setSoftInputVisible(NotebookListActivity.this, v, false);
                                // A name that is empty after trimming creates nothing, yet the
                                // dialog is still dismissed. For example "  " is ignored, while "
                                // Diary " creates "Diary".
                                if (notebookListFragment != null && !TextUtils.isEmpty(noteBookNameInput.getText().toString().trim())) {
                                    notebookListFragment.createNotebook(noteBookNameInput.getText().toString().trim());
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                },
                new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        KeyboardUtils.setSoftInputVisible(NotebookListActivity.this, noteBookNameInput, false);
                    }
                });
    }

    private void readUserIdFromIntent() {
        // The caller must put the user id under "_id", as start does; without it the activity
        // closes.
        userId = getIntent().getStringExtra("_id");

        // 必须传入用户ID
        if (userId == null) {
            finish();
        }
    }

    /**
     * Opens the list for the given user id, which onCreate compares with the signed-in user's id
     * to decide what to show.
     */
    public static void start(Activity act, String userId) {
        Intent intent = new Intent(act, NotebookListActivity.class);
        intent.putExtra("_id", userId);
        act.startActivity(intent);
    }
}
