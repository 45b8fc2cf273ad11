/*
 * Maps theme attribute names to the ThemeAttr handler that applies them. isSupportType filters
 * names, and getSkinAttr creates a handler for a name; for example, "src" gives an ImageViewAttr
 * and "textColor" gives a TextViewAttr.
 */
package com.sybevik.jianshu.common.base.theme2

object ThemeTools {

    private const val ATTR_TEXT_COLOR = "textColor"
    private const val ATTR_BACKGROUND = "background"
    private const val ATTR_DIVIDER = "divider"
    private const val ATTR_TAB_LAYOUT = "tabTextColor"
    private const val ATTR_USER_PAGE_ROOT = "topImageSrc"
    private const val ATTR_USER_JS_SWIPE_REFRESH = "JSSwipeRefreshBackgroundRes"
    private const val ATTR_SRC = "src"
    private const val ATTR_COMMON_SETTING_ITEM_VIEW = "labelRes"


    /**
     * 是否支持解析的类型
     */
    fun isSupportType(attrValue: String): Boolean {

        // The comparison ignores case, so "TextColor" is accepted here.
        return ATTR_BACKGROUND.equals(attrValue, true)
                || ATTR_TEXT_COLOR.equals(attrValue, true)
                || ATTR_DIVIDER.equals(attrValue, true)
                || ATTR_SRC.equals(attrValue, true)
                || ATTR_TAB_LAYOUT.equals(attrValue, true)
                || ATTR_USER_PAGE_ROOT.equals(attrValue, true)
                || ATTR_USER_JS_SWIPE_REFRESH.equals(attrValue, true)
                || ATTR_COMMON_SETTING_ITEM_VIEW.equals(attrValue, true)
    }

    /**
     * 获取解析对象
     */
    fun getSkinAttr(key: String): ThemeAttr? {

        // A new handler is built on every call. The when matches names exactly, including case,
        // and returns null for anything else, so "TextColor" passes isSupportType yet yields null
        // here.
        return when(key) {
            ATTR_COMMON_SETTING_ITEM_VIEW ->CommonSettingItemViewArrt()
            ATTR_TAB_LAYOUT -> TabLayoutAttr()
            ATTR_BACKGROUND -> BackgroundAttr()
            ATTR_TEXT_COLOR -> TextViewAttr()
            ATTR_USER_JS_SWIPE_REFRESH ->JSSwipeRefreshBackgroundResAttr()
            ATTR_SRC -> ImageViewAttr()
            ATTR_USER_PAGE_ROOT -> CommonUserPageViewImageAttr()
            ATTR_DIVIDER ->DividerAttr()
            else ->null

        }
    }


}
