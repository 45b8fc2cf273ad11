package com.obrovan.jshulib.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.ImageView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.ImageEntity;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Previewing the picked images opens on the asked page, and un-picking one there leaves it out of the result. */
@RunWith(RobolectricTestRunner.class)
public class PreviewImageActivityTest {
    @Test
    public void showsTheSelectionAndReturnsWhatStaysPicked() {
        ArrayList<ImageEntity> picked = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            ImageEntity e = new ImageEntity();
            e.data = "/sdcard/DCIM/" + i + ".jpg";
            e.isSelected = true;
            e.selectedIndex = i;
            picked.add(e);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PreviewImageActivity.startForPreview(caller, false, picked, 1, 5, 9);
        Intent open = shadowOf(caller).getNextStartedActivityForResult().intent;

        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, open).setup().get();
        assertEquals("(2/2)", ((TextView) preview.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("完成(2/9)", ((TextView) preview.findViewById(R.id.txt_complete)).getText().toString());
        assertTrue(preview.findViewById(R.id.img_state).isSelected());
        assertTrue(preview.findViewById(R.id.group_back) instanceof ImageView back && back.getDrawable() != null && back.getWidth() > 0 && back.isShown()); // the back key shows

        assertTrue(PayFixture.touch(preview.findViewById(R.id.img_state))); // un-pick the page shown
        assertEquals("完成(1/9)", ((TextView) preview.findViewById(R.id.txt_complete)).getText().toString());
        ReflectionHelpers.setStaticField(ViewUtils.class, "lastClickTime", 0L); // the double-tap guard is suite-wide
        assertTrue(PayFixture.touch(preview.findViewById(R.id.txt_complete)));

        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        List<ImageEntity> result = shadowOf(preview).getResultIntent().getParcelableArrayListExtra("RESULT_IMAGE_LIST");
        assertEquals(1, result.size());
        assertEquals("/sdcard/DCIM/1.jpg", result.get(0).data);
    }

    @Test
    public void pickingOnAnEmptyAlbumDoesNothing() throws Exception {
        ImagePickerActivityTest.IMAGES.clear(); // the album scan finds no images
        Robolectric.setupContentProvider(ImagePickerActivityTest.MediaIndex.class, MediaStore.AUTHORITY);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PreviewImageActivity.start(caller, false, Album.ALL_ID, new ArrayList<>(), 0, 100, 9);
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();

        assertTrue(PayFixture.touch(preview.findViewById(R.id.img_state))); // the pager is empty
        assertFalse(preview.findViewById(R.id.img_state).isSelected());
        assertFalse(preview.isFinishing());
    }
}
