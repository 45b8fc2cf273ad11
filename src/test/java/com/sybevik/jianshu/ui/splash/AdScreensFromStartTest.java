package com.sybevik.jianshu.ui.splash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obrovan.haruki.R;
import com.obrovan.wireless.group.recommend.AllGroupsActivity;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.subscribe.friendcircle.friendcirclev2.FriendCircleV2Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/** From the launcher: the splash ad shown when the main screen comes back after a while, the signed-in 关注 tab's 动态 feed and its 小岛 page for a user in no island. */
@RunWith(RobolectricTestRunner.class)
public class AdScreensFromStartTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) ShadowView.setUseRealDrawTraversals(false);   // for the next test, even after a failure
        PayFixture.stop(server);
    }

    @Test
    public void mainScreenBackAfter20sShowsTheSplashAdWhichGoesOnWithNoAd() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        ActivityController<SplashScreenActivity> splash = PayFixture.launch(true); // the program follows its screens once agreed
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, PayFixture.nextStarted(MainActivity.class)).setup();
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        main.pause().stop(); // the user leaves the app for 20 s (the program reads the wall clock)
        Thread.sleep(20_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        main.restart().resume(); // and comes back

        SplashAdActivity ad = Robolectric.buildActivity(SplashAdActivity.class, PayFixture.nextStarted(SplashAdActivity.class)).setup().get();
        assertNotNull(ad.findViewById(com.sybevik.jianshu.R.id.iv_splash));
        PayFixture.idleUntil(ad::isFinishing);
        assertTrue(ad.isFinishing()); // no ad: back to the main screen
    }

    @Test
    public void signedInFollowTabShowsTheFollowedAuthorsDoings() throws Exception {
        server = PayFixture.signedIn();
        HttpClientManager.getApiService().followUser("zhou2").blockingFirst();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, PayFixture.nextStarted(MainActivity.class)).setup().get();

        assertTrue(PayFixture.touch(((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(1)));
        // the followed authors' row above the feed (周二) comes from its own request
        PayFixture.idleUntil(() -> feed(main) != null && feed(main).getChildCount() > 1 && PayFixture.texts(feed(main)).contains("周二|"));
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < feed(main).getChildCount(); i++) texts(feed(main).getChildAt(i), shown);
        assertTrue(shown.toString(), shown.toString().contains("周二|") && shown.toString().contains("城南旧事|"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void followTabIslandPageOfAUserInNoIslandLeadsToTheIslandList() throws Exception {
        ShadowView.setUseRealDrawTraversals(true);   // the host draws its frames, as a screen does: the pager slides to a touched tab's page
        server = PayFixture.started();
        PayFixture.signIn("13800000002", "password2"); // 周二, in no island
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, PayFixture.nextStarted(MainActivity.class)).setup().get();
        assertTrue(PayFixture.touch(((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(1)));
        assertTrue(PayFixture.touch(PayFixture.find(main.findViewById(R.id.follow_tablayout), "小岛")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page slides in
        PayFixture.idleUntil(() -> PayFixture.texts(main.getWindow().getDecorView()).contains("去看看|"));
        assertTrue(PayFixture.texts(main.getWindow().getDecorView()).contains("你还没有加入小岛，去看看有哪些有趣的小岛吧|去看看|"));
        assertTrue(PayFixture.touch(PayFixture.find(main.getWindow().getDecorView(), "去看看")));
        assertNotNull(PayFixture.nextStarted(AllGroupsActivity.class));
    }

    @Test
    public void theAdLayersLogsReachTheStandInWithNoToast() throws Exception {
        server = PayFixture.started(true); // a user who agrees: the program follows its screens (and toasts over them)
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, PayFixture.nextStarted(MainActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowToast.reset(); // toasts from here on: late answers to earlier tests' requests (this process's) have come in by now
        main.pause().resume(); // the user leaves and comes back: the ad layer posts the logs it wrote
        Map<Long, JsonObject> logs = PayFixture.table(server, "ad_logs");
        PayFixture.idleUntil(() -> !logs.isEmpty());
        assertFalse(ShadowToast.showedToast("无法连接服务器，请检查网络"));
        assertFalse(logs.isEmpty());
        assertTrue(logs.values().iterator().next().get("line").getAsString().startsWith("[__USER_ID__] "));
    }

    /** The 动态 page's list: the friend circle fragment among the tab's nested fragments. */
    private static RecyclerView feed(MainActivity main) {
        List<Fragment> all = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (f instanceof FriendCircleV2Fragment && f.getView() != null) return f.getView().findViewById(com.sybevik.jianshu.R.id.recyclerView);
            if (f.isAdded()) all.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
