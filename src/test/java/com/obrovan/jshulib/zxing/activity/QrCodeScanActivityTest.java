package com.obrovan.jshulib.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.imagepicker.ImagePickerActivity;
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;
import com.sybevik.jianshu.core.http.models.ImageEntity;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jianshu.foundation.util.SettingsPrefs;

/** A code picked from the album is read; an app link opens its screen, and the scanner asks before leaving for it. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeScanActivityTest {
    @After
    public void forgetTheLastTap() throws Exception {
        PayFixture.resetClickFilters();
    }

    @Test
    public void albumCodeWithANoteLinkOpensTheNote() throws Exception {
        String link = "https://www.notes.example/p/6f1b2a3c";
        BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File code = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(code)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsPrefs.setBoolean("first_open_readPhone_permission", true); // the storage explanation was confirmed before

        QrCodeScanActivity scan = Robolectric.buildActivity(QrCodeScanActivity.class).setup().get();
        PayFixture.resetClickFilters(); // the tap filters keep their last time across tests
        shadowOf(Looper.getMainLooper()).idle();
        TextView album = scan.findViewById(R.id.scan_image);
        assertTrue("从相册选择".contentEquals(album.getText()) && album.getGlobalVisibleRect(new Rect()) && scan.findViewById(R.id.iv_back).getGlobalVisibleRect(new Rect())); // on screen above the preview
        View preview = scan.findViewById(R.id.capture_container), crop = scan.findViewById(R.id.capture_crop_view);
        assertTrue(preview.getWidth() > crop.getWidth() && crop.getWidth() > 0); // the crop rect is scaled by the preview's size
        assertTrue(PayFixture.touch(album));
        ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        ImageEntity image = new ImageEntity();
        image.data = code.getAbsolutePath();
        ArrayList<ImageEntity> picked = new ArrayList<>();
        picked.add(image);
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("resultImageList", picked));
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Intent opened = shadowOf(scan).getNextStartedActivity();
        assertEquals(X5ArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("6f1b2a3c", opened.getStringExtra("article_id"));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("即将打开链接:" + link, ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        PayFixture.idleUntil(() -> ask.getButton(DialogInterface.BUTTON_POSITIVE).getWidth() > 0);
        assertTrue(PayFixture.touch(ask.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(scan.isFinishing());
    }
}
