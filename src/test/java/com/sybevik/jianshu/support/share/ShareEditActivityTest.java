package com.sybevik.jianshu.support.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obrovan.haruki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareEditActivityTest {

    @Test
    public void launchOpensTheEditorWithTheShareText() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ShareEditActivity.launch(from, "一篇好文章", null, "Douban");
        Intent intent = shadowOf(from).getNextStartedActivity();
        ShareEditActivity screen = Robolectric.buildActivity(ShareEditActivity.class, intent).setup().get();

        EditText edit = screen.findViewById(R.id.edit_share_content);
        assertEquals("一篇好文章", edit.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.share_image).getVisibility());
    }
}
