/*
 * Screen where a user finishes their profile by setting a nickname and, optionally, an avatar,
 * with the network work handed to NicknameRepeatPresenter. The presenter calls back into
 * showLoading, onNicknameSaved, onAvatarUploadStart and onAvatarUploaded to drive the loading
 * dialog and the avatar view. Avatar flow: a tap asks for camera permission, a grant opens the
 * image picker, and onActivityResult routes the result through cropping until an image is picked
 * and uploaded. Nickname flow: the done key or the complete button checks the text and asks the
 * presenter to save it, and success moves on to SpecialRecommendActivity.
 */
package com.sybevik.jianshu.ui.user.userinfo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sybevik.jianshu.common.permission.PermissionCallback;
import com.sybevik.jianshu.common.permission.PermissionManager;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.event.model.ResumeEvent;
import com.sybevik.jianshu.common.glide.ImageLoadUtil;
import com.sybevik.jianshu.common.util.ImageCropUtil;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.dialogs.LoadingDialog;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.specialrecommend.SpecialRecommendActivity;
import com.sybevik.jianshu.ui.user.userinfo.presenters.NicknameRepeatPresenter;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.imagepicker.helper.ImagePickerHelper;
import com.obrovan.jshulib.imagepicker.helper.OnImagePickedListener;
import com.obrovan.jshulib.stat.PermissionStat;

import java.io.File;
import java.util.List;

import jianshu.foundation.bus.MessageBus;
import jianshu.foundation.util.KeyboardUtil;
import jianshu.foundation.util.LogUtil;

import org.jetbrains.annotations.Nullable;

/**
 * <p>让用户选择头像的页面
 */

public class NicknameRepeatActivity extends BaseJianShuActivity {

    /**
     * Disabled while an avatar upload is running and enabled again when it ends.
     */
    private RoundedImageView avatarView;
    private EditText nicknameEdit;
    private NicknameRepeatPresenter presenter;
    /**
     * Shared by the nickname save and the avatar upload; each completion callback dismisses it
     * whatever the outcome.
     */
    private LoadingDialog loadingDialog;
    /**
     * Only gets its grant or deny answer if onRequestPermissionsResult passes permission results
     * on to it.
     */
    private PermissionManager permissionManager;


    public static void start(Activity act) {
        Intent intent = new Intent(act, NicknameRepeatActivity.class);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_userinfo_complete);
        // Must be created before initView, because initView reads the current user from the
        // presenter.
        presenter = new NicknameRepeatPresenter(this);
        initView();
        permissionManager = new PermissionManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts a ResumeEvent on the app message bus every time this screen comes to the
        // foreground.
        MessageBus.getInstance().post(new ResumeEvent());
    }

    @Override
    protected void initView() {
        loadingDialog = new LoadingDialog(this, false);
        avatarView = (RoundedImageView) findViewById(com.sybevik.jianshu.R.id.img_avatar);
        nicknameEdit = (EditText) findViewById(R.id.edit_username);
        nicknameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil.debug(this, "onEditorAction : " + event);
                // DONE and GO submit exactly like tapping the complete button; any other action
                // returns false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    hideKeyboard();
                    onClick_Complete(nicknameEdit);
                    return true;
                } else {
                    return false;
                }
            }
        });

        UserRB user = presenter.getUser();
        // With no user the avatar keeps whatever the layout shows.
        if (user != null) {
            // The dp_10 dimension in pixels times six, truncated to int; for example, 30.0px gives
            // 180px for both width and height.
            int imgSize = (int) (getResources().getDimension(com.sybevik.jianshu.R.dimen.dp_10) * 6);
            ImageLoadUtil.load(this, avatarView, user.getAvatar(imgSize, imgSize));
        }
    }

    /**
     * 显示加载框
     */
    public void showLoading() {
        loadingDialog.show();
    }

    /**
     * 当完成用户信息时调用
     */
    public void onNicknameSaved(boolean success, UserRB user) {
        loadingDialog.dismiss();
        if (success) {
            // Finishing this screen means back from the next screen does not return here.
            SpecialRecommendActivity.start(this);
            finish();
        }
    }

    /**
     * 当头像开始上传时的回调
     */
    public void onAvatarUploadStart() {
        loadingDialog.show();
        avatarView.setEnabled(false);
    }

    /**
     * 当头像上传完成时调用
     */
    public void onAvatarUploaded(boolean success, UserRB user) {
        loadingDialog.dismiss();
        // Re-enabled on both success and failure.
        avatarView.setEnabled(true);
        if (success) {
            // On failure the previous picture stays and no toast is shown.
            ImageLoadUtil.load(this, avatarView, user.avatar);
            ToastUtil.show(this, com.sybevik.jianshu.R.string.set_success);
        }
    }

    /**
     * 请求相机权限
     */
    private void requestCameraPermission() {

        permissionManager.request(Manifest.permission.CAMERA, new PermissionCallback() {
            @Override
            public void onDenied(Activity activity, List<String> definedPermissions, List<String> explainPermissions) {
                super.onDenied(activity, definedPermissions, explainPermissions);
                // Records a denial only when both lists are present and either one contains
                // CAMERA.
                if (definedPermissions != null && explainPermissions != null) {
                    if (definedPermissions.contains(Manifest.permission.CAMERA) || explainPermissions.contains(Manifest.permission.CAMERA)) {
                        PermissionStat.recordDenied(NicknameRepeatActivity.this, Manifest.permission.CAMERA);
                    }
                }

            }

            @Override
            public void onRetry() {
                // Asks again through the same callback, so the user can loop until they grant or
                // stop retrying.
                requestCameraPermission();
            }

            @Override
            public void onGranted() {
                // The picker opens only after the permission is granted.
                ImagePickerHelper.showPicker(NicknameRepeatActivity.this);
                PermissionStat.recordGranted(NicknameRepeatActivity.this, Manifest.permission.CAMERA);
            }
        });
    }

    /**
     * 当点击“修改头像”时调用
     */
    public void onCLick_Change_Avatar(View v) {
        requestCameraPermission();
    }

    /**
     * 当点击完成时调用
     */
    public void onClick_Complete(View v) {
        String username = nicknameEdit.getText().toString();
        // Only a zero-length name is rejected here; whitespace-only text still goes to the
        // presenter.
        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(NicknameRepeatActivity.this, R.string.ni_cheng_kong);
        } else {
            presenter.updateNickname(username);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request-code routing runs only for RESULT_OK; other result codes skip straight to the
        // picker handling below.
        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    case 1441: {
                        requestCameraPermission();
                        break;
                    }
                    case 2002: {
                        // Starts a 500×500 crop without passing the returned intent.
                        ImageCropUtil.cropImage(this, 500, 500);
                        break;
                    }
                    case 2003: {
                        // Starts a 500×500 crop from the image carried in the returned intent.
                        ImageCropUtil.cropImageFromIntent(this, data, 500, 500);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }

        // Runs for every result after the switch, so the picker helper decides which results carry
        // a finished image; the picked file is uploaded at once.
        ImagePickerHelper.handleResult(requestCode, resultCode, data, new OnImagePickedListener() {
            @Override
            public void onImagePicked(@Nullable Uri imageUri) {
                File file = new File(imageUri.getPath());
                presenter.uploadAvatar(file);
            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets PermissionManager call the matching PermissionCallback for the request.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void hideKeyboard() {
        KeyboardUtil.hide(this);
    }


    @Override
    public void onBackPressed() {
        // super is not called, so back only hides the keyboard and does not leave this screen.
        hideKeyboard();
    }
}
