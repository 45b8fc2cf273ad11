/*
 * Shows an image captcha whose URL comes from the imageUrl extra and returns the typed code to the
 * caller. The complete button is enabled once the field holds at least four characters. complete
 * then sets RESULT_OK with the trimmed code and the id extra and finishes, while back sets
 * RESULT_CANCELED. refreshImage requests a new captcha for the same id and loads its image into
 * the same view, with the progress dialog shown during the request.
 */
package com.sybevik.jianshu.ui.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.GeeTestCaptchaEntity;

public class InputImageCodeActivity extends BaseJianShuActivity {

    private ImageView captchaImage;
    private String imageUrl = null;
    private EditText codeEdit;
    private boolean completeEnabled = false;
    private CancelableProgressDialog loadingDialog;

    private void loadImage(String url) {
        // Loads at 100 by 48, with the same drawable used as placeholder and error image.
        ImageLoader.loadImage(this, captchaImage, url, 100, 48,
                R.drawable.image_list, R.drawable.image_list);
    }

    private void setCancelResult() {
        setResult(RESULT_CANCELED);
    }


    private void showProgressDialog() {
        // Guarded so repeated calls neither show the dialog twice nor dismiss a hidden one. Before
        // onCreate creates the dialog, both calls do nothing.
        if (null != loadingDialog && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void complete(View v) {
        // Checks the flag as well as relying on the disabled button, so a call with fewer than
        // four characters typed does nothing.
        if (!completeEnabled) return;
        String id = getIntent().getStringExtra("id");
        // Trimmed here, but the enable check counts untrimmed characters, so " ab " enables the
        // button yet returns "ab".
        String verifyCode = codeEdit.getText().toString().trim();
        Intent data = new Intent();
        data.putExtra("code", verifyCode);
        data.putExtra("id", id);
        setResult(RESULT_OK, data);
        DeviceUiUtils.toggleKeyboard(this, false);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        setCancelResult();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(com.obrovan.haruki.R.layout.activity_input_image_code);
        imageUrl = getIntent().getStringExtra("imageUrl");
        captchaImage = findViewById(R.id.image);
        loadImage(imageUrl);
        final TextView completeButton = findViewById(com.obrovan.haruki.R.id.tv_complete);
        completeButton.setEnabled(completeEnabled);
        codeEdit = findViewById(com.obrovan.haruki.R.id.editCode);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                completeEnabled = s.length() >= 4;
                completeButton.setEnabled(completeEnabled);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Created last in onCreate; until then the show and hide helpers skip it.
        loadingDialog = new CancelableProgressDialog(this, false);
    }

    public void refreshImage(View view) {
        showProgressDialog();
        String id = getIntent().getStringExtra("id");
        ApiManager.getInstance().getCaptcha(id, new DefaultHttpCallback<GeeTestCaptchaEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onSuccess(GeeTestCaptchaEntity geeTestCaptchaEntity) {
                hideProgressDialog();
                // A null response keeps the current image; a non-null one has data.url read
                // without a further check.
                if (geeTestCaptchaEntity != null) {
                    loadImage(geeTestCaptchaEntity.data.url);
                }
            }

            @Override
            public void onFailure(int errCode, String message) {
                hideProgressDialog();
                // Falls back to the default failure handling once the dialog is gone.
                super.onFailure(errCode, message);
            }
        });
    }
}
