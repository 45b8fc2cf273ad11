package com.sybevik.jianshu.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.obrovan.jshulib.flow.HomePagerAdapter;
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.ui.home.main.follow.DynamicFollowMainFragment;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.presenters.FlowPresenter;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.welvodor.overseas.adView.AdPositionCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import jianshu.foundation.util.SettingsPrefs;

/**
 * From the launcher, as a user who agreed to the privacy policy: the 关注 tab lists the hot notes, a row's author name opens
 * the author's profile, and a tapped one opens with its content, and scrolled to its end it lists each note once; with no ad to show, the tab stops asking for feed ads.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchToFollowTabTest {

    private final ApiServer server = new ApiServer();

    @After
    public void tearDown() throws Exception {
        PayFixture.resetClickFilters();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void followTabThenANotesPage() throws Exception {
        ApiHost.setCustomHost(server.start().url());
        HttpClientManager.getInstance().reset();
        SettingsPrefs.setBoolean("is_agree_privacy_policy", true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(splash, MainActivity.class)).setup().get();

        assertTrue(PayFixture.touch(followTab(main)));
        View follow = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DynamicFollowMainFragment).findFirst().get().getView();
        idleUntil(() -> follow.findViewById(R.id.recyclerView) != null && ((RecyclerView) follow.findViewById(R.id.recyclerView)).getChildCount() > 0);
        RecyclerView feed = follow.findViewById(R.id.recyclerView);
        PayFixture.settle(); // the feed's next page, asked for as its footer shows, rebuilds the rows when it comes
        idleUntil(() -> feed.getChildAt(0).isShown());
        TextView title = feed.getChildAt(0).findViewById(R.id.tv_title);
        assertTrue(title.isShown());
        // the row's author name opens the author's profile, as the avatar does
        assertTrue(PayFixture.touch(feed.getChildAt(0).findViewById(R.id.tv_nickname)));
        assertNotNull(started(main, UserCenterActivity.class));
        PayFixture.resetClickFilters();
        assertTrue(PayFixture.touch(feed.getChildAt(0)));

        X5ArticleDetailActivity note = Robolectric.buildActivity(X5ArticleDetailActivity.class,
                started(main, X5ArticleDetailActivity.class)).setup().get();
        idleUntil(() -> note.getArticleData() != null && page(note) != null);
        assertEquals(title.getText().toString(), note.getArticleData().getTitle());
        assertTrue(page(note), page(note).contains(note.getArticleData().getFree_content().replaceAll("<[^>]*>", "")));
        assertNull(ShadowToast.getTextOfLatestToast());

        // scrolled to its end, the tab loads more with the notes it shows (seen_ids): the list ends with each note once
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        HomePagerAdapter rows = (HomePagerAdapter) feed.getAdapter();
        idleUntil(() -> PayFixture.texts(rows.getFooterView()).contains("没有更多了"));
        List<String> titles = new ArrayList<>();
        for (Flow f : rows.getAllItems()) titles.add(f.getFlowObject().getFlowNote().getTitle());
        assertEquals("[城南旧事, 春日读书记]", titles.toString());
    }

    @Test
    public void signedOutFollowTabAsksForFeedAdsABoundedNumberOfTimes() throws Exception {
        ApiHost.setCustomHost(server.start().url());
        HttpClientManager.getInstance().reset();
        PayFixture.launch(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        AdRequests requests = new AdRequests();
        Handler timers = AdPositionCache.getInstance().mHandler;
        AdPositionCache.getInstance().mHandler = requests;
        try {
            assertTrue(PayFixture.touch(followTab(main)));
            idleUntil(() -> requests.fromThePage > 0);
            int asked = requests.fromThePage;
            // the ad layer has no ad and answers each request with an empty batch after 5 s of the wall clock
            for (int i = 0; i < 1100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(asked, requests.fromThePage);
        } finally {
            AdPositionCache.getInstance().mHandler = timers;
        }
    }

    /**
     * The position-ad cache's timers, one posted by each feed-ad request (AdPositionCache.preload); counts those the
     * signed-out page's presenter asks for (other tests' signed-in feeds keep asking too, in this process).
     */
    private static final class AdRequests extends Handler {
        int fromThePage;

        AdRequests() {
            super(Looper.getMainLooper());
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            for (StackTraceElement e : new Throwable().getStackTrace()) {
                if (e.getClassName().startsWith(FlowPresenter.class.getName())) {
                    fromThePage++;
                    break;
                }
            }
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    }

    /** The tab bar's 关注 tab, once the main screen lays it out. */
    private static View followTab(MainActivity main) throws InterruptedException {
        View tab = ((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(1);
        idleUntil(() -> tab.isShown() && tab.getWidth() > 0);
        return tab;
    }

    private static String page(X5ArticleDetailActivity note) {
        WebView web = note.findViewById(R.id.x5_article_detailWebview);
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static Intent started(ContextWrapper from, Class<?> cls) throws InterruptedException {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
