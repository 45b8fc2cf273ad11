package com.obrovan.jshulib.widget.comment.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume;
import com.sybevik.jianshu.core.http.models.ArticleComment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A comment longer than 110 shown characters folds to four lines behind "全文", which opens and closes it. */
@RunWith(RobolectricTestRunner.class)
public class CommentContentExpandHelperTest {

    private static String repeat(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(s);
        return b.toString();
    }

    @Test
    public void longCommentsFoldAndTheButtonTogglesThem() {
        Context context = RuntimeEnvironment.getApplication();
        EmojiTextViewFixTouchConsume content = new EmojiTextViewFixTouchConsume(context);
        TextView button = new TextView(context);
        ArticleComment comment = new ArticleComment();
        comment.compiled_content = "<p>" + repeat("好", 111) + "</p>";
        CommentContentExpandHelper helper = new CommentContentExpandHelper(context, content, comment, button, false);

        helper.updateTag(false);
        assertEquals(4, content.getMaxLines());
        assertEquals("全文", button.getText().toString());
        button.performClick();
        assertEquals(Integer.MAX_VALUE, content.getMaxLines());
        assertEquals("收起", button.getText().toString());
        button.performClick();
        assertEquals(4, content.getMaxLines());

        // the tags do not count: 110 shown characters stay open, with no button
        comment.compiled_content = "<b>" + repeat("好", 110) + "</b>";
        helper.updateTag(false);
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(Integer.MAX_VALUE, content.getMaxLines());
    }
}
