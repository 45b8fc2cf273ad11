package com.obrovan.jshulib.zxing.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obrovan.jshulib.qrcode.camera.CameraManager;
import com.obrovan.jshulib.qrcode.decode.QrDecoder;
import com.obrovan.jshulib.zxing.activity.QrCodeScanActivity;

/**
 * Drives the scan: starts the preview, sends one frame at a time to a decode thread, and hands a
 * decoded result to the activity; a frame with no code asks for the next one.
 * decodeMode 0x100 reads bar codes, 0x200 QR codes, 0x300 (768) both.
 */
public final class CaptureActivityHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    private static final int BAR_MODE = 0x100;
    private static final int QR_MODE = 0x200;

    private final QrCodeScanActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private boolean running;

    public CaptureActivityHandler(QrCodeScanActivity activity, CameraManager cameraManager, final int decodeMode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Result result = QrDecoder.decodeFrame((byte[]) msg.obj, msg.arg1, msg.arg2,
                        CaptureActivityHandler.this.activity.getCropRect());
                boolean wanted = result != null && (decodeMode
                        & (result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? QR_MODE : BAR_MODE)) != 0;
                CaptureActivityHandler.this.obtainMessage(wanted ? DECODE_SUCCEEDED : DECODE_FAILED, result).sendToTarget();
            }
        };
        running = true;
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) {
            return;
        }
        if (msg.what == DECODE_SUCCEEDED) {
            running = false;
            activity.onDecodeResult((Result) msg.obj, new Bundle());
        } else if (msg.what == DECODE_FAILED) {
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    public void quit() {
        running = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
