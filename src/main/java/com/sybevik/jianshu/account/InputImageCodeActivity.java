/*
 * Shows an image captcha, lets the user type its code, and returns the code with the captcha id to
 * the caller that started it for result. The image URL and id arrive as intent extras. The id is
 * used both to request a fresh image and in the result. A text watcher keeps codeValid and the
 * complete label in step, and complete returns only when codeValid is set. Refreshing posts to the
 * server, loads the new image from the parsed reply, and shows a progress dialog that the request
 * callback hides.
 */
package com.sybevik.jianshu.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.entity.GeeTestCaptchaEntity;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.ImageLoader;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.google.gson.Gson;
import com.obrovan.haruki.R;

public class InputImageCodeActivity extends BaseActivity2 {
    private String imageUrl = null;
    private ImageView captchaImage;
    private EditText editText;
    /**
     * True once the field holds at least four characters. It is shared by the watcher, the
     * complete label and complete.
     */
    private boolean codeValid = false;
    private MyProgressDialog progressDialog;

    public static void start(Activity activity, int requestCode, String id, String imageUrl) {
        Intent it = new Intent(activity, InputImageCodeActivity.class);
        it.putExtra("imageUrl", imageUrl);
        it.putExtra("id", id);
        activity.startActivityForResult(it, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_input_image_code);
        // The URL is stored in this field, but refreshes load the new URL directly without
        // updating it.
        this.imageUrl = getIntent().getStringExtra("imageUrl");
        captchaImage = (ImageView) findViewById(R.id.image);
        loadImage(imageUrl);
        final TextView tvComplete = (TextView) findViewById(R.id.tv_complete);
        // Starts disabled because codeValid is false until the watcher first runs.
        tvComplete.setEnabled(codeValid);

        editText = (EditText) findViewById(R.id.editCode);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts raw characters, spaces included: "ab12" enables the label and "ab1" does
                // not.
                codeValid = s.length() >= 4;
                tvComplete.setEnabled(codeValid);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Created last in onCreate. The null checks in showProgress and hideProgress cover any
        // call made before this point.
        progressDialog = new MyProgressDialog(this, false);
    }

    public void refreshImage(View view) {
        showProgress();
        final String id = getIntent().getStringExtra("id");
        String url = ApiUrls.getCaptchaRefreshUrl(id);
        // The id extra selects which captcha to refresh. A reply that fails to parse, or has no
        // data, is only logged and the old image stays. A network error shows a retry toast
        // instead.
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, view, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    GeeTestCaptchaEntity entity = new Gson().fromJson(response, GeeTestCaptchaEntity.class);
                    loadImage(entity.data.url);
                } catch (Exception e) {
                    LogUtil.error(InputImageCodeActivity.this, "refreshImage Exception " + KeyboardUtils.getStackTraceString(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(InputImageCodeActivity.this, "刷新失败,请重试", 1);
            }
        });
        // Hides the dialog on completion whatever isSuccess is, so neither listener above has to.
        apiRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(boolean isSuccess) {
                hideProgress();
            }
        });
        // The request is tagged with this activity's hash code before it is queued.
        apiRequest.setTag(hashCode());
        RequestQueue queue = VolleyHelper.getRequestQueue(this);
        queue.add(apiRequest);
        queue.start();
    }

    public void complete(View view) {
        if (codeValid) {
            String id = getIntent().getStringExtra("id");
            // The code is trimmed here, but the length check counted untrimmed text, so "  ab "
            // passes the check and returns "ab".
            String code = editText.getText().toString().trim();
            Intent intent = new Intent();
            intent.putExtra("code", code);
            intent.putExtra("id", id);
            setResult(Activity.RESULT_OK, intent);
            // The keyboard is hidden before finishing. When codeValid is false the call does
            // nothing at all.
            KeyboardUtils.setKeyboardVisible(this, false);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super so the caller receives RESULT_CANCELED with no data when the user backs
        // out.
        setCancelResult();
        super.onBackPressed();
    }

    private void setCancelResult() {
        setResult(Activity.RESULT_CANCELED);
    }

    private void loadImage(String url) {
        ImageLoader.displayImage(this, captchaImage, url, 100, 48, R.drawable.image_list, R.drawable.image_list);
    }

    private void showProgress() {
        // Checking isShowing keeps an already visible dialog from being shown again, and
        // hideProgress likewise dismisses only a showing one.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
