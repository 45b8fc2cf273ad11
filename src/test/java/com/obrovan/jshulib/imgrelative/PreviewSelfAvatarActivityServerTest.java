package com.obrovan.jshulib.imgrelative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.obrovan.haruki.R;
import com.obrovan.jshulib.imagepicker.AlbumManager;
import com.obrovan.jshulib.imagepicker.ImagePickerActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.user.UserSessionManager;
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
import java.net.URL;

import apiserver.ApiServer;

/** On one's own avatar, "change" picks a picture through the picker and uploads it as the new avatar. */
@RunWith(RobolectricTestRunner.class)
public class PreviewSelfAvatarActivityServerTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void changedAvatarIsUploadedAndKept() throws Exception {
        server = PayFixture.signedIn(); // 林一
        String before = UserSessionManager.getInstance().getCurrentUser().avatar;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PreviewSelfAvatarActivity.Companion.launch(caller);
        PreviewSelfAvatarActivity preview = Robolectric.buildActivity(PreviewSelfAvatarActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        PayFixture.idleUntil(() -> preview.findViewById(R.id.tv_change_avatar).getWidth() > 0);
        assertTrue(PayFixture.touch(preview.findViewById(R.id.tv_change_avatar)));
        PayFixture.idleUntil(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getWidth() > 0);
        assertTrue(PayFixture.touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE))); // the storage explanation, first time
        ShadowActivity.IntentForResult pick = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());

        shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("resultImage", Uri.fromFile(picked)));
        PayFixture.idleUntil(() -> !before.equals(UserSessionManager.getInstance().getCurrentUser().avatar));
        String now = UserSessionManager.getInstance().getCurrentUser().avatar;
        assertNotEquals(before, now);
        assertTrue(now.startsWith(server.url() + "/upload_images/avatar-"));
        assertEquals(now, HttpClientManager.getApiService().getMyInfo().blockingFirst().avatar);
        byte[] shown = new URL(now).openStream().readAllBytes();  // the uploaded JPEG is served at its address
        assertTrue(shown.length > 2 && (shown[0] & 0xff) == 0xff && (shown[1] & 0xff) == 0xd8);
        assertEquals(AlbumManager.REQUEST_CODE_PICK_IMAGE, pick.requestCode);
    }
}
