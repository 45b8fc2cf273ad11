package com.sybevik.jianshu.ui.user.settings.edituserinfo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.EditMyInfoModel
import com.sybevik.jianshu.ui.user.settings.edituserinfo.view.EditUserInfoRegularItemLayout
import com.obrovan.haruki.R

/**
 * 编辑个人资料的唯一一行：头像、昵称、性别、生日、简介和个人网站
 */
class EditUserInfoAdapter(var mContext: Context) : BaseRecyclerViewAdapter<Any>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)
    private var mEditInfo: EditMyInfoModel? = null
    var mRegularItem: EditUserInfoRegularItemLayout? = null

    fun setData(editInfo: EditMyInfoModel) {
        mEditInfo = editInfo
        notifyDataSetChanged()
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder? {
        return EditUserInfoRegularViewHolder(mInflater.inflate(R.layout.item_edituser_regular, parent, false))
    }

    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        val regularView = holder?.itemView
        if (regularView is EditUserInfoRegularItemLayout) {
            mRegularItem = regularView
            mRegularItem?.updateData(mEditInfo)
        }
    }

    override fun getViewType(position: Int): Int = 0

    override fun getItemCount(): Int = 1

    class EditUserInfoRegularViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        init {
            (itemView as EditUserInfoRegularItemLayout).setViewBuilder(mViewBuilder)
        }
    }
}
