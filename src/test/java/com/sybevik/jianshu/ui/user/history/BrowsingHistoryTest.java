package com.sybevik.jianshu.ui.user.history;

import static com.sybevik.jianshu.jspay.PayFixture.idleUntil;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrovan.haruki.R;
import com.obrovan.wireless.articleV2.EmptyActivity;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        host.setTheme(R.style.theme_day);  // the main screen's theme, which the user tab's rows read
        ViewGroup rows = (ViewGroup) LayoutInflater.from(host).inflate(R.layout.item_user_page_other, null);
        rows.findViewById(R.id.other_history_record).performClick();
        Activity history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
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
