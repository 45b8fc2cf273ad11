/*
 * Edits the current user's intro, prefilled from the application's current user. Saving happens on
 * the keyboard's done action or on the title bar's confirm item. After a successful API call, the
 * returned intro is copied into the user, the user is saved through UserDao, and the activity
 * finishes with RESULT_OK carrying the typed text under "profile". Back ends with RESULT_CANCELED
 * instead.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.db.dao.UserDao;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.obrovan.haruki.R;

public class SetProfileActivity extends BaseActivity2 {

    private EditText profileInput;
    private TextView saveMenuItem;
    /**
     * Taken from the application at creation. Its intro field is overwritten after a successful
     * save.
     */
    private UserRB currentUser;
    int flag = 0;

    public static void start(Activity act) {
        Intent intent = new Intent(act, SetProfileActivity.class);
        act.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the views are built, because initViews reads its intro and the save uses its
        // id.
        this.currentUser = JSMainApplication.getInstance().getCurrentUser();

        setTitlebarContentView(R.layout.activity_set_profile);

        initViews();
    }

    private void initViews() {
        this.profileInput = (EditText) findViewById(R.id.edit_user_profile);

        if (!TextUtils.isEmpty(currentUser.intro)) {
            this.profileInput.setText(currentUser.intro);
            // Puts the cursor after the prefilled text.
            this.profileInput.setSelection(this.profileInput.getText().length());
        }
        this.profileInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveProfile(profileInput.getText().toString());
                }
                // Always false, so the done action is not consumed even after a save starts.
                return handled;
            }
        });

        // The confirm item is added only when a title bar exists. Without one, the done key is the
        // only way to save.
        if (this.topTitleBar != null) {
            saveMenuItem = this.topTitleBar.addTextMenu(getString(R.string.que_ding), Menu.NONE);
            saveMenuItem
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveProfile(profileInput.getText().toString());
                        }
                    });
        }
    }

    private void finishWithProfile() {
        Intent data = new Intent();
        // The result carries the field's text as typed, not the intro returned by the server.
        data.putExtra("profile", this.profileInput.getText().toString());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void cancelAndExit() {
        this.setResult(RESULT_CANCELED);
        hideKeyboard();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelAndExit();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        if (focused != null) {
            imm.hideSoftInputFromWindow(focused
                    .getWindowToken(), 0);
        }
    }

    private void saveProfile(String profile) {
        hideKeyboard();

        // A new dialog is shown for each save. onFinish dismisses it after either success or
        // error.
        final MyProgressDialog dialog = new MyProgressDialog(this, false);
        dialog.show();

        ApiClient.getInstance().updateIntro(String.valueOf(currentUser.id), profile, new ApiCallback<UserRB>() {

            @Override
            public void onSuccess(UserRB model) {
                // Only the intro is copied from the response before the whole current user is
                // persisted.
                currentUser.intro = model.intro;
                UserDao.saveUser(currentUser, true);
                // Finishes first and shows the toast afterwards, using this activity as the toast
                // context.
                finishWithProfile();
                ToastUtil.show(SetProfileActivity.this, R.string.set_success, Toast.LENGTH_SHORT);
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }
}
