package com.obrovan.jshulib.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.obrovan.haruki.R;
import com.obrovan.jshulib.manager.IntStateHolder;
import com.sybevik.jianshu.common.util.UriUtil;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** The crop screen saves the framed square of the picked image at 300x300 and hands its address back. */
@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {
    @Before
    public void forgetOtherTestsFolders() {
        // FileProvider keeps the folders of the first app that asked it, across tests
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void forgetTheLastTap() throws Exception {
        PayFixture.resetClickFilters();
    }

    @Test
    public void confirmSavesTheSquareCropAndReturnsIt() throws Exception {
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
        CropImageActivity crop = openCrop(0, output);
        assertTrue(crop.findViewById(R.id.img_back) instanceof ImageView back && back.getDrawable() != null && back.getWidth() > 0 && back.isShown() && back.getGlobalVisibleRect(new Rect())); // the back key shows, above the crop frame
        PayFixture.resetClickFilters();
        assertTrue(PayFixture.touch(PayFixture.find(crop.findViewById(android.R.id.content), "确定"))); // the user taps 确定
        for (int i = 0; i < 500 && !crop.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Uri saved = shadowOf(crop).getResultIntent().getParcelableExtra("outputUri");
        assertEquals(output.getAbsolutePath(), UriUtil.Companion.getFilePathFromUri(saved));
        Bitmap result = BitmapFactory.decodeFile(output.getAbsolutePath());
        assertEquals(300, result.getWidth());
        assertEquals(300, result.getHeight());
    }

    @Test
    public void aPortraitFrameIsSavedPortrait() throws Exception {
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
        CropImageActivity crop = openCrop(2, output); // the 3:4 frame
        PayFixture.resetClickFilters();
        assertTrue(PayFixture.touch(crop.findViewById(R.id.confirm)));
        PayFixture.idleUntil(crop::isFinishing);
        Bitmap result = BitmapFactory.decodeFile(output.getAbsolutePath());
        assertEquals(result.getWidth() * 4 / 3, result.getHeight(), 1); // 3:4 as framed, not 4:3
    }

    /** Picks a 640x480 picture and opens the crop screen of the given frame type on it, as the picker does. */
    private static CropImageActivity openCrop(int cropType, File output) throws Exception {
        File input = new File(output.getParentFile(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(input)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        IntStateHolder.getInstance().setValue(cropType);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CropImageActivity.start(caller, Uri.fromFile(input), Uri.fromFile(output), 120);
        return Robolectric.buildActivity(CropImageActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }
}
