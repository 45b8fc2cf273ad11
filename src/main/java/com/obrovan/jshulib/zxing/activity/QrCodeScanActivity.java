/*
 * A scanning screen that decodes QR codes from the live camera preview or from one picked album
 * image, then routes the decoded text. onCreate calls initView, which sets the layout, registers
 * the activity as the surface callback and requests camera permission. Only a grant creates the
 * capture views and the CameraManager. initCamera2 opens the camera only when both the manager and
 * a surface holder exist; it is reached from surfaceCreated or from onResume once the surface is
 * ready. It then builds the CaptureActivityHandler and computes cropRect. onPause tears down the
 * handler, timer, feedback and camera, and onResume reopens them if the surface is still alive.
 */
package com.obrovan.jshulib.zxing.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.models.ImageEntity;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.google.zxing.Result;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.qrcode.camera.CameraManager;
import com.obrovan.jshulib.qrcode.decode.QrDecoder;
import com.obrovan.jshulib.imagepicker.AlbumManager;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.jshulib.zxing.utils.CaptureActivityHandler;
import com.obrovan.jshulib.zxing.utils.FeedbackManager;
import com.obrovan.jshulib.zxing.utils.InactivityTimer;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.callback.SingleCallback;

import org.jetbrains.annotations.Nullable;

/**
 * Scans QR codes with the camera or from an album image
 */
public final class QrCodeScanActivity extends BaseJianShuActivity implements
        SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = QrCodeScanActivity.class.getSimpleName();
    /**
     * Created when the camera opens; onPause quits it and clears it, and it is exposed through
     * getHandler.
     */
    private CaptureActivityHandler captureHandler;
    private InactivityTimer inactivityTimer;
    private CameraManager cameraManager;
    private FeedbackManager feedbackManager;
    private SurfaceView surfaceView = null;
    private boolean flashOn;
    private ImageView flashButton;
    private RelativeLayout captureContainer;
    private RelativeLayout captureCropView;
    /**
     * Null until the camera first opens; recomputed on each open and read through getCropRect.
     */
    private Rect cropRect = null;

    public static void start(Context context) {
        context.startActivity(new Intent(context, QrCodeScanActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the first picked image is decoded; the picker is launched with a limit of 1.
        AlbumManager.Companion.onPickMultiImagesResult(requestCode, resultCode, data, new AlbumManager.OnPickMultiListener() {
            @Override
            public void onPickMulti(boolean isCrop, @Nullable ArrayList<ImageEntity> photoEntities) {
                if(photoEntities != null && photoEntities.size() > 0) {
                    // If the file cannot be turned into a bitmap, the pick is silently ignored.
                    Bitmap bitmap = QrDecoder.decodeFile(photoEntities.get(0).data);
                    if (bitmap != null) {
                        QrDecoder.decodeBitmapAsync(bitmap, new SingleCallback<String>() {
                            @Override
                            public void onCallback(String result) {
                                handleScanText(result);
                            }
                        });
                    }
                }
            }
        });
    }

    private void handleScanText(final String result) {
        // Null or empty text is ignored and the screen stays open.
        if(TextUtils.isEmpty(result)) return;
        // When routeUrl returns true, only text starting with "http" gets a confirmation dialog,
        // whose positive button posts startActionUri and finishes; any other text leaves the
        // screen open. When it returns false, the activity finishes at once.
        if( UrlRouter.routeUrl(QrCodeScanActivity.this, result, new TraceEventMessage()) ) {
            if(result.startsWith("http") || result.startsWith("https")) {
                DialogUtils.showConfirmDialog(QrCodeScanActivity.this, "", "即将打开链接:" + result, "确定", "取消", false, new DialogUtils.PositiveCallback() {
                            @Override
                            public void onPositiveClicked() {
                                BusinessBus.post(QrCodeScanActivity.this, "mainApps/startActionUri", result);
                                finish();
                            }
                        }, DialogUtils.createEmptyNegativeCallback());
            }
        } else {
            finish();
        }

    }

    /**
     * 处理扫码结果
     *
     * @param result 扫码结果
     */
    private void handleScanResult(final String result) {
        handleScanText(result);
    }

    private void showCameraError() {
        SafeToast.showResId( this, R.string.permissions_camera_error);
        finish();
    }

    private int getStatusBarHeight() {
        int result = 0;
        try {
            // Looks up the platform's status_bar_height dimen by name; the result stays 0 if it is
            // missing or the lookup throws.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void initCaptureViews() {
        captureContainer = (RelativeLayout) findViewById(R.id.capture_container);
        captureCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        ImageView scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        findViewById(R.id.scan_image).setOnClickListener(this);
        flashButton = (ImageView) findViewById(R.id.capture_flash);
        flashButton.setOnClickListener(this);
        feedbackManager = new FeedbackManager(this);
        inactivityTimer = new InactivityTimer(this);
        // Slides the scan line from the top of its parent down to 90% of the parent's height over
        // 4.5 s, restarting endlessly.
        TranslateAnimation mAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT,
                0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
        mAnimation.setDuration(4500);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(mAnimation);
        // The manager is created only here, so until permission is granted initCamera2 returns
        // early.
        cameraManager = new CameraManager(getApplication());
    }

    private void calculateCropRect() {
        // The resolution's axes are swapped, so container width maps onto resolution.y and
        // container height onto resolution.x.
        int x = cameraManager.getCameraResolution().y;
        int y = cameraManager.getCameraResolution().x;

        int[] location = new int[2];
        captureCropView.getLocationInWindow(location);

        int cropLeft = location[0];
        // Subtracts the status-bar height from the window-relative top of the crop view.
        int cropTop = location[1] - getStatusBarHeight();
        int cropWidth = captureCropView.getWidth();
        int cropHeight = captureCropView.getHeight();

        int containerWidth = captureContainer.getWidth();
        int containerHeight = captureContainer.getHeight();

        // Example: resolution 1920x1080 gives x=1080, y=1920; with a 1080x2160 container and an
        // 800x800 crop at (140, 600), integer math yields Rect(140, 533, 940, 1244). A container
        // of width or height 0 makes this throw ArithmeticException, which initCamera2 catches and
        // turns into the camera error.
        int x1 = cropLeft * x / containerWidth;
        int y1 = cropTop * y / containerHeight;

        int cropWidth1 = cropWidth * x / containerWidth;
        int cropHeight1 = cropHeight * y / containerHeight;

        cropRect = new Rect(x1, y1, x1 + cropWidth1, y1 + cropHeight1);
    }


    /**
     * Toggle flashlight
     */
    private void toggleFlash() {
        try {
            // flashOn is flipped only after the camera call returns; if it throws, the state is
            // left as it was.
            if (flashOn) {
                cameraManager.turnOffFlash();
                flashButton.setBackgroundResource(R.drawable.icon_flash_light);
                flashOn = false;
            } else {
                cameraManager.turnOnFlash();
                flashButton.setBackgroundResource(R.drawable.icon_flash_light);
                flashOn = true;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    private RxPermissions permissionRequester;

    @SuppressLint("CheckResult")
    private void requestCameraPermission() {
        permissionRequester = new RxPermissions(this);
        // A grant builds the capture views and camera manager; a denial shows the camera error
        // toast and finishes.
        permissionRequester.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    initCaptureViews();
                } else {
                    showCameraError();
                }
            }
        });
    }

    @Override
    public void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_qr_scan);
        // setStatusBarColor exists only from Lollipop, so the tint is skipped on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DeviceUiUtils.setTranslucentStatusBar(this);
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_black_light));
        }
        surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Registered before permission is requested, so surfaceCreated can arrive before the
        // camera manager exists; initCamera2 then returns early.
        surfaceView.getHolder().addCallback(this);
        requestCameraPermission();
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    @SuppressLint("CheckResult")
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat clicks are still tracked but otherwise ignored.
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v.getId() == R.id.capture_flash) {
            toggleFlash();
        } else if (v.getId() == R.id.scan_image) {
            //打开相册查询
            AlbumManager.Companion.pickMultiImage(this, 1);
        } else if (v.getId() == R.id.iv_back) {
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public Handler getHandler() {
        return captureHandler;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        initView();
    }

    @Override
    protected void onDestroy() {
        if (feedbackManager != null) {
            feedbackManager.release();
        }
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The handler, built with the camera manager, is stopped before the camera closes and is
        // cleared so the next open builds a fresh one.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        if (feedbackManager != null) {
            feedbackManager.pause();
        }
        if (inactivityTimer != null) {
            inactivityTimer.close();
        }
        if (cameraManager != null) {
            cameraManager.close();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (surfaceView != null) {
            // Cleared so initCamera2 creates a new handler for the reopened camera.
            captureHandler = null;
            // If the surface is gone, nothing opens here; surfaceCreated will open the camera when
            // a new surface arrives.
            if (surfaceReady) {
                initCamera2(surfaceView.getHolder());
            }
        }
        if (feedbackManager != null) {
            feedbackManager.resume();
        }
        super.onResume();
    }

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume reads it to decide whether
     * to reopen the camera.
     */
    private boolean surfaceReady = false;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG,
                    "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Set even for a null holder; initCamera2 then returns early on the null.
        surfaceReady = true;
        initCamera2(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /*
     * Initialisation
     */
    private void initCamera2(SurfaceHolder surfaceHolder) {
        if (cameraManager == null || surfaceHolder == null) {
            return;
        }

        // Both onResume and surfaceCreated can lead here, so an already-open camera is left
        // untouched.
        if (cameraManager.isOpen()) {
            Log.w(TAG,
                    "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this,
                        cameraManager,
                        768);
            }
            // Runs after the driver opens, using the camera resolution and the crop view's current
            // position; a failure here is caught below like an open failure.
            calculateCropRect();
        } catch (IOException ioe) {
            Log.w(TAG, "Unexpected error initializing camera", ioe);
            showCameraError();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            showCameraError();
        }
    }

    /**
     * A valid barcode has been found, so give an indication of success and show
     * the results.
     *
     * @param rawResult The contents of the barcode.
     * @param bundle    The bundle of data associated with the barcode result.
     */
    public void onDecodeResult(final Result rawResult, Bundle bundle) {
        // Plays feedback and resets the inactivity timer, then waits 800 ms on the capture handler
        // before routing the decoded text.
        feedbackManager.playFeedback();
        inactivityTimer.onActivity();
        captureHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleScanResult(rawResult.getText());
            }
        }, 800);
    }
}
