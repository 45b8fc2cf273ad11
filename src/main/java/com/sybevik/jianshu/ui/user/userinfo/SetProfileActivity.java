/*
 * Edits the signed-in user's intro text. start opens the screen for a result and passes the
 * current intro, which onCreate stores before setupView fills the editor. Pressing the keyboard's
 * Done action or the titlebar confirm item sends the text to updateUserAccount while a progress
 * dialog shows. On success the session user's intro is replaced by the server's value, the screen
 * returns RESULT_OK with the typed text under "profile", shows a toast and posts an EmptyEventH.
 * Back returns RESULT_CANCELED.
 */
package com.sybevik.jianshu.ui.user.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.fragment.TitlebarFragment;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.obrovan.jshulib.rxbus.events.EmptyEventH;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.event.EventBus;
import jianshu.foundation.util.KeyboardUtil;

public class SetProfileActivity extends BaseJianShuActivity {
  private EditText profileEditText;

  /**
   * May be null; it is put into the editor only when non-empty.
   */
  private String oldProfile;

  private TextView confirmTv;

  /**
   * The text is sent as typed, with no local checks, so an empty string clears the intro.
   */
  private void submitProfile(String newProfile) {
    hideKeyboard();
    final CancelableProgressDialog progressDialog = new CancelableProgressDialog(this, false);
    progressDialog.show();
    ApiManager.getInstance()
        .updateUserAccount(String.valueOf(UserSessionManager.getInstance().getCurrentUserId()),
            newProfile, new DefaultHttpCallback<UserRB>() {
              // onSuccess finishes the activity, so the dialog is dismissed only while the
              // activity is not yet destroyed.
              @Override public void onCompleted() {
                if (!ActivityUtils.isDestroyed(SetProfileActivity.this)) {
                  progressDialog.dismiss();
                }
              }

              @Override public void onSuccess(UserRB data) {
                UserRB currUser = UserSessionManager.getInstance().getCurrentUser();
                // The session copy takes the intro from the server response, while the returned
                // result carries the editor's text, so the two can differ if the server changes
                // it.
                currUser.intro = data.intro;
                UserSessionManager.getInstance().refreshUser(currUser);

                setActivityResultAndFinish();
                SafeToast.showResId(SetProfileActivity.this, R.string.set_success);

                EventBus.getInstance().post(new EmptyEventH());
              }
            });
  }

  private void setActivityResultAndFinish() {
    Intent data = new Intent();
    // Read at finish time, so it holds the editor's current contents.
    data.putExtra("profile", profileEditText.getText().toString());
    setResult(Activity.RESULT_OK, data);
    finish();
  }

  private void hideKeyboard() {
    KeyboardUtil.hideKeyboard(this);
  }

  /**
   * Back reports RESULT_CANCELED and hides the keyboard, even when the text was edited.
   */
  @Override public void onBackPressed() {
    super.onBackPressed();
    setActivityResultAndCancel();
  }

  private void setActivityResultAndCancel() {
    setResult(Activity.RESULT_CANCELED);
    hideKeyboard();
    finish();
  }

  private void setupView() {
    profileEditText = findViewById(com.obrovan.haruki.R.id.edit_user_profile);
    // When prefilled, the cursor goes to the end of the old intro so typing continues it.
    profileEditText.requestFocus();
    if (!TextUtils.isEmpty(oldProfile)) {
      profileEditText.setText(oldProfile);
      profileEditText.setSelection(profileEditText.getText().length());
    }
    profileEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          submitProfile(profileEditText.getText().toString());
        }
        // Returning false leaves the editor's default handling of the action in place.
        return false;
      }
    });
    // The confirm item is added only when a titlebar fragment is present; without it, Done is the
    // only way to submit.
    if (titlebarFragment != null) {
      confirmTv = titlebarFragment.addTextMenuItemWithText(getString(R.string.que_ding), 0);
      confirmTv.setOnClickListener(new View.OnClickListener() {
        @Override @SensorsDataInstrumented public void onClick(View v) {
          submitProfile(profileEditText.getText().toString());
          SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
      });
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must be read before setupView, which uses it to fill the editor.
    oldProfile = getIntent().getStringExtra("KEY_DATA");
    setContentViewWithTitlebar(com.obrovan.haruki.R.layout.activity_set_profile);
    setupView();
  }

  public static void start(Activity activity, String profile) {
    Intent starter = new Intent(activity, SetProfileActivity.class);
    starter.putExtra("KEY_DATA", profile);
    // Request code 1 identifies this result to the calling activity.
    activity.startActivityForResult(starter, 1);
  }
}
