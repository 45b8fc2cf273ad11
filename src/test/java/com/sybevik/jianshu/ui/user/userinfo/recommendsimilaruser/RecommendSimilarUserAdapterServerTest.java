package com.sybevik.jianshu.ui.user.userinfo.recommendsimilaruser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** Following someone shows authors like him, and one can follow them from there. */
@RunWith(RobolectricTestRunner.class)
public class RecommendSimilarUserAdapterServerTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void followShowsSimilarAuthorsToFollowToo() throws Exception {
        server = PayFixture.signedIn(); // 林一
        PayFixture.insert(server, "users", "nickname", "张三", "slug", "zhang3", "avatar", "", "gender", 1);
        long zhang = HttpClientManager.getApiService().getUserById("zhang3").blockingFirst().id;
        PayFixture.insert(server, "notes", "user_id", zhang, "title", "海边", "content", "<p>去看海。</p>", "shared", true);
        UserCenterActivity page = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("KEY_ID", "zhou2")).setup().get();
        TextView title = page.findViewById(R.id.toolbar_title);
        PayFixture.idleUntil(() -> "周二".equals(title.getText().toString()));

        assertFalse(page.findViewById(R.id.iv_similar_close).isShown()); // no panel, no ×
        View scroll = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(PayFixture.touch(PayFixture.dragUpTo(scroll, () -> page.findViewById(R.id.btn_follow))));
        RecyclerView similar = page.findViewById(R.id.rv_similar);
        PayFixture.idleUntil(() -> similar.getAdapter() != null && similar.getAdapter().getItemCount() > 0
                && similar.getChildCount() > 0 && similar.getChildAt(0).findViewById(R.id.btn_follow_state).isShown());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_recommend_similar_user).getVisibility());
        assertEquals(1, similar.getAdapter().getItemCount());
        View row = similar.getChildAt(0);
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_author_name)).getText().toString());
        assertTrue(PayFixture.touch(PayFixture.dragUpTo(scroll, () -> row.findViewById(R.id.btn_follow_state))));
        PayFixture.idleUntil(() -> HttpClientManager.getApiService().getUserById("zhang3").blockingFirst().is_following_user);

        assertTrue(HttpClientManager.getApiService().getUserById("zhang3").blockingFirst().is_following_user);
    }

    @Test
    public void dismissingTwoSimilarAuthorsRemovesBoth() throws Exception {
        server = PayFixture.signedIn(); // 林一
        for (String slug : new String[]{"zhang3", "li4"}) {
            PayFixture.insert(server, "users", "nickname", slug, "slug", slug, "avatar", "", "gender", 1);
            long id = HttpClientManager.getApiService().getUserById(slug).blockingFirst().id;
            PayFixture.insert(server, "notes", "user_id", id, "title", "海边", "content", "<p>去看海。</p>", "shared", true);
        }
        UserCenterActivity page = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("KEY_ID", "zhou2")).setup().get();
        TextView title = page.findViewById(R.id.toolbar_title);
        PayFixture.idleUntil(() -> "周二".equals(title.getText().toString()));
        View scroll = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(PayFixture.touch(PayFixture.dragUpTo(scroll, () -> page.findViewById(R.id.btn_follow))));
        RecyclerView similar = page.findViewById(R.id.rv_similar);
        PayFixture.idleUntil(() -> similar.getAdapter() != null && similar.getAdapter().getItemCount() == 2
                && similar.getChildCount() > 0 && similar.getChildAt(0).findViewById(R.id.iv_dislike).isShown());
        String first = name(similar.getChildAt(0));
        assertTrue(PayFixture.touch(PayFixture.dragUpTo(scroll, () -> similar.getChildAt(0).findViewById(R.id.iv_dislike))));
        PayFixture.idleUntil(() -> similar.getChildCount() == 1 && !first.equals(name(similar.getChildAt(0))));
        assertTrue(PayFixture.touch(similar.getChildAt(0).findViewById(R.id.iv_dislike)));
        PayFixture.idleUntil(() -> similar.getChildCount() == 0);

        assertEquals(0, similar.getAdapter().getItemCount());
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_author_name)).getText().toString();
    }
}
