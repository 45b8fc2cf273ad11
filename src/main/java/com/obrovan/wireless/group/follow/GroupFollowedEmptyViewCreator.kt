/*
 * Supplies the empty-state view for the followed-groups list: create inflates a no-content layout,
 * sets the tip and button texts, and makes the button open AllGroupsActivity and log the click for
 * analytics. The views are kept in fields so switchTheme can recolor background, cover image and
 * tip from theme attributes; each create overwrites them, so only the latest view is rethemed, and
 * before any create the safe calls skip every update.
 */
package com.obrovan.wireless.group.follow

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.multistate.BaseStateProvider
import com.obrovan.group.R
import com.obrovan.wireless.group.recommend.AllGroupsActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class GroupFollowedEmptyViewCreator : BaseStateProvider() {

    private var mRootView: LinearLayout? = null
    private var mIvCover: ImageView? = null
    private var mTvTip: TextView? = null
    private var mBtn: TextView? = null

    override fun create(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_no_content, parent, false)
        // If the layout root is not a LinearLayout this stays null and the background is never
        // themed.
        mRootView = view as? LinearLayout
        mIvCover = view.findViewById(R.id.iv_cover)
        mTvTip = view.findViewById(R.id.tv_no_content)
        mTvTip?.run {
            text = view.context.getString(R.string.tips_empty_group_my_follow)
        }
        mBtn = view.findViewById(R.id.btn_editor)
        mBtn?.run {
            text = view.context.getString(R.string.btn_go_to_look)
        }
        mBtn?.setOnClickListener {
            AllGroupsActivity.start(parent.context)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        return view
    }

    override fun switchTheme(customView: View) {
        val mContext = customView.context
        // One shared TypedValue is refilled by each resolveAttribute, so each resourceId is read
        // before the next lookup.
        val value = BaseJianShuActivity.mActivityGlobalTypedValue
        val theme = mContext.theme
        theme.resolveAttribute(R.attr.common_bg_white_black, value, true)
        mRootView?.setBackgroundResource(value.resourceId)
        theme.resolveAttribute(R.attr.icon_cover_default, value, true)
        mIvCover?.setImageResource(value.resourceId)
        theme.resolveAttribute(R.attr.color_99_88, value, true)
        mTvTip?.setTextColor(mContext.resources.getColor(value.resourceId))
    }
}
