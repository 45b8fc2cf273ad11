/*
 * Shows a picked image in a crop view, writes the cropped result to a URI given by the caller, and
 * returns that URI with RESULT_OK. The crop type from the image-picker config sets both the
 * on-screen aspect ratio in onCreate and the output size on confirm. Cropping is asynchronous:
 * confirm starts it and shows a progress indicator. The CropHelper registered in onCreate then
 * reports success or error through this activity's callbacks, and both callbacks dismiss the
 * progress indicator.
 */
package com.sybevik.jianshu.ui.editor.widget.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.view.cropimage.AspectRatio;
import com.sybevik.jianshu.common.view.cropimage.CropIwaView;
import com.sybevik.jianshu.common.view.cropimage.config.SaveConfig;
import com.sybevik.jianshu.common.view.cropimage.helper.CropHelper;
import com.sybevik.jianshu.jseditor.R;
import com.obrovan.jshulib.ImagePickerConfig;

import java.io.File;
import java.io.IOException;

import jianshu.foundation.util.DeviceUtil;
import jianshu.foundation.util.Logger;

public class CropImageActivity extends BaseActivity implements View.OnClickListener, CropHelper.Callback {
    private CropIwaView cropView;
    private Uri inputUri;
    private Uri outputUri;
    private CropHelper cropHelper;

    /**
     * Both URIs travel as extras under inputUri and outputUri, and the cropped URI comes back
     * under outputUri for the given requestCode.
     */
    public static void start(Activity activity, @NonNull Uri inputUri, @NonNull Uri outputUri, int requestCode) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("inputUri", inputUri);
        intent.putExtra("outputUri", outputUri);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop_image);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);

        inputUri = getIntent().getParcelableExtra("inputUri");
        outputUri = getIntent().getParcelableExtra("outputUri");
        cropView = (CropIwaView) findViewById(R.id.cropImageLayout);
        // Without an input path the crop view is left unconfigured, but the activity still opens.
        if (inputUri != null && !TextUtils.isEmpty(inputUri.getPath())) {
            AspectRatio aspectRatio;
            float scale;
            // Crop type 1 gives a 5:2 frame, type 2 a 3:4 frame at 0.9 scale, and any other value
            // a square at full scale.
            if (ImagePickerConfig.getInstance().getCropType() == 1) {
                aspectRatio = new AspectRatio(5, 2);
                scale = 1.0f;
            } else if (ImagePickerConfig.getInstance().getCropType() == 2) {
                aspectRatio = new AspectRatio(3, 4);
                scale = 0.9f;
            } else {
                aspectRatio = new AspectRatio(1, 1);
                scale = 1.0f;
            }
            cropView.setImageUri(inputUri);
            cropView.getBuilder()
                    .setAspectRatio(aspectRatio)
                    .setScale(scale)
                    .apply();
        }

        // The helper is registered here and unregistered in onDestroy; it delivers onCropSuccess
        // and onCropError.
        cropHelper = new CropHelper();
        cropHelper.setCallback(this);
        cropHelper.init(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cropHelper != null) {
            cropHelper.unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that FastClickUtils reports as too quick are dropped before any action.
        if (FastClickUtils.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.img_back) {
            onBackPressed();
        } else if (id == R.id.confirm) {
            if (outputUri != null && !TextUtils.isEmpty(outputUri.getPath())) {
                // The output file must exist before cropping starts; if it cannot be created, a
                // toast is shown and nothing is cropped.
                if (createOutputFile(outputUri.getPath()) == null) {
                    ToastUtils.show(this, "创建保存图片的文件失败");
                    return;
                }
                if (ImagePickerConfig.getInstance().getCropType() == 1) {
                    // Width is two thirds of the screen, and height follows 5:2 with the division
                    // done first: a 1080 screen gives width 720 and height 720 / 5 * 2 = 288.
                    int width = (DeviceUtil.getScreenWidth() / 3) * 2;
                    int height = width /5 * 2 ;
                    cropView.crop(new SaveConfig.Builder(createOutputUri())
                            .setSize(width,height)
                            .setFormat(Bitmap.CompressFormat.PNG)
                            .build());
                } else if (ImagePickerConfig.getInstance().getCropType() == 2) { //3:4
                    int width = (DeviceUtil.getScreenWidth() / 3) * 2;
                    // Same width, with height set for 3:4: 720 / 3 * 4 = 960.
                    int height = width /3 * 4 ;
                    cropView.crop(new SaveConfig.Builder(createOutputUri())
                            .setSize(width,height)
                            .setFormat(Bitmap.CompressFormat.PNG)
                            .build());
                } else {
                    // Any other crop type saves a fixed 300 by 300 square.
                    cropView.crop(new SaveConfig.Builder(createOutputUri())
                            .setSize(300, 300)
                            .setFormat(Bitmap.CompressFormat.PNG)
                            .build());
                }
                // Stays shown until onCropSuccess, onCropError or onStop dismisses it.
                showLargeProgress();
            } else {
                ToastUtils.show(this, "保存图片的路径为空");
            }
        }

    }

    public Uri createOutputUri() {
        // Calls createOutputFile again; the file made in onClick already exists, so it is returned
        // without being created again.
        return Uri.fromFile(createOutputFile(outputUri.getPath()));
    }

    private File createOutputFile(String path) {
        File file = new File(path);
        // Returns null only when createNewFile throws; an existing file is returned untouched.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            }
        }
        return file;
    }

    @Override
    protected void onStop() {
        dismissLargeProgress();
        super.onStop();
    }

    @Override
    public void onCropSuccess(Uri croppedUri) {
        dismissLargeProgress();
        // A null URI leaves the activity open with no result set.
        if (croppedUri != null) {
            Intent intent = new Intent();
            intent.putExtra("outputUri", croppedUri);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCropError(Throwable e) {
        dismissLargeProgress();
        // The error is only logged, and the activity stays open so the user can try again or go
        // back.
        Logger.error("crop_failed", "____" + e.getMessage());
    }
}
