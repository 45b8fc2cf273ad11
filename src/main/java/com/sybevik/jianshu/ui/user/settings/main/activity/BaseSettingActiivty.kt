/*
 * Base for settings screens: subclasses supply a page title and an adapter, and onCreate does the
 * rest. It sets the shared layout, themes the title bar through mViewBuilder and binds the adapter
 * to a vertical RecyclerView. createAdapter is called once, after setContentView, and its result
 * is kept in adapter.
 */
package com.sybevik.jianshu.ui.user.settings.main.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.obrovan.haruki.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * 设置页面的基础抽象类
 */
abstract class BaseSettingActiivty : BaseJianShuActivity() {

    /**
     * Null until initRecyclerView runs in onCreate. The private setter means subclasses can read
     * it but only this class assigns it.
     */
    protected var adapter: BaseRecyclerAdapter<Any>? = null
        private set

    abstract fun getPageTitle(): String

    abstract fun createAdapter():BaseRecyclerAdapter<Any>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before initTitleBar and initRecyclerView, which look up their views by id
        // in this layout.
        setContentView(R.layout.activity_setting_base)
        initTitleBar()
        initRecyclerView()
    }

    private fun initTitleBar() {
        // Each builder chain picks a view by id and binds its background or text color to a theme
        // attribute, so the bar follows the current theme.
        mViewBuilder
                .setId(com.sybevik.jianshu.R.id.title_root)
                .setBackgroundAttr(com.sybevik.jianshu.R.attr.common_bg_white_black)
                .build<View>()

        mViewBuilder
                .setId(com.sybevik.jianshu.R.id.titlebar_separate_line)
                .setBackgroundAttr(com.sybevik.jianshu.R.attr.separate_line_color_2)
                .build<View>()

        (mViewBuilder
                .setId(com.sybevik.jianshu.R.id.titlebar_navigation_title)
                .setTextColorAttr(com.sybevik.jianshu.R.attr.text_color_1)
                .build<TextView>() as TextView)
                .text = getPageTitle()

        // The navigation view is built twice: first for its pressed background, then for its text
        // color and a click listener that closes the activity.
        mViewBuilder
                .setId(com.sybevik.jianshu.R.id.titlebar_navigation)
                .setBackgroundAttr(com.sybevik.jianshu.R.attr.press_selector)
                .build<View>()

        (mViewBuilder
                .setId(com.sybevik.jianshu.R.id.titlebar_navigation)
                .setTextColorAttr(com.sybevik.jianshu.R.attr.text_color_1)
                .build<android.widget.ImageButton>() as android.widget.ImageButton)
                .setOnClickListener(View.OnClickListener {
                    // The activity is finished before the click is reported to the analytics
                    // helper.
                    finish()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                })
    }

    private fun initRecyclerView() {
        adapter = createAdapter()
        val recyclerView = mViewBuilder
                .setId(R.id.base_recycle)
                .setBackgroundAttr(com.sybevik.jianshu.R.attr.common_bg_white_black)
                .build<RecyclerView>()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // With the item animator set to null, adapter updates redraw rows without the default
        // change animations.
        recyclerView.itemAnimator = null
    }
}
