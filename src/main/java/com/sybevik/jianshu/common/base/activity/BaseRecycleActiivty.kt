/*
 * Base activity that shows a title bar and a vertical RecyclerView from activity_setting_base,
 * themed through mViewBuilder attributes. Subclasses supply the title text and the adapter.
 * onCreate sets the layout, then builds the title bar, then the list.
 */
package com.sybevik.jianshu.common.base.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.R
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * 抽象的recyclerview作为主view的界面基类，自定义的Adapter需要继承自BaseRecyclerViewAdapter<T>
 */

abstract class BaseRecycleActiivty : BaseJianShuActivity()
//一.实现：1，标题栏, 2，recyclerview,
//二.需要子class实现的方法列表 1,标题栏内容，2,自定义的Adapter
{
    /**
     * Holds the adapter returned by getAdapter, set once during onCreate. A subclass may reassign
     * it, but the RecyclerView keeps the instance it was first given.
     */
    var mAdapter: BaseRecyclerViewAdapter<Any>? = null
        protected set

    /**
     * 初始化标题栏
     */
    private fun initActionBar() {

        //root
        mViewBuilder.setUnusedAttr(R.id.title_root).setBackgroundAttr(R.attr.common_bg_white_black).build<View>()

        //标题栏分割线
        mViewBuilder.setUnusedAttr(R.id.titlebar_separate_line).setBackgroundAttr(R.attr.separate_line_color_2).build<View>()


        //标题栏文字
        mViewBuilder.setUnusedAttr(R.id.titlebar_navigation_title)
                .setTextColorAttr(R.attr.text_color_1)
                .build<TextView>()
                .text = getLabelText()

        //back_left
        mViewBuilder.setUnusedAttr(R.id.titlebar_navigation).setBackgroundAttr(R.attr.press_selector).build<View>()
        // The back button closes the activity, then reports the click to Sensors Data tracking.
        mViewBuilder.setUnusedAttr(R.id.titlebar_navigation).setTextColorAttr(R.attr.text_color_1)
                .build<ImageButton>()
                .setOnClickListener { view ->
                    finish()
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                }
    }

    /**
     * 初始化recyclerview
     */
    private fun initRecycleView() {
        mAdapter = getAdapter()
        mViewBuilder.setUnusedAttr(R.id.base_recycle).setBackgroundAttr(R.attr.common_bg_white_black).build<RecyclerView>()
                .apply {
                    layoutManager = LinearLayoutManager(this@BaseRecycleActiivty)
                    adapter = mAdapter
                    // A null item animator turns off RecyclerView's default item change and move
                    // animations.
                    itemAnimator = null
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_base)
        // getLabelText and getAdapter are called inside this onCreate. Anything they read must
        // therefore be ready before a subclass's own code after super.onCreate runs.
        initActionBar()
        initRecycleView()
    }

    /**
     * 提供标题栏显示
     */
    abstract fun getLabelText():String

    /**
     * 提供adapter
     */
    abstract fun getAdapter():BaseRecyclerViewAdapter<Any>
}
