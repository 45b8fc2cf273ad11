package com.sybevik.jianshu.ui.h5;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sybevik.jianshu.core.http.models.TraceEventMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own web pages (FAQ, withdrawals, ...) open in H5Activity2, which holds an H5Fragment. */
@RunWith(RobolectricTestRunner.class)
public class H5Activity2Test {

    @Test
    public void registeredAndHoldsTheWebFragment() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), H5Activity2.class)
                .putExtra("KEY_URL", "https://www.site.example/faqs")
                .putExtra("KEY_DATA", new TraceEventMessage());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0));

        H5Activity2 activity = Robolectric.buildActivity(H5Activity2.class, open).setup().get();

        assertTrue(activity.getSupportFragmentManager()
                .findFragmentById(com.sybevik.jianshu.R.id.container) instanceof H5Fragment);
    }
}
