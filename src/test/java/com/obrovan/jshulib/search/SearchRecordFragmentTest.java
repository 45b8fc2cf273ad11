package com.obrovan.jshulib.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrovan.haruki.R;
import com.obrovan.wireless.search.SearchActivity;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The search page lists the words searched before, newest first, and a tapped word is searched again. */
@RunWith(RobolectricTestRunner.class)
public class SearchRecordFragmentTest {

    @Test
    public void historyShowsNewestFirstAndATapSearchesIt() throws Exception {
        SearchHistoryStoreImpl store = new SearchHistoryStoreImpl();
        for (String word : new String[]{"春日", "城南旧事里的胡同", "旅行"}) store.saveHistory(RuntimeEnvironment.getApplication(), word);
        store.saveHistory(RuntimeEnvironment.getApplication(), "春日"); // searched again: back to the front, once

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_search_history).getVisibility());
        ViewGroup tags = activity.findViewById(R.id.tag_flow_history);
        String[] shown = new String[tags.getChildCount()];
        for (int i = 0; i < shown.length; i++) shown[i] = ((TextView) tags.getChildAt(i)).getText().toString();
        assertEquals(Arrays.asList("春日", "旅行", "城南旧事里的..."), Arrays.asList(shown));

        PayFixture.idleUntil(() -> tags.getChildAt(2).isShown() && tags.getChildAt(2).getWidth() > 0);
        assertTrue(PayFixture.touch(tags.getChildAt(2)));
        ShadowLooper.idleMainLooper();
        assertEquals("城南旧事里的胡同", ((EditText) activity.findViewById(R.id.edit_content)).getText().toString());
        assertEquals(Arrays.asList("城南旧事里的胡同", "春日", "旅行"), store.loadHistory(activity));
    }
}
