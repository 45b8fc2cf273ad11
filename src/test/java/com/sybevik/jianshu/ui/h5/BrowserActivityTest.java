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
}
