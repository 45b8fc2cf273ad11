package com.sybevik.jianshu.novel.adapter;

import static org.junit.Assert.assertEquals;

import com.sybevik.jianshu.core.http.models.novel.ChapterRespModel;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 章节排序: the header takes row 0, so swiping away the last row removes the last chapter. */
@RunWith(RobolectricTestRunner.class)
public class NovelChapterItemModifyAdapterTest {

    @Test
    public void swipingTheLastRowRemovesTheLastChapter() {
        NovelChapterItemModifyAdapter adapter = new NovelChapterItemModifyAdapter(null, RuntimeEnvironment.getApplication());
        ChapterRespModel first = new ChapterRespModel(), second = new ChapterRespModel();
        adapter.addItems(Arrays.asList(first, second));
        adapter.onItemDismiss(2);  // what the swipe helper reports for the second chapter's row
        assertEquals(Collections.singletonList(first), adapter.getChapters());
    }
}
