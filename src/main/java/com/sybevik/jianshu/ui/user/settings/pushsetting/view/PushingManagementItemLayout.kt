/*
 * A settings row with four entries, each of which opens PushingSettingDetail. Every entry passes
 * the same followed_user title and its own integer: user 1, collection 2, notebook 3 and novel 4.
 * Each click is also reported through SensorsDataAutoTrackHelper after the screen is started. The
 * row keeps no state and makes no network call, and it has no extra theme views.
 */
package com.sybevik.jianshu.ui.user.settings.pushsetting.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import com.sybevik.jianshu.ui.user.settings.pushsetting.PushingSettingDetail
import com.obrovan.haruki.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class PushingManagementItemLayout @JvmOverloads constructor(mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseSettingLinearLayout(mContext, attrs, defStyleAttr) {

    /**
     * This is wired from onFinishInflate, so all four child views are present when it runs.
     */
    private fun initViewAction() {
        val followedUser = findViewById(R.id.management_user) as CommonSettingItemView
        followedUser.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View) {
                // The user entry passes 1. The click is then recorded for Sensors analytics on the
                // method marked @SensorsDataInstrumented.
                PushingSettingDetail.start(mContext, mContext.getString(R.string.followed_user), 1)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })


        val followedCollection = findViewById(R.id.management_collection) as CommonSettingItemView
        followedCollection.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View) {
                // The collection entry passes 2 with the same followed_user title.
                PushingSettingDetail.start(mContext, mContext.getString(R.string.followed_user), 2)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })

        val followedNovel = findViewById(R.id.management_novel) as CommonSettingItemView
        followedNovel.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View) {
                // The novel entry passes 4 while the notebook entry below passes 3, so the numbers
                // do not follow the order of the entries.
                PushingSettingDetail.start(mContext, mContext.getString(R.string.followed_user), 4)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })


        val followedNotebook = findViewById(R.id.management_notebook) as CommonSettingItemView
        followedNotebook.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View) {
                PushingSettingDetail.start(mContext, mContext.getString(R.string.followed_user), 3)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })


    }

    override fun getItemsWhenLogout(): List<View> {
        return ArrayList()
    }

    override fun getUnSatisfiedItems(): List<View> {
        return ArrayList()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViewAction()
    }

    /**
     * There are no extra views to theme in this row.
     */
    override fun updateExtraThemeView(builder: ThemeBinding.Builder?) {

    }
}
