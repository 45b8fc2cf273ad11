package com.obrovan.jshulib.flow.holder;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonParser;
import com.obrovan.haruki.R;
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.home.main.follow.DynamicFollowMainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import apiserver.ApiServer;

/** From the launcher, the signed-out 关注 tab's note card with an abstract (feed type 14) shows its title and abstract, not the other layout's cover, and a tap on the card opens its note. */
@RunWith(RobolectricTestRunner.class)
public class FlowRecommendNote14ViewHolderTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void cardWithAbstractOpensItsNote() throws Exception {
        server = PayFixture.started();
        PayFixture.insert(server, "feed_ads", "object", JsonParser.parseString("{\"type\":14,\"data\":{\"id\":" + PayFixture.firstNoteId()
                + ",\"title\":\"城南旧事\",\"desc\":\"冬阳童年骆驼队\",\"user\":{\"nickname\":\"周二\"}}}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, PayFixture.nextStarted(MainActivity.class)).setup().get();
        ((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(1).performClick();
        View follow = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DynamicFollowMainFragment).findFirst().get().getView();
        PayFixture.idleUntil(() -> follow.findViewById(R.id.layout_with_desc) != null);
        View card = (View) follow.findViewById(R.id.layout_with_desc).getParent();

        assertTrue(PayFixture.texts(card).contains("城南旧事|冬阳童年骆驼队|") && !card.findViewById(R.id.no_desc_image).isShown());
        assertTrue(PayFixture.touch(card));
        assertNotNull(PayFixture.nextStarted(X5ArticleDetailActivity.class));
    }
}
