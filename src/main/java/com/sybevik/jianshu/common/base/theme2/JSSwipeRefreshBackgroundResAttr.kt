/*
 * Theme handler that hands the resolved resource id to setSwipeRefreshTheme of a
 * JSSwipeRefreshLayout. The as? cast makes every other view type fall through untouched.
 */
package com.sybevik.jianshu.common.base.theme2

import android.util.TypedValue
import android.view.View
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout

/**
 * 设置 JSSwipeRefreshLayout 背景属性
 */
class JSSwipeRefreshBackgroundResAttr: ThemeAttr(){

    /**
     * 将值填充到view中的逻辑。
     * @param view
     * @param typedValue
     */
    override fun applyTheme( view: View, typedValue: TypedValue) {
        (view as? JSSwipeRefreshLayout)?.apply {
            setSwipeRefreshTheme(typedValue.resourceId)
        }
    }
}
