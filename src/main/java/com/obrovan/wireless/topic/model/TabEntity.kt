/*
 * Holds a tab's title and its selected and unselected icon resource ids, and returns them through
 * the CustomTabEntity getters.
 */
package com.obrovan.wireless.topic.model

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(
    /**
     * TabLayout 的 Title
     */
    var title: String = ""
) : CustomTabEntity {

    /**
     * Tab 选中状态下的 Drawable
     */
    var selectedIcon: Int = 0

    /**
     * Tab 未选中状态下的 Drawable
     */
    var unselectedIcon: Int = 0

    override fun getTabSelectedIcon(): Int {
        return selectedIcon
    }

    override fun getTabTitle(): String {
        return title
    }

    override fun getTabUnselectedIcon(): Int {
        return unselectedIcon
    }

}
