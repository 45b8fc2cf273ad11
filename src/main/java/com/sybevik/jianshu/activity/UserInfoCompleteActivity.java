/*
 * Asks a user to finish their profile by choosing a nickname and, optionally, a cropped avatar,
 * both saved through UserInfoManager. The avatar flow runs through onActivityResult: results with
 * codes 2002 and 2003 start a 500 by 500 crop, and code 2004 reads the crop, keeps the bitmap in
 * avatarBitmap and uploads its file. showUploading, onAvatarDone, showProgress and onSaveDone
 * drive the progress dialog and show or recycle avatarBitmap. A successful nickname save opens
 * SpecialRecommendActivity and closes this screen.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.manager.UserInfoManager;
import com.sybevik.jianshu.ui.specialrecommend.SpecialRecommendActivity;
import com.sybevik.jianshu.util.ImageCropHelper;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.StringUtils;
import com.sybevik.jianshu.util.ImageLoader;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.obrovan.haruki.R;

import java.io.File;

public class UserInfoCompleteActivity extends BaseActivity {

    private UserInfoManager userInfoManager;

    private EditText usernameInput;
    private RoundedImageView avatarView;
    private MyProgressDialog progressDialog;
    /**
     * Holds the cropped image from crop to upload result, so onAvatarDone can display it on
     * success or recycle it on failure.
     */
    private Bitmap avatarBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_userinfo_complete);
        userInfoManager = new UserInfoManager(this);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        progressDialog = new MyProgressDialog(this, false);
        avatarView = (RoundedImageView) findViewById(R.id.img_avatar);
        usernameInput = (EditText) findViewById(R.id.edit_username);
        usernameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil.debug(this, "onEditorAction : " + event);
                // The keyboard's done or go key submits just like the complete button.
                if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    hideKeyboard();
                    onClick_Complete(usernameInput);
                    return true;
                }
                return false;
            }
        });

        UserRB user = userInfoManager.getUser();
        // The avatar is requested at six times the dp_10 dimension in pixels; if dp_10 resolves to
        // 20px, that is 120 by 120.
        int wh = (int) (6f * getResources().getDimension(R.dimen.dp_10));
        ImageLoader.loadImage(this, avatarView, user.getAvatar(wh, wh));

    }

    public void showProgress() {
        progressDialog.show();
    }

    public void onSaveDone(boolean isSuccess, UserRB user) {
        progressDialog.dismiss();
        // The screen stays open after a failed save so the user can try again.
        if(isSuccess) {
            SpecialRecommendActivity.start(this);
            finish();
        }
    }

    public void showUploading() {
        progressDialog.show();
        // The avatar is disabled during upload so a second pick can't start while the first is in
        // progress.
        avatarView.setEnabled(false);
    }

    public void onAvatarDone(boolean isSuccess, UserRB user) {
        progressDialog.dismiss();
        avatarView.setEnabled(true);

        if (isSuccess) {
            avatarView.setImageBitmap(avatarBitmap);
            ToastUtil.show(this, R.string.set_success, 1);
        } else {
            // On failure the bitmap is released instead of shown, and the view keeps its previous
            // image.
            avatarBitmap.recycle();
        }
    }


    public void onCLick_Change_Avatar(View ui) {
        ImageCropHelper.showAvatarPicker(this);
    }

    public void onClick_Complete(View button) {
        String nickname = usernameInput.getText().toString();
        // An empty nickname shows a toast and sends nothing.
        if (StringUtils.isEmpty(nickname)) {
            ToastUtil.show(this, R.string.ni_cheng_kong, -1);
            return;
        }
        userInfoManager.updateNickname(nickname);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2002:
                    ImageCropHelper.startCrop(this, 500, 500);
                    break;
                case 2003:
                    ImageCropHelper.startCropWithData(this, data, 500, 500);
                    break;
                case 2004:
                    ImageCropHelper.getCropResult(new ImageCropHelper.CropResultListener() {
                        @Override
                        public void onCropped(Bitmap bitmap, File bitmapFile) {
                            // The crop result is delivered through a callback, so it is ignored if
                            // the activity has already been destroyed.
                            if(!isDestroyed()) {
                                avatarBitmap = bitmap;
                                // A null bitmap means the crop failed, and no upload is attempted.
                                if (avatarBitmap == null) {
                                    ToastUtil.show(UserInfoCompleteActivity.this, R.string.img_crop_wrong, 1000);
                                } else {
                                    userInfoManager.uploadAvatar(bitmapFile);
                                }
                            }
                        }
                    });
                    break;
            }
        }
    }

    public static void start(Activity act) {
        Intent intent = new Intent(act, UserInfoCompleteActivity.class);
        act.startActivity(intent);
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        // Without a focused view there is no window token to close the keyboard with, so nothing
        // is done.
        if (focused != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    // back only hides the keyboard and does not leave the screen
    @Override
    public void onBackPressed() {
        hideKeyboard();
    }
}
