package com.obrovan.jshulib.widget.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.jspay.PayFixture;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** The newcomer gift on the home page's 推荐 page, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFloatViewTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    /** The gift of the main screen the launcher opens, once the 推荐 page below it lists its notes. */
    private static RecommendFloatView gift() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the launcher's wait
        MainActivity main = Robolectric.buildActivity(MainActivity.class, PayFixture.nextStarted(MainActivity.class)).setup().get();
        PayFixture.idleUntil(() -> {
            View gift = main.findViewById(R.id.recruit_view);
            RecyclerView notes = gift == null ? null : ((View) gift.getParent()).findViewById(R.id.recyclerView);
            return notes != null && notes.getChildCount() > 0;
        });
        return main.findViewById(R.id.recruit_view);
    }

    @Test
    public void shownOnlyLoggedOutAndSlidesAsideWhileScrollingUp() throws Exception {
        server = PayFixture.started(); // signed out
        RecommendFloatView view = gift();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(view.isShown() && view.getWidth() > 0);

        RecyclerView list = ((View) view.getParent()).findViewById(R.id.recyclerView);
        PayFixture.dragUp(list, list.getWidth() / 2f, list.getHeight() - 10, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(view.getWidth() / 2f, view.getTranslationX(), 0.01f);
        // a finger drags the list back down by 100 px
        long at = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int dy = 0; dy <= 100; dy += 5) list.dispatchTouchEvent(MotionEvent.obtain(at, at + dy, MotionEvent.ACTION_MOVE, x, 10 + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(at, at + 1000, MotionEvent.ACTION_UP, x, 110, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, view.getTranslationX(), 0.01f);

        PayFixture.endScreens(); // the program starts again, and 林一 signs in as it does
        PayFixture.launch(false);
        PayFixture.signIn("13800000001", "password1");
        assertEquals(View.GONE, gift().getVisibility());
    }
}
