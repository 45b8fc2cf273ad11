/*
 * Shows purchased content as a ViewPager with tabs backed by MinePaidNovelAdapter, and repaints
 * its views when the theme changes. onCreate reads the user id from the intent, inflates the
 * layout, and then wires the title bar, pager and tabs. onSwitchTheme resolves theme attributes
 * into one reused TypedValue and applies each resolved resource to the matching view.
 */
package com.sybevik.jianshu.ui.user.account.wallet.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.TabMarginUtil
import com.sybevik.jianshu.ui.user.account.wallet.adapter.MinePaidNovelAdapter
import com.google.android.material.tabs.TabLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class MinePaidNovelActivity : BaseJianShuActivity(), View.OnClickListener {

    /**
     * Defaults to -1 when the intent carries no user id.
     */
    private var mUserId: Long = -1
    /**
     * A single adapter instance, which initInitialData binds to the pager.
     */
    private var mAdapter: MinePaidNovelAdapter = MinePaidNovelAdapter(supportFragmentManager)

    private fun getDataFromIntent() {
        val userId = intent.getLongExtra("KEY_USER_ID", -1)
        // Only 0 triggers finish; a missing extra yields -1 and passes. Because finish() does not
        // return early, mUserId is still assigned and onCreate keeps going.
        if (userId == 0L) finish()
        mUserId = userId
    }

    fun initInitialData() {
        val toolbarTitle = getViewById<TextView>(R.id.titlebar_navigation_title)
        toolbarTitle.text = "已购内容"
        getViewById<ImageButton>(R.id.titlebar_navigation).setOnClickListener(this)

        findViewById<ViewPager>(com.obrovan.haruki.R.id.paid_novel_vp).adapter = mAdapter
        // setupWithViewPager builds the tabs from the adapter's page titles and keeps the selected
        // tab and page in sync.
        findViewById<TabLayout>(com.obrovan.haruki.R.id.paid_novel_tab)
            .setupWithViewPager(findViewById<ViewPager>(com.obrovan.haruki.R.id.paid_novel_vp))
        // A 60 dp margin, converted to pixels, is applied to the tabs.
        TabMarginUtil.setTabMargins(findViewById<TabLayout>(com.obrovan.haruki.R.id.paid_novel_tab), DeviceUiUtils.dpToPx(60f))
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // Only the navigation button is handled here; other clicks are just tracked.
        when (v?.id) {
            R.id.titlebar_navigation -> onBackPressed()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getDataFromIntent()
        // The intent is read before the layout is set, so a finish triggered by a user id of 0
        // still runs through layout inflation.
        setContentView(com.obrovan.haruki.R.layout.activity_paid_novel)
        initInitialData()
    }

    override fun onSwitchTheme(themeEnum: ThemeManager.THEME?, typedValue: TypedValue?) {
        super.onSwitchTheme(themeEnum, typedValue)
        val theme = this.theme
        // Each resolveAttribute call overwrites out, so each resource must be applied right after
        // its own resolve.
        val out = TypedValue()

        val rootView = findViewById<View>(R.id.ll_root)
        theme.resolveAttribute(R.attr.common_bg_white_black, out, true)
        rootView.setBackgroundResource(out.resourceId)
        getViewById<RelativeLayout>(R.id.title_root).setBackgroundResource(out.resourceId)

        findViewById<ViewPager>(com.obrovan.haruki.R.id.paid_novel_vp).setBackgroundResource(out.resourceId)

        theme.resolveAttribute(R.attr.press_selector, out, true)
        getViewById<ImageButton>(R.id.titlebar_navigation).setBackgroundResource(out.resourceId)
        theme.resolveAttribute(R.attr.text_color_1, out, true)
        getViewById<TextView>(R.id.titlebar_navigation_title).setTextColor(resources.getColor(out.resourceId))
        theme.resolveAttribute(R.attr.separate_line_color_2, out, true)
        getViewById<View>(R.id.titlebar_separate_line).setBackgroundResource(out.resourceId)

        // Resolved again because out currently holds the separator-line colour.
        theme.resolveAttribute(R.attr.common_bg_white_black, out, true)
        findViewById<TabLayout>(com.obrovan.haruki.R.id.paid_novel_tab).setBackgroundResource(out.resourceId)
        theme.resolveAttribute(R.attr.text_color_2, out, true)
        findViewById<TabLayout>(com.obrovan.haruki.R.id.paid_novel_tab).setTabTextColors(resources.getColorStateList(out.resourceId))
        theme.resolveAttribute(R.attr.listview_divider, out, true)
        findViewById<View>(com.obrovan.haruki.R.id.tab_divider).setBackgroundResource(out.resourceId)
    }

    companion object {

        fun launch(activity: Activity, userId: Long) {
            val intent = Intent(activity, MinePaidNovelActivity::class.java)
            intent.putExtra("KEY_USER_ID", userId)
            // Starts the activity with no options bundle; the user id is carried under
            // "KEY_USER_ID".
            ContextCompat.startActivity(activity, intent, null)
        }

    }


}
