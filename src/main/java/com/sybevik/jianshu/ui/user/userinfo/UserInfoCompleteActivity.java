/*
 * Lets the user set a nickname and an avatar before moving on. The activity works with a
 * UserInfoPresenter: it hands the presenter the nickname or an avatar file, and its public show
 * and on methods toggle one shared LoadingDialog around that work. Choosing an avatar first asks
 * for the camera permission and then opens the picker. Picked or captured photos are cropped to
 * 500 by 500, and the image that AvatarPickerHelper returns is uploaded. A successful save opens
 * SpecialRecommendActivity and closes this screen.
 */
package com.sybevik.jianshu.ui.user.userinfo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.permission.PermissionCallback;
import com.sybevik.jianshu.common.permission.PermissionHelper;
import com.sybevik.jianshu.common.util.ImagePicker;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.editor.widget.imagepicker.AvatarPickerHelper;
import com.sybevik.jianshu.ui.specialrecommend.SpecialRecommendActivity;
import com.sybevik.jianshu.ui.user.userinfo.presenter.UserInfoPresenter;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;

import java.io.File;
import java.util.List;

import jianshu.foundation.util.KeyboardHelper;
import jianshu.foundation.util.Logger;

import org.jetbrains.annotations.Nullable;

public class UserInfoCompleteActivity extends BaseActivity {

    private UserInfoPresenter presenter;
    private PermissionHelper permissionHelper;

    public static void start(Activity from) {
        Intent intent = new Intent(from, UserInfoCompleteActivity.class);
        from.startActivity(intent);
    }

    private RoundedImageView avatarView;
    private EditText usernameInput;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_userinfo_complete);
        // The presenter must exist before initView, which asks it for the current user in order to
        // show the avatar.
        presenter = new UserInfoPresenter(this);
        initView();
        permissionHelper = new PermissionHelper(this);
    }

    @Override
    protected void initView() {
        loadingDialog = new LoadingDialog(this,false);
        avatarView = (RoundedImageView) findViewById(R.id.img_avatar);
        usernameInput = (EditText) findViewById(R.id.edit_username);
        usernameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.debug(this, "onEditorAction : " + event);
                // The DONE and GO keyboard actions submit the nickname as if the complete button
                // were tapped. Returning true consumes the action, and any other action falls
                // through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    hideKeyboard();
                    onClick_Complete(usernameInput);
                    return true;
                }
                return false;
            }
        });

        UserRB userRB = presenter.getUser();
        if (userRB != null) {
            // The avatar size in pixels is six times the dp_10 dimension. For example, if dp_10
            // resolves to 30 px, a 180 by 180 avatar is requested.
            int avatarSize = (int) (getResources().getDimension(com.sybevik.jianshu.R.dimen.dp_10) * 6);
            ImageLoader.load((Context) this, (ImageView) avatarView, userRB.getAvatar(avatarSize, avatarSize));
        }
    }

    public void showLoading() {
        loadingDialog.show();
    }

    public void onInfoSaved(boolean success, UserRB userRB) {
        loadingDialog.dismiss();
        // On failure the dialog closes and the user stays on this screen to try again.
        if (success) {
            SpecialRecommendActivity.start(this);
            finish();
        }
    }

    public void showSavingState() {
        loadingDialog.show();
        // The avatar view is disabled during an upload. onAvatarUploaded re-enables it whether or
        // not the upload succeeded.
        avatarView.setEnabled(false);
    }

    public void onAvatarUploaded(boolean success, UserRB userRB) {
        loadingDialog.dismiss();
        avatarView.setEnabled(true);
        if (success) {
            ImageLoader.load((Context) this, (ImageView) avatarView, userRB.avatar);
            ToastUtils.showToast(this, R.string.set_success, 1);
        }
    }

    private void requestCameraPermission() {
        permissionHelper.requestPermission(Manifest.permission.CAMERA, new PermissionCallback() {
            @Override
            public void onRetry() {
                // A retry issues the same permission request again.
                requestCameraPermission();
            }

            @Override
            public void onGranted() {
                AvatarPickerHelper.INSTANCE.showPicker(UserInfoCompleteActivity.this);
                Analytics.trackPermissionGranted(UserInfoCompleteActivity.this, Manifest.permission.CAMERA);
            }

            @Override
            public void onDenied(Activity activity, List<String> definedPermissions, List<String> explainPermissions) {
                super.onDenied(activity, definedPermissions, explainPermissions);
                // The denial is reported only when both lists are non-null and at least one of
                // them contains the camera permission.
                if (definedPermissions != null && explainPermissions != null && (definedPermissions.contains(
                        Manifest.permission.CAMERA) || explainPermissions.contains(Manifest.permission.CAMERA))) {
                    Analytics.trackPermissionDenied(UserInfoCompleteActivity.this, Manifest.permission.CAMERA);
                }
            }
        });
    }

    public void onCLick_Change_Avatar(View v) {
        requestCameraPermission();
    }

    /**
     * Also called from the keyboard DONE/GO action set up in initView.
     */
    public void onClick_Complete(View v) {
        String nickname = usernameInput.getText().toString();
        // An empty nickname shows a toast and sends nothing to the presenter.
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.showToast(this, R.string.ni_cheng_kong, -1);
            return;
        }
        presenter.updateNickname(nickname);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Successful results are routed by request code: 1441 repeats the camera permission
        // request, 2002 crops the camera photo, and 2003 crops the photo picked from data, both
        // crops at 500 by 500.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1441:
                    requestCameraPermission();
                    break;
                case 2002:
                    ImagePicker.cropCameraPhoto(this, 500, 500);
                    break;
                case 2003:
                    ImagePicker.cropPickedPhoto(this, data, 500, 500);
                    break;
            }
        }

        // Every result is also handed to AvatarPickerHelper, whatever its code. When the helper
        // reports a selected image, the file at the URI's path is uploaded as the new avatar.
        AvatarPickerHelper.INSTANCE.onActivityResult(requestCode, resultCode, data, new AvatarPickerHelper.OnImageSelectedListener() {
            @Override
            public void onImageSelected(@Nullable Uri uri) {
                File file = new File(uri.getPath());
                presenter.uploadAvatar(file);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets PermissionHelper handle the result of the request started in
        // requestCameraPermission.
        permissionHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    private void hideKeyboard() {
        KeyboardHelper.hideKeyboard(this);
    }

    @Override
    public void onBackPressed() {
        // Back only hides the keyboard, and super is not called, so the back key does not close
        // this screen.
        hideKeyboard();
    }
}
