package com.sybevik.jianshu.ui.h5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import com.obrovan.haruki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page screen: the notifications' H5 action reaches it, and it loads the page it is given. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void h5ActionReachesTheBrowserWhichLoadsItsUrl() {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent("com.obrovan.haruki.action.H5"), 0);
        assertEquals(BrowserActivity.class.getName(), target.activityInfo.name);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("KEY_URL", "https://www.sample.example/page");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();

        WebView webView = activity.findViewById(R.id.web_browser);
        assertEquals("https://www.sample.example/page", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aMarketPagesChooseImagesCallOpensThePickerAndThePageGetsThePicture() throws Exception {
        jianshu.foundation.util.SettingsPrefs.setBoolean("first_open_readPhone_permission", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("KEY_URL", "https://shop.yykik.com/goods/1");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
        WebView webView = activity.findViewById(R.id.web_browser);

        ((com.sybevik.jianshu.core.jsbridge.AbsJsBridge) shadowOf(webView).getJavascriptInterface("_JSNB"))
                .handleMessageFromJS("{\"func\":\"Core.Instance.ChooseImages\",\"args\":{\"amount\":1}}");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(com.obrovan.jshulib.imagepicker.ImagePickerActivity.class.getName(), picker.getComponent().getClassName());

        java.io.File picture = java.io.File.createTempFile("picked", ".png");
        com.sybevik.jianshu.core.http.models.ImageEntity image = new com.sybevik.jianshu.core.http.models.ImageEntity();
        image.data = picture.getPath();
        java.util.ArrayList<com.sybevik.jianshu.core.http.models.ImageEntity> images = new java.util.ArrayList<>();
        images.add(image);
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("resultImageList", images));
        String told = "";
        for (int i = 0; i < 300 && !told.contains("uploadImageUrls"); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            told = String.valueOf(shadowOf(webView).getLastLoadedUrl());
            Thread.sleep(10);
        }
        org.junit.Assert.assertTrue(told, told.contains("uploadImageUrls") && told.contains(picture.getName()));
    }
}
