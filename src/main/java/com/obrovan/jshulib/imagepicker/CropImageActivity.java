/*
 * Lets the user crop one image and returns the saved result to the caller. start passes the source
 * and destination URIs as extras. onCreate reads them, loads the source into the crop view and
 * sets the frame's aspect ratio and scale from the shared IntStateHolder value. On confirm,
 * onClick builds a PNG save configuration whose size follows the same value and shows a progress
 * indicator. a(Uri) then returns a non-null URI to the caller and finishes, while a(Throwable)
 * dismisses the progress and logs. onCreate and onClick each read the mode, so frame and output
 * size only match while it is unchanged.
 */
package com.obrovan.jshulib.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.UriUtil;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.cropimage.CropAspectRatio;
import com.sybevik.jianshu.common.view.cropimage.CropIwaView;
import com.sybevik.jianshu.common.view.cropimage.config.CropOverlayConfig;
import com.sybevik.jianshu.common.view.cropimage.config.CropSaveConfig;
import com.sybevik.jianshu.common.view.cropimage.image.CropIwaResultReceiver;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.manager.IntStateHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.IOException;

import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ScreenUtils;

public class CropImageActivity extends BaseJianShuActivity implements View.OnClickListener, CropIwaResultReceiver.a {
    /**
     * On success the caller gets RESULT_OK for this requestCode, with the cropped image's URI in
     * the outputUri extra.
     */
    public static void start(Activity activity, @NonNull Uri inputUri, @NonNull Uri outputUri, int requestCode) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("inputUri", inputUri);
        intent.putExtra("outputUri", outputUri);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A click that comes too soon after the previous one is ignored, though it is still
        // reported to the tracking helper.
        if (ViewUtils.isRapidClick()) {

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        final int id = v.getId();
        if (id == R.id.img_back) {
            onBackPressed();
        } else if (id == R.id.confirm) {
            // Stops before saving when there is no destination or it maps to no file path, because
            // getOutputFileUri needs that path.
            if (outputUri == null || (TextUtils.isEmpty(UriUtil.Companion.getFilePathFromUri(outputUri)))) {
                SafeToast.showShort(this, getString(R.string.path_empty));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The output sizes for modes 1–3 must stay consistent with the aspect ratios chosen in
            // onCreate. The width and the mode 1 height divide before multiplying, so they truncate. On a 1080
            // px wide screen the width is 720 and the height is 288.
            if (IntStateHolder.getInstance().getValue() == 1) {
                int cutWidth = ScreenUtils.getScreenWidth() / 3 * 2;
                int cutHeight = cutWidth / 5 * 2;
                CropSaveConfig.Builder saveConfig = new CropSaveConfig.Builder(getOutputFileUri());
                saveConfig.setSize(cutWidth, cutHeight);
                saveConfig.setCompressFormat(Bitmap.CompressFormat.PNG);
                cropView.a(saveConfig.build());
            }
            else if (IntStateHolder.getInstance().getValue() == 2) {
                int cutWidth = ScreenUtils.getScreenWidth() / 3 * 2;
                // With a width of 720, the height is 960.
                int cutHeight = cutWidth * 4 / 3;
                CropSaveConfig.Builder saveConfig = new CropSaveConfig.Builder(getOutputFileUri());
                saveConfig.setSize(cutWidth, cutHeight);
                saveConfig.setCompressFormat(Bitmap.CompressFormat.PNG);
                cropView.a(saveConfig.build());
            }else if (IntStateHolder.getInstance().getValue() == 3) {
                int cutWidth = ScreenUtils.getScreenWidth() / 3 * 2;
                // With a width of 720, the height is 499.
                int cutHeight = cutWidth * 77 / 111;
                CropSaveConfig.Builder saveConfig = new CropSaveConfig.Builder(getOutputFileUri());
                saveConfig.setSize(cutWidth, cutHeight);
                saveConfig.setCompressFormat(Bitmap.CompressFormat.PNG);
                cropView.a(saveConfig.build());
            } else {
                // Any other mode, including the default, pairs with the 1:1 frame from onCreate
                // and a fixed 300 by 300 output.
                CropSaveConfig.Builder saveConfig = new CropSaveConfig.Builder(getOutputFileUri());
                saveConfig.setSize(300, 300);
                saveConfig.setCompressFormat(Bitmap.CompressFormat.PNG);
                cropView.a(saveConfig.build());
            }
            // Dismissed again in a(Uri), a(Throwable) or onStop.
            showLargeProgress();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Creates an empty file at the path when none exists and returns an existing file as it is;
     * returns null when creation throws.
     */
    private File ensureFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return file;
    }

    private CropIwaView cropView;
    private CropIwaResultReceiver resultReceiver;

    private Uri inputUri;
    private Uri outputUri;


    /**
     * Runs on every confirm, so a deleted destination file is created again. It needs outputUri to
     * map to a file path, which onClick checks first.
     */
    public Uri getOutputFileUri() {
        File outputFile = ensureFile(UriUtil.Companion.getFilePathFromUri(outputUri));
        return UriUtil.Companion.parseFile(outputFile);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);


        this.inputUri = (Uri) getIntent().getParcelableExtra("inputUri");
        this.outputUri = (Uri) getIntent().getParcelableExtra("outputUri");

        this.cropView = (CropIwaView) findViewById(R.id.cropImageLayout);
        // Without a readable source path, no image is set and the frame is not configured.
        if (inputUri != null && !TextUtils.isEmpty(UriUtil.Companion.getFilePathFromUri(inputUri))) {
            float zoom = 1;
            CropAspectRatio aspectRatio;
            // Modes match the output sizes in onClick: 1 is 5:2, 2 is 3:4 shown at scale 0.9, 3 is
            // 111:77, and anything else is square.
            if (IntStateHolder.getInstance().getValue() == 1){
                aspectRatio = new CropAspectRatio(5, 2);
            }
            else if (IntStateHolder.getInstance().getValue() == 2){
                aspectRatio = new CropAspectRatio(3, 4);
                zoom = 0.9f;
            }else if (IntStateHolder.getInstance().getValue() == 3){
                aspectRatio = new CropAspectRatio(111, 77);
            }else {
                aspectRatio = new CropAspectRatio(1, 1);
            }

            cropView.setImageUri(inputUri);
            CropOverlayConfig configureCrop = cropView.a();
            configureCrop.setAspectRatio(aspectRatio);
            configureCrop.setScale(zoom);
            configureCrop.apply();
        }

        resultReceiver = new CropIwaResultReceiver();
        resultReceiver.a((CropIwaResultReceiver.a) this);
        resultReceiver.a((Context) this);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is only null if onCreate did not get as far as creating it.
        if (resultReceiver != null) {
            resultReceiver.b(this);
        }
    }

    @Override
    protected void onStop() {
        // Dismissed before the activity leaves the screen, so the indicator is not left up when no
        // result has arrived.
        dismissLargeProgress();
        super.onStop();
    }

    @Override
    public void a(Uri uri) {
        dismissLargeProgress();
        // A null URI only dismisses the progress and keeps the user on this screen. Otherwise the
        // URI goes back under the same outputUri key that start used for the destination.
        if (uri != null) {
            Intent intent = new Intent();
            intent.putExtra("outputUri", uri);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void a(Throwable e) {
        // Logs the message and stays on screen, so the user can confirm again or go back.
        dismissLargeProgress();
        LogUtil.logVerbose("crop_failed", "____" + e.getMessage());
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

}
