package com.obrovan.wireless.post.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.core.http.models.PostDetailResp;
import com.obrovan.haruki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An island leader's menu on another member's post shows the toggles that fit the post's state. */
@RunWith(RobolectricTestRunner.class)
public class PostPopupMenuTest {

    @Test
    public void leaderMenuLabelsFollowPostState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // hidden post, comments closed, not best, pinned, author silenced, not banished
        PostDetailResp post = new PostDetailResp(1L, 1L, "s", "t", "c", 0, 0, 0, 0, 0L, null, false, 0L, false,
                false, true, false, null, null, null, false, false, false, true, true, false, false, false, null, "其他");
        View root = new PostPopupMenu(activity, PostPopupMenuItemFactory.INSTANCE.getAuthorOhterPostList(post)).getContentView();

        assertEquals("恢复帖子", text(root, R.id.tv_dismisspost));
        assertEquals("帖子允许回复", text(root, R.id.tv_forbiddenreply));
        assertEquals("设为精华贴", text(root, R.id.tv_set_best));
        assertEquals("取消置顶帖", text(root, R.id.tv_set_top));
        assertEquals("解除作者禁言", text(root, R.id.tv_shut_author_up));
        assertEquals("加入本组黑名单", text(root, R.id.tv_thorw_in_blacklist));
        // a leader does not delete another member's post; the last row has no divider under it
        assertEquals(View.GONE, root.findViewById(R.id.tv_delete_post).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.v_line_thorw_in_blacklist).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.v_line_share).getVisibility());
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }
}
