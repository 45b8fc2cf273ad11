package com.obrovan.wireless.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.SearchSuggestModel;
import com.obrovan.search.R;
import com.obrovan.wireless.search.searchcollection.SearchingCollectionFragment;
import com.obrovan.wireless.search.searchsuggest.SearchSuggestAdapter;
import com.obrovan.wireless.search.searchuser.SearchUserCollectionFragment;
import com.obrovan.wireless.search.searchuser.SearchingUserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import apiserver.ApiServer;

/** The search pages: results asked of the server stand-in, and how a suggestion shows the keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    private AppCompatActivity themedActivity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.theme_day);
        return controller.setup().get();
    }

    /** Shows the page and waits until its first row (a view with the given id) is bound. */
    private AppCompatActivity show(Fragment fragment, int id) throws Exception {
        AppCompatActivity activity = themedActivity();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        for (int i = 0; i < 500 && activity.findViewById(id) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void userSearchListsTheMatchingUser() throws Exception {
        AppCompatActivity activity = show(SearchingUserFragment.newInstance("周"), R.id.tv_name);
        assertEquals("周二", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_desc)).getText().toString().endsWith("粉丝"));
    }

    @Test
    public void collectionSearchListsTheMatchingCollectionWithItsCounts() throws Exception {
        AppCompatActivity activity = show(SearchingCollectionFragment.newInstance("读"), R.id.tv_name);
        assertEquals("读书", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_desc)).getText().toString().startsWith("收录了"));
    }

    @Test
    public void followedSearchShowsUserAndCollectionTabsAndListsUsersFirst() throws Exception {
        AppCompatActivity activity = show(SearchUserCollectionFragment.newInstance("周"), R.id.tv_name);
        TabLayout tabs = activity.findViewById(R.id.search_result_tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("周二", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void noteSuggestionColoursEveryMatchOfTheKeyAndAppendsTheReadCount() throws Exception {
        SearchSuggestAdapter adapter = new SearchSuggestAdapter();
        adapter.updateSearchKey("kotlin");
        SearchSuggestModel.NotesBean note = new SearchSuggestModel.NotesBean();
        note.type = SearchSuggestAdapter.Companion.getTYPE_NOTE();
        note.title = "Kotlin and kotlin";
        note.views_count = 3;
        adapter.setItems(Collections.<SearchSuggestModel.BaseSuggestBean>singletonList(note));
        AppCompatActivity activity = themedActivity();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        Spanned text = (Spanned) ((TextView) list.findViewById(R.id.tv)).getText();
        assertEquals("Kotlin and kotlin  阅读 3", text.toString());
        ForegroundColorSpan[] spans = text.getSpans(0, 17, ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(11, text.getSpanStart(spans[1]));
    }

    /** A note row scrolled off and back is bound again from its model and still shows the whole title. */
    @Test
    public void noteSuggestionKeepsItsWholeTitleWhenScrolledBackTo() throws Exception {
        SearchSuggestAdapter adapter = new SearchSuggestAdapter();
        adapter.updateSearchKey("kotlin");
        List<SearchSuggestModel.BaseSuggestBean> notes = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            SearchSuggestModel.NotesBean note = new SearchSuggestModel.NotesBean();
            note.type = SearchSuggestAdapter.Companion.getTYPE_NOTE();
            note.title = "Kotlin and kotlin";
            note.views_count = 3;
            notes.add(note);
        }
        adapter.setItems(notes);
        AppCompatActivity activity = themedActivity();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(39);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();

        Spanned text = (Spanned) ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv)).getText();
        assertEquals("Kotlin and kotlin  阅读 3", text.toString());
        assertEquals(2, text.getSpans(0, 17, ForegroundColorSpan.class).length);
    }
}
