package com.obrovan.jshulib.comment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The comment box sends what was typed back to the article page, and sends nothing empty. */
@RunWith(RobolectricTestRunner.class)
public class CommentDialogActivityTest {

    @After
    public void forgetTheLastTap() {
        // the double-tap guard is static: later tests start with no recent tap
        ReflectionHelpers.setStaticField(ViewUtils.class, "lastClickTime", 0L);
    }

    @Test
    public void sendsTheTypedCommentBackAndRefusesAnEmptyOne() throws InterruptedException {
        Activity article = Robolectric.buildActivity(Activity.class).setup().get();
        CommentDialogActivity.launchForArticle(article, "底部评论栏", "42", "", 0, false);
        Intent open = shadowOf(article).getNextStartedActivityForResult().intent;

        CommentDialogActivity box = Robolectric.buildActivity(CommentDialogActivity.class, open).setup().get();
        PayFixture.idleUntil(() -> box.findViewById(R.id.text_comment_send).getWidth() > 0);
        assertTrue(PayFixture.touch(box.findViewById(R.id.text_comment_send)));
        assertFalse(box.isFinishing());
        assertEquals("您还没有填写评论内容哦", ShadowToast.getTextOfLatestToast());

        ((EditText) box.findViewById(R.id.edit_comment)).setText("写得真好");
        Thread.sleep(600); // past the double-tap guard
        assertTrue(PayFixture.touch(box.findViewById(R.id.text_comment_send)));
        assertTrue(box.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
        Intent result = shadowOf(box).getResultIntent();
        assertEquals("写得真好", result.getStringExtra("KEY_DATA"));
        assertEquals("42", result.getStringExtra("article_id"));
    }
}
