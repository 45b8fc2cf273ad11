package com.obrovan.jshulib.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.models.ImageEntity;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.SettingsPrefs;

/** The picker lists the images the media store holds, and the one the user picks goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {
    static final List<File> IMAGES = new ArrayList<>();

    /** The system's media index, over the images the test wrote: one row per file, in one bucket "Camera". */
    public static class MediaIndex extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < IMAGES.size(); i++) {
                File f = IMAGES.get(i);
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String col = projection[c];
                    row[c] = col.equals(MediaStore.Images.Media.DATA) ? f.getAbsolutePath()
                            : col.equals(MediaStore.Images.Media.SIZE) ? f.length()
                            : col.equals(MediaStore.Images.Media.BUCKET_ID) ? 7
                            : col.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera" : i + 1;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void listsTheImagesAndReturnsThePickedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IMAGES.clear();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File f = new File(app.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            IMAGES.add(f);
        }
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        SettingsPrefs.setBoolean("first_open_readPhone_permission", true); // the user confirmed the explanation before

        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlbumManager.Companion.pickMultiImage(caller, 9);
        Intent open = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), open.getComponent().getClassName());

        // the grid loads once the window first has focus, as on a device
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, open).setup().windowFocusChanged(true).get();
        RecyclerView grid = picker.findViewById(R.id.recyclerView);
        RecyclerView albums = picker.findViewById(R.id.rl_pick_image);
        for (int i = 0; i < 200 && (grid.getAdapter().getItemCount() < 3 || albums.getAdapter().getItemCount() < 2); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(3, grid.getAdapter().getItemCount()); // the camera cell and the two images
        assertEquals(2, albums.getAdapter().getItemCount()); // all images, and the bucket
        PayFixture.idleUntil(() -> grid.findViewHolderForAdapterPosition(2) != null
                && grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.state_container).isShown());
        assertTrue(PayFixture.touch(grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.state_container)));
        assertEquals("完成(1/9)", ((android.widget.TextView) picker.findViewById(R.id.txt_right_action)).getText().toString());
        assertTrue(PayFixture.touch(picker.findViewById(R.id.txt_right_action)));

        assertTrue(picker.isFinishing());
        List<String> picked = new ArrayList<>();
        AlbumManager.Companion.onPickMultiImagesResult(AlbumManager.REQUEST_CODE_PICK_IMAGE, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent(), (original, list) -> {
                    for (ImageEntity e : list) picked.add(e.data);
                });
        assertEquals(List.of(IMAGES.get(1).getAbsolutePath()), picked);
    }
}
