/*
 * Theme handler that passes the resolved resource id to setTopImageSrc when the view is a
 * CommonUserPageView. The as? cast yields null for any other view, so nothing happens.
 */
package com.sybevik.jianshu.common.base.theme2

import android.util.TypedValue
import android.view.View
import com.sybevik.jianshu.common.view.mine.CommonUserPageView

/**
 * 设置 CommonUserPageView 顶部图片属性
 */
class CommonUserPageViewImageAttr : ThemeAttr(){

    /**
     * 将值填充到view中的逻辑。
     * @param view
     * @param typedValue
     */
    override fun applyTheme( view: View, typedValue: TypedValue) {
        (view as? CommonUserPageView)?.apply {
            setTopImageSrc(typedValue.resourceId)
        }
    }
}
