package com.sybevik.jianshu.ui.user.history;

import static com.sybevik.jianshu.jspay.PayFixture.idleUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import apiserver.ApiServer;

/** A note 林一 opens is in today's browsing history, under today's words read and his rank among the readers. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingHistoryTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void todaysTabListsTheOpenedNote() throws Exception {
        server = PayFixture.signedIn();
        String title = PayFixture.openNote(PayFixture.firstNoteId()).getArticleData().getTitle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the launcher goes on to the main screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class, PayFixture.nextStarted(MainActivity.class)).setup().get();
        assertTrue(PayFixture.touch(((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(4))); // 我的
        idleUntil(() -> main.findViewById(R.id.user_fragment_recycle) != null && main.findViewById(R.id.user_fragment_recycle).getHeight() > 0);
        assertTrue(PayFixture.touch(PayFixture.dragUpTo(main.findViewById(R.id.user_fragment_recycle), () -> main.findViewById(R.id.other_history_record))));
        Activity history = Robolectric.buildActivity(HistoryActivity.class, PayFixture.nextStarted(HistoryActivity.class)).setup().get();
        View root = history.getWindow().getDecorView();
        idleUntil(() -> find(root, title) != null);
        assertNotNull(find(root, title));
        assertNotNull(find(root, "今天一共阅读了12字， 超过了100%的简友哦！"));
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().replace("\n", " ").contains(text)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
