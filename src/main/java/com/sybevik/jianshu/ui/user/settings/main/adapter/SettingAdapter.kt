package com.sybevik.jianshu.ui.user.settings.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter
import com.sybevik.jianshu.common.base.adapter.BaseViewHolder
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import com.sybevik.jianshu.ui.user.settings.main.view.SettingPushingItemLayout
import com.obrovan.haruki.R

/**
 * The settings page's sections, one row each, in a fixed order. Each row's root is its section
 * view (a BaseSettingLinearLayout), which gets the page's theme builder when created.
 */
class SettingAdapter(private val mActivity: BaseJianShuActivity) : BaseRecyclerAdapter<Any>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(mActivity)

    init {
        setItems(listOf<Any>(SECTION_ACCOUNT_SECURITY, SECTION_COMMON, SECTION_PUSHING, SECTION_OTHER, SECTION_LOGOUT))
    }

    override fun getViewType(position: Int): Int = getItem(position) as Int

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val layoutId = when (viewType) {
            SECTION_ACCOUNT_SECURITY -> R.layout.item_setting_main_account_security
            SECTION_COMMON -> R.layout.item_setting_main_common
            SECTION_PUSHING -> R.layout.item_setting_main_pushing
            SECTION_OTHER -> R.layout.item_setting_main_other
            else -> R.layout.item_setting_main_logout
        }
        val itemView = mInflater.inflate(layoutId, parent, false)
        (itemView as BaseSettingLinearLayout).setViewBuilder(mActivity.viewBuilder)
        return BaseViewHolder(itemView)
    }

    override fun onBindItemViewHolder(holder: BaseViewHolder, position: Int) {
        (holder.itemView as? SettingPushingItemLayout)?.update()
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = BaseViewHolder(View(parent.context))

    override fun onCreateFooterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = BaseViewHolder(View(parent.context))

    override fun onBindHeaderViewHolder(holder: BaseViewHolder, position: Int) {
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder, position: Int) {
    }

    companion object {
        const val SECTION_ACCOUNT_SECURITY = 0
        const val SECTION_COMMON = 1
        const val SECTION_PUSHING = 2
        const val SECTION_OTHER = 3
        const val SECTION_LOGOUT = 4
    }
}
