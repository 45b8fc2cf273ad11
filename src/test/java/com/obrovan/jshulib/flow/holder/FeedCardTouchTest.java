package com.obrovan.jshulib.flow.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonParser;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.flow.dialog.FlowPrimaryDialogFragment;
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.h5.BrowserActivity;
import com.sybevik.jianshu.ui.home.main.follow.DynamicFollowMainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.stream.Stream;

import apiserver.ApiServer;

/** From the launcher, the signed-out 关注 tab's note card with an abstract (feed type 14), three-cover note card (type 16) and ad (type 4, and its ✕ when it has a menu), touched where a user sees them. */
@RunWith(RobolectricTestRunner.class)
public class FeedCardTouchTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    /** The 关注 tab, the feed slot served (with the row's further keys and values), once the view of that id shows. */
    private View followTab(String slot, int shownId, Object... more) throws Exception {
        PayFixture.insert(server, "feed_ads", Stream.concat(Stream.of("object", JsonParser.parseString(slot)), Stream.of(more)).toArray());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, PayFixture.nextStarted(MainActivity.class)).setup().get();
        assertTrue(PayFixture.touch(((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(1)));
        View follow = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DynamicFollowMainFragment).findFirst().get().getView();
        PayFixture.idleUntil(() -> follow.findViewById(shownId) != null && follow.findViewById(shownId).isShown());
        return follow;
    }

    /** Card 14 shows its title and abstract, not the other layout's cover, and a tap on the card opens its note. */
    @Test
    public void cardWithAbstractOpensItsNote() throws Exception {
        server = PayFixture.started();
        View follow = followTab("{\"type\":14,\"data\":{\"id\":" + PayFixture.firstNoteId()
                + ",\"title\":\"城南旧事\",\"desc\":\"冬阳童年骆驼队\",\"user\":{\"nickname\":\"周二\"}}}", R.id.layout_with_desc);
        View card = (View) follow.findViewById(R.id.layout_with_desc).getParent();

        assertTrue(PayFixture.texts(card).contains("城南旧事|冬阳童年骆驼队|") && !card.findViewById(R.id.no_desc_image).isShown());
        assertTrue(PayFixture.touch(card));
        assertNotNull(PayFixture.nextStarted(X5ArticleDetailActivity.class));
    }

    @Test
    public void threeCoverCardOpensItsNoteFromCoverAndTitle() throws Exception {
        server = PayFixture.started();
        View follow = followTab("{\"type\":16,\"data\":{\"id\":" + PayFixture.firstNoteId() + ",\"title\":\"城南旧事\",\"user\":{\"nickname\":\"周二\"},"
                + "\"triple_images\":[\"a.jpg\",\"b.jpg\",\"c.jpg\"]}}", R.id.image2);

        assertTrue(PayFixture.touch(follow.findViewById(R.id.image2)));
        assertNotNull(PayFixture.nextStarted(X5ArticleDetailActivity.class));
        PayFixture.resetClickFilters();  // the user comes back a while later
        assertTrue(PayFixture.touch(follow.findViewById(R.id.title)));
        assertNotNull(PayFixture.nextStarted(X5ArticleDetailActivity.class));
    }

    @Test
    public void adPictureOpensTheAdPage() throws Exception {
        server = PayFixture.started();
        View follow = followTab("{\"type\":4,\"data\":{\"title\":\"秋日书展\",\"image\":\"ad.jpg\","
                + "\"url\":\"https://books.example.org/autumn\",\"userNickName\":\"书展\"}}", R.id.iv_ad_image_large);

        assertTrue(PayFixture.touch(follow.findViewById(R.id.iv_ad_image_large)));
        assertEquals("https://books.example.org/autumn", PayFixture.nextStarted(BrowserActivity.class).getStringExtra("KEY_URL"));
    }

    /** An ad whose row carries a tag: a tap opens the tag's page alone, not the ad's page over it. */
    @Test
    public void taggedAdOpensOnlyTheTagPage() throws Exception {
        server = PayFixture.started();
        View follow = followTab("{\"type\":4,\"data\":{\"title\":\"秋日书展\",\"image\":\"ad.jpg\","
                + "\"url\":\"https://books.example.org/autumn\",\"userNickName\":\"书展\"}}", R.id.iv_ad_image_large,
                "tag", JsonParser.parseString("{\"url\":\"https://books.example.org/member\"}"));

        assertTrue(PayFixture.touch(follow.findViewById(R.id.iv_ad_image_large)));
        assertEquals("https://books.example.org/member", PayFixture.nextStarted(BrowserActivity.class).getStringExtra("KEY_URL"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** An ad with the two-reason menu: its ✕, touched at its centre, opens the menu. */
    @Test
    public void adCloseOpensItsMenu() throws Exception {
        server = PayFixture.started();
        View follow = followTab("{\"type\":4,\"data\":{\"title\":\"秋日书展\",\"url\":\"https://books.example.org/autumn\"}}", R.id.iv_close,
                "menu", JsonParser.parseString("{\"items\":[{\"text\":\"不感兴趣\",\"action_type\":1},{\"text\":\"内容质量差\",\"action_type\":1}]}"));

        assertTrue(PayFixture.touch(follow.findViewById(R.id.iv_close)));
        FlowPrimaryDialogFragment menu = PayFixture.shownDialog((FragmentActivity) follow.getContext(), FlowPrimaryDialogFragment.class);
        PayFixture.idleUntil(() -> PayFixture.texts(menu.getView()).contains("不感兴趣|内容质量差|"));
        assertTrue(PayFixture.texts(menu.getView()), PayFixture.texts(menu.getView()).contains("不感兴趣|内容质量差|"));
    }
}
