/*
 * Builds a divider-style context menu dialog from a list of MENUITEM values, turning each one into
 * a MenuItem2 in list order.
 */
package com.obrovan.jshulib.widget.comment

import android.content.Context
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog
import com.sybevik.jianshu.common.widget.dialogs.DividerContextMenuDialog

class CommentListMenu(context: Context,
                      menuList: List<CommentMenuItemFactory.MENUITEM>,
                      listener: ContextMenuDialog.MenuClickListener) : DividerContextMenuDialog(context, listener) {

    /**
     * The superclass constructor has already run with the listener when this block runs, so the
     * items are added to a set-up dialog.
     */
    init {
        addMenu(menuList)
    }

    private fun addMenu(menuList: List<CommentMenuItemFactory.MENUITEM>) {
        val items = ArrayList<ContextMenuDialog.MenuItem2>()
        menuList.forEach {
            val menuItem = ContextMenuDialog.MenuItem2()
            // The code is the MENUITEM's view id, and it is what identifies the entry when the
            // listener is called.
            menuItem.code = it.id
            menuItem.title = it.text
            items.add(menuItem)
        }
        addItems(items)
    }
}
