/*
 * Feeds a list of like notifications to a list view. It inflates one like layout per row and fills
 * it from the notification at that position.
 */
package com.sybevik.jianshu.ui.messages.other.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.core.http.models.NotificationRB
import com.sybevik.jianshu.ui.messages.view.NotificationLikeLayout
import com.obrovan.haruki.R

/**
 * 交互通知的列表适配器
 */
class NotifyLikeListAdapter(mData: List<NotificationRB>?, mContext: Activity) : NotifyBaseAdapter() {

    var mData: List<NotificationRB>?

    var mContext: Activity

    /**
     * Set once in init from the given activity, and never null afterwards.
     */
    var mLayoutInflater: LayoutInflater?

    init {
        this.mData = mData
        this.mContext = mContext
        mLayoutInflater = LayoutInflater.from(mContext)
    }

    override fun getData(): List<NotificationRB>? {
        return mData
    }

    /**
     * A null list counts as empty.
     */
    override fun getCount(): Int {
        return if (mData != null) {
            mData!!.size
        } else {
            0
        }
    }

    /**
     * A position past the end throws rather than returning null.
     */
    override fun getItem(position: Int): NotificationRB? {
        return if (mData != null) {
            mData!![position]
        } else {
            null
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Inflates a fresh view on every call without reusing convertView. A root that is not a
     * NotificationLikeLayout is returned without any data.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view: View? = null
        if (mLayoutInflater != null) {
            view = mLayoutInflater!!.inflate(R.layout.view_notification_like_layout, parent, false)
            if (view is NotificationLikeLayout) {
                view.setItemLayout(getItem(position))
            }
        }
        return view
    }
}
