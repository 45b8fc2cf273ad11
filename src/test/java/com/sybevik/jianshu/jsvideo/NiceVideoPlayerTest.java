package com.sybevik.jianshu.jsvideo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonParser;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import jianshu.foundation.bus.BusinessBus;

/** Feed videos on the main screen: one started and taken full screen (the back key leaves full screen first, then the screen); two video ads' rows: one's play button plays, and the other's plays in its full screen, which back leaves. */
@RunWith(RobolectricTestRunner.class)
public class NiceVideoPlayerTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        BusinessBus.post(null, "video/release_nicevideoplayer");
        PayFixture.stop(server);
    }

    @Test
    public void backOnAFullScreenFeedVideoLeavesFullScreenFirst() throws Exception {
        server = PayFixture.started();
        // a video ad slot at the top of the hot notes, which the signed-out 关注 tab lists
        PayFixture.insert(server, "feed_ads", "object", JsonParser.parseString("{\"type\":53,\"data\":{\"vendor\":\"gdt\"}}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();
        assertTrue(PayFixture.touch(((ViewGroup) main.findViewById(com.obrovan.haruki.R.id.ll_main_tabs)).getChildAt(1)));
        PayFixture.idleUntil(() -> player(main.getWindow().getDecorView()) != null);
        NiceVideoPlayer player = player(main.getWindow().getDecorView());

        ViewGroup controller = (ViewGroup) player.getController();
        assertTrue(PayFixture.touch(controller.getChildAt(1)));   // start
        assertTrue(PayFixture.touch(controller.getChildAt(5)));   // full screen
        assertTrue(player.isFullScreen());
        main.onBackPressed();
        assertTrue(player.isNormalScreen());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFeedVideoAdShowsAndItsPlayButtonPlays() throws Exception {
        server = PayFixture.started();
        // two video ads of the app's own at the top of the hot notes, which the signed-out 关注 tab lists
        for (int i = 0; i < 2; i++) PayFixture.insert(server, "feed_ads", "object", JsonParser.parseString("{\"type\":8,\"data\":{\"title\":\"秋日书展\",\"desc\":\"十月一日开幕\","
                + "\"playUrl\":\"" + server.url() + "/ads/1.mp4\",\"duration\":15000}}"), "menu", JsonParser.parseString("{}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();
        assertTrue(PayFixture.touch(((ViewGroup) main.findViewById(com.obrovan.haruki.R.id.ll_main_tabs)).getChildAt(1)));
        PayFixture.idleUntil(() -> player(main.getWindow().getDecorView()) != null);
        NiceVideoPlayer player = player(main.getWindow().getDecorView());
        assertTrue(PayFixture.texts((View) player.getParent().getParent()).startsWith("秋日书展|十月一日开幕|"));

        assertTrue(PayFixture.touch(((ViewGroup) player.getController()).getChildAt(1)));   // play
        // on mobile data (the device's network here) it asks first: 继续播放
        View goOn = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        PayFixture.idleUntil(() -> goOn.isShown() && goOn.getWidth() > 0);
        assertTrue(PayFixture.touch(goOn));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(has(player, TextureView.class));

        // the other ad's row still shows its full-screen control; its play plays there, and back leaves full screen, not the main screen
        List<NiceVideoPlayer> players = new ArrayList<>();
        players(list(player), players);
        NiceVideoPlayer other = players.get(players.get(0) == player ? 1 : 0);
        assertTrue(PayFixture.touch(PayFixture.dragUpTo(list(player), () -> ((ViewGroup) other.getController()).getChildAt(5))));
        assertTrue(other.isFullScreen());
        PayFixture.idleUntil(() -> ((ViewGroup) other.getController()).getChildAt(1).isShown());
        assertTrue(PayFixture.touch(((ViewGroup) other.getController()).getChildAt(1)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(has((View) other.getController().getParent(), TextureView.class));
        main.onBackPressed();
        assertTrue(other.isNormalScreen());
        assertFalse(main.isFinishing());
    }

    private static void players(View v, List<NiceVideoPlayer> out) {
        if (v instanceof NiceVideoPlayer) out.add((NiceVideoPlayer) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) players(((ViewGroup) v).getChildAt(i), out);
    }

    private static View list(View row) {
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        return (View) row.getParent();
    }

    private static boolean has(View v, Class<?> type) {
        if (type.isInstance(v)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), type)) return true;
        }
        return false;
    }

    /** The player the user sees: the first on the shown page, not on a page of the pager beside it. */
    private static NiceVideoPlayer player(View root) {
        List<NiceVideoPlayer> all = new ArrayList<>();
        players(root, all);
        for (NiceVideoPlayer p : all) {
            int[] at = new int[2];
            p.getLocationInWindow(at);
            if (p.isShown() && p.getWidth() > 0 && at[0] >= 0 && at[0] < root.getWidth()) return p;
        }
        return null;
    }

    private static Intent next(Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        PayFixture.idleUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
