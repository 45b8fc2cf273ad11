package com.obrovan.wireless.search.popup;

import android.content.Context;

import com.obrovan.search.R;

/**
 * 文章搜索结果排序弹框：综合排序 / 最新发布 / 最新评论 / 热门文章
 */
public class NoteSortPopWindow extends SortPopWindow {

    public NoteSortPopWindow(Context context) {
        super(context, R.layout.popup_search_note_sort);
    }
}
