/*
 * Contract for paged punishment lists: the presenter loads pages by number, asks the view for the
 * cursor, and tells the view how to render rows.
 */
package com.obrovan.wireless.group.main.presenter

import com.sybevik.jianshu.core.http.models.group.IPunishModel

interface ManagePunishListContract {

    interface View {
        fun onError()

        fun getMaxId(): Long

        fun showManageList(page: Int, list: List<IPunishModel>?)
    }

    interface Presenter {

        fun loadPunishList(page: Int)

        fun setView(view: View)

        fun isItemShowActionBtn(): Boolean

        fun isItemShowAvatar(): Boolean

    }
}
