package com.sybevik.jianshu.ui.user.collection.adapters;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionState;
import com.sybevik.jianshu.jsuser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** A collection row of the submit-to-collection list: its counts, and the action an editor or a writer gets for each state. */
@RunWith(RobolectricTestRunner.class)
public class SubmissionRecommendCollectionsAdapterTest {

    private Collection collection(boolean editor, CollectionSubmissionState.COLLECTION_NOTE_STATE state) {
        Collection c = new Collection();
        c.title = "读书";
        c.notes_count = 2;
        c.is_current_user_editor = editor;
        c.collection_note_state = state;
        return c;
    }

    @Test
    public void rowShowsCountsAndTheActionForItsState() {
        SubmissionRecommendCollectionsAdapter adapter = new SubmissionRecommendCollectionsAdapter(new ArrayList<>(Arrays.asList(
                collection(false, null), collection(true, null),
                collection(false, CollectionSubmissionState.COLLECTION_NOTE_STATE.pending),
                collection(true, CollectionSubmissionState.COLLECTION_NOTE_STATE.included))), 6L, RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        String[] actions = {"投稿", "收入", "撤回", "移除"};
        for (int i = 0; i < actions.length; i++) {
            View row = adapter.getView(i, null, parent);
            assertEquals(actions[i], ((TextView) row.findViewById(R.id.btn_submission_opt)).getText().toString());
        }
        View first = adapter.getView(0, null, parent);
        assertEquals("读书", ((TextView) first.findViewById(R.id.text_collection_title)).getText().toString());
        assertEquals("收录了2篇文章 · 0人关注", ((TextView) first.findViewById(R.id.text_submission_state)).getText().toString());
    }
}
