package com.sybevik.jianshu.ui.discovery.pluginview.flowrecommenddetail;

import static com.sybevik.jianshu.ui.subscribe.SocialFixture.open;
import static com.sybevik.jianshu.ui.subscribe.SocialFixture.shows;
import static org.junit.Assert.assertFalse;

import com.sybevik.jianshu.ui.subscribe.SocialFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A feed's recommendation card opens the full list of recommended authors, or of topics. */
@RunWith(RobolectricTestRunner.class)
public class FlowRecommendDetailActivityTest {

    @Rule
    public final SocialFixture stand = new SocialFixture();

    @Test
    public void listsAuthorsAndTopicsNotFollowedYet() throws Exception {
        assertFalse(shows(open(FlowRecommendDetailActivity.class, host -> FlowRecommendDetailActivity.Companion.launch(host, 1)), "周二|").contains("林一|"));
        shows(open(FlowRecommendDetailActivity.class, host -> FlowRecommendDetailActivity.Companion.launch(host, 2)), "读书|", "城南旧事|");
    }
}
