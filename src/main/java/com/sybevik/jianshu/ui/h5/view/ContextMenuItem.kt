/*
 * Holds the values of one context menu item and provides a builder for them. build() copies the
 * group id, item id and order only when they exceed -1, and the title and listener only when they
 * are non-null. Anything else keeps the item's defaults, which match the builder's reset values.
 * For example, setOrder(2).setTitle("Copy").build() gives order 2 with both ids -1. A later
 * build() with no setters gives all defaults, and setOrder(-5) is dropped, leaving -1.
 */
package com.sybevik.jianshu.ui.h5.view

import android.view.MenuItem

class ContextMenuItem {
    /**
     * -1 means the value was not set by the builder.
     */
    var groupId: Int = -1
    var itemId: Int = -1
    var order: Int = -1
    var title: String? = null
    var itemClickListener: MenuItem.OnMenuItemClickListener? = null

    class MenuItemBuilder {
        var builderGroupId: Int = -1
        var builderItemId: Int = -1
        var builderOrder: Int = -1
        var builderTitle: String? = null
        var builderItemClickListener: MenuItem.OnMenuItemClickListener? = null

        /**
         * These values must equal the ContextMenuItem defaults so that fields left unset come out
         * unchanged.
         */
        private fun resetBuilderValue() {
            builderGroupId = -1
            builderItemId = -1
            builderOrder = -1
            builderTitle = null
            builderItemClickListener = null
        }

        fun build(): ContextMenuItem {
            val item = ContextMenuItem()
            // Only values above -1 are copied, so any negative input is treated as unset.
            if (builderGroupId > -1) {
                item.groupId = builderGroupId
            }
            if (builderItemId > -1) {
                item.itemId = builderItemId
            }
            if (builderOrder > -1) {
                item.order = builderOrder
            }
            if (builderTitle != null) {
                item.title = builderTitle!!
            }
            if (builderItemClickListener != null) {
                item.itemClickListener = builderItemClickListener!!
            }
            // reset so the next chained call starts from default values
            resetBuilderValue()
            return item
        }

        fun setGroupId(groupIdValue: Int): MenuItemBuilder {
            this.builderGroupId = groupIdValue
            return this
        }


        fun setItemId(itemIdValue: Int): MenuItemBuilder {
            this.builderItemId = itemIdValue
            return this
        }

        /**
         * Replaces any listener set earlier on this builder. The last call before build() wins.
         */
        fun setOnMenuItemClickListener(listenr: MenuItem.OnMenuItemClickListener): MenuItemBuilder {
            this.builderItemClickListener = listenr
            return this
        }

        fun setOrder(orderValue: Int): MenuItemBuilder {
            this.builderOrder = orderValue
            return this
        }

        fun setTitle(titleValue: String): MenuItemBuilder {
            this.builderTitle = titleValue
            return this
        }


    }
}
