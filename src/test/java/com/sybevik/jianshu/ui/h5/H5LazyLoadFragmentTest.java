package com.sybevik.jianshu.ui.h5;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.obrovan.haruki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A lazily loaded H5 page loads its URL once it is shown. */
@RunWith(RobolectricTestRunner.class)
public class H5LazyLoadFragmentTest {

    @Test
    public void theShownPageLoadsItsUrl() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.theme_day);
        H5LazyLoadFragment page = H5LazyLoadFragment.Companion.newInstance("https://www.jianshu.com/mobile/campaign/day", false, false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup container = page.getView().findViewById(R.id.webview_container);
        WebView web = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof WebView) web = (WebView) container.getChildAt(i);
        }
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("https://www.jianshu.com/mobile/campaign/day"));
    }
}
