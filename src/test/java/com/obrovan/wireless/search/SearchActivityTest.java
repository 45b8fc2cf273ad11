package com.obrovan.wireless.search;

import static com.sybevik.jianshu.ui.subscribe.SocialFixture.open;
import static com.sybevik.jianshu.ui.subscribe.SocialFixture.shows;
import static com.sybevik.jianshu.ui.subscribe.SocialFixture.started;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.obrovan.haruki.R;
import com.obrovan.wireless.search.searchsubscribe.SubscribeSearchActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.subscribe.SocialFixture;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.RecommendSubscribeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searching: suggestions while typing, the results of the words, a kind's full list; and searching what one follows. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public final SocialFixture stand = new SocialFixture();

    @Test
    public void wordsGiveSuggestionsThenResultsThenTheNotebooksList() throws Exception {
        SearchActivity page = open(SearchActivity.class, host -> SearchActivity.startFromOthers(host, true));
        ((EditText) page.findViewById(R.id.edit_content)).setText("读书");
        shows(page, "读书|", "2篇文章|");
        assertTrue(page.findViewById(R.id.img_search).getWidth() > 0); // the search key shows
        assertTrue(page.findViewById(R.id.ib_back) instanceof ImageView back && back.getDrawable() != null && back.getWidth() > 0 && back.isShown()); // the back key shows
        assertTrue(PayFixture.touch(page.findViewById(R.id.img_search)));
        shows(page, "相关专题|读书|", "|春日读书记|", "相关文集");
        PayFixture.idleUntil(() -> page.findViewById(R.id.view_root) != null && page.findViewById(R.id.view_root).isShown() && !PayFixture.requesting());
        assertTrue(PayFixture.touch(page.findViewById(R.id.view_root)));
        shows(started(page, SearchingDetailActivity.class), "读书笔记|");
    }

    /** Typing again after a search shows the suggestions in place of the results, not over them. */
    @Test
    public void typingAfterASearchHidesTheResults() throws Exception {
        SearchActivity page = open(SearchActivity.class, host -> SearchActivity.startFromOthers(host, true));
        EditText words = page.findViewById(R.id.edit_content);
        words.setText("读书");
        assertTrue(PayFixture.touch(page.findViewById(R.id.img_search)));
        shows(page, "相关专题|");
        words.setText("读");
        assertFalse(shows(page, "2篇文章|").contains("相关专题|"));
    }

    @Test
    public void searchingWhatOneFollowsFindsItByName() throws Exception {
        HttpClientManager.getApiService().followUser("zhou2").blockingFirst();
        HttpClientManager.getApiService().subscribeCollection("8").blockingFirst();
        SubscribeSearchActivity page = open(SubscribeSearchActivity.class, host -> SubscribeSearchActivity.launch(host, 1));
        ((EditText) page.findViewById(R.id.edit_content)).setText("周");
        assertTrue(PayFixture.touch(page.findViewById(R.id.img_search)));
        assertFalse(shows(page, "周二|").contains("读书|"));
    }

    @Test
    public void addSubscriptionsSearchShowsAUserAndACollectionOnTheirTabs() throws Exception {
        PayFixture.insert(stand.server, "users", "nickname", "读书人", "slug", "dushu", "avatar", "");
        RecommendSubscribeActivity add = open(RecommendSubscribeActivity.class, RecommendSubscribeActivity::start);
        PayFixture.settle();  // the page's lists answer and rebuild their rows; a touch before that may be dropped
        PayFixture.idleUntil(() -> add.findViewById(R.id.search_root) != null && add.findViewById(R.id.search_root).isShown());
        assertTrue(PayFixture.touch(add.findViewById(R.id.search_root)));
        SubscribeSearchActivity page = started(add, SubscribeSearchActivity.class);
        ((EditText) page.findViewById(R.id.edit_content)).setText("读书");
        assertTrue(PayFixture.touch(page.findViewById(R.id.img_search)));
        shows(page, "读书人|");
        ((TabLayout) page.findViewById(R.id.search_result_tablayout)).getTabAt(1).select();
        shows(page, "读书|收录了2篇文章");
    }
}
