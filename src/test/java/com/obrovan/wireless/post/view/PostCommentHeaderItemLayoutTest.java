package com.obrovan.wireless.post.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.sybevik.jianshu.core.http.models.PostDetailResp;
import com.obrovan.haruki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The comment header of a post shows its comment count, and "(0)" with both controls off when comments are closed. */
@RunWith(RobolectricTestRunner.class)
public class PostCommentHeaderItemLayoutTest {

    private static PostDetailResp post(int comments, Boolean commentable) {
        return new PostDetailResp(1L, 1L, "s", "t", "c", 0, comments, 0, 0, 0L, null, false, 0L, false,
                false, false, false, null, null, null, false, false, commentable, false, false, false, false, false, null, "其他");
    }

    @Test
    public void closedCommentsShowZeroAndDisableControls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.theme_day);
        PostCommentHeaderItemLayout header = (PostCommentHeaderItemLayout) LayoutInflater.from(activity)
                .inflate(R.layout.item_post_comment_header, null);
        TextView count = header.findViewById(R.id.text_comment_count);
        TextView authorOnly = header.findViewById(R.id.text_just_author);

        header.bindData(post(12, null));
        assertEquals("全部评论 12", count.getText().toString());
        assertTrue(authorOnly.isEnabled());

        header.bindData(post(12, false));
        assertEquals("评论(0)", count.getText().toString());
        assertFalse(authorOnly.isEnabled());
        assertFalse(header.findViewById(R.id.spinner_order).isEnabled());
    }
}
