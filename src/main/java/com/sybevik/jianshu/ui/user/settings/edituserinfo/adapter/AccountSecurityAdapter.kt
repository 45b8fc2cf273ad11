/*
 * A fixed two-row list for the account-security settings screen: row 0 is the bound-accounts block
 * and row 1 is the other-functions block. setData stores the shared EditMyInfoModel and triggers a
 * full rebind. Binding keeps a reference to each row's layout and pushes the model into it.
 * destroy and dissmissProgress then act on those saved row views, so they only reach rows that
 * have been bound at least once.
 */
package com.sybevik.jianshu.ui.user.settings.edituserinfo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.EditMyInfoModel
import com.sybevik.jianshu.ui.user.settings.edituserinfo.view.EditUserInfoBindItemLayout
import com.sybevik.jianshu.ui.user.settings.edituserinfo.view.EditUserInfoOtherItemLayout
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import com.obrovan.haruki.R

class AccountSecurityAdapter(var mContext: Context) : BaseRecyclerViewAdapter<Any>() {

    /**
     * The view types double as positions, and the module count of 2 equals the number of types.
     */
    companion object {
        const val BIND_ACCOUNT = 0
        const val OTHER_FUNCTION = 1
        const val ACCOUNT_SECURITY_MODULE_COUNT = 2
    }

    private var mInflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * This stays null until setData runs, so rows bound earlier receive null in updateData.
     */
    private var mEditInfo: EditMyInfoModel? = null
    /**
     * These are assigned during binding and stay null until their row is bound.
     */
    var mBindItem: EditUserInfoBindItemLayout? = null
    var mOther: EditUserInfoOtherItemLayout? = null

    /**
     * Only the bind row is forwarded, and nothing happens if it was never bound.
     */
    fun destroy() {
        mBindItem?.destroy()
    }

    fun dissmissProgress() {
        // The list may hold nulls; the type check skips those and any row that is not a
        // BaseSettingLinearLayout.
        val items = mutableListOf<View?>(mBindItem, mOther)
        for (item in items) {
            if (item is BaseSettingLinearLayout) {
                item.hideProgressDialog()
            }
        }
    }

    fun setData(editInfo: EditMyInfoModel) {
        mEditInfo = editInfo
        notifyDataSetChanged()
    }

    /**
     * Any view type other than the two constants yields a null holder.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder? {
        var viewHolder: ThemeViewHolder? = null
        when (viewType) {
            BIND_ACCOUNT -> {
                val bindView = mInflater.inflate(R.layout.item_edituser_bind, parent, false)
                viewHolder = EditUserInfoBindViewHolder(bindView)
            }
            OTHER_FUNCTION -> {
                val otherMenuView = mInflater.inflate(R.layout.item_edituser_other, parent, false)
                viewHolder = EditUserInfoOtherViewHolder(otherMenuView)
            }
        }
        return viewHolder
    }

    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        // The type checks below also guard against a null holder or an unexpected root view.
        when (getViewType(position)) {
            BIND_ACCOUNT -> {
                val bindView = holder?.itemView
                if (bindView is EditUserInfoBindItemLayout) {
                    mBindItem = bindView
                    mBindItem?.updateData(mEditInfo)
                }
            }
            OTHER_FUNCTION -> {
                val otherMenuView = holder?.itemView
                if (otherMenuView is EditUserInfoOtherItemLayout) {
                    mOther = otherMenuView
                    mOther?.updateData(mEditInfo)
                }
            }
        }
    }

    /**
     * Position maps straight to type: 0 gives BIND_ACCOUNT and 1 gives OTHER_FUNCTION.
     */
    override fun getViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return ACCOUNT_SECURITY_MODULE_COUNT
    }


    /**
     * The cast requires the root of item_edituser_bind to be an EditUserInfoBindItemLayout. It
     * hands over the holder's mViewBuilder.
     */
    class EditUserInfoBindViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        init {
            (itemView as EditUserInfoBindItemLayout).setViewBuilder(mViewBuilder)
        }
    }

    class EditUserInfoOtherViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        init {
            (itemView as EditUserInfoOtherItemLayout).setViewBuilder(mViewBuilder)
        }
    }

}
