package com.obrovan.wireless.search.widget

import android.content.Context

/**
 * 连载搜索结果排序弹框，规则同文集
 */
class SortPopWindow(context: Context) : com.obrovan.wireless.search.popup.SortPopWindow(context) {
    interface OnSortSelectListener : com.obrovan.wireless.search.popup.SortPopWindow.OnSortSelectListener
}
