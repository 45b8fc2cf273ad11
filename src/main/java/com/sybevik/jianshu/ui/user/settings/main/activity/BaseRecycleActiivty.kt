/*
 * Base activity for a settings screen with a themed title bar over a vertical list. Subclasses
 * give the title text and the adapter. onCreate sets the layout, themes the title bar views
 * through mViewBuilder using theme attributes, and wires the back button to finish. It then
 * creates the adapter, stores it in the adapter field, and attaches it with a LinearLayoutManager.
 */
package com.sybevik.jianshu.ui.user.settings.main.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter2
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.obrovan.haruki.R
import java.util.HashMap

abstract class BaseRecycleActiivty : BaseJianShuActivity (){

    protected var adapter : BaseRecyclerAdapter2<Any>? = null

    abstract fun getToolbarTitle():String
    abstract fun createAdapter():BaseRecyclerAdapter2<Any>

    override fun onCreate(arg0: Bundle?) {
        super.onCreate(arg0)
        setContentView(R.layout.activity_setting_base)
        initTitleBar()
        initRecyclerView()
    }

    private fun initTitleBar(){
        // Each build call applies the attribute set on the builder to the view with that id; the
        // returned view is used only when text or a listener is needed.
        mViewBuilder.setId(R.id.title_root).setBackgroundAttr(R.attr.common_bg_white_black).build<View>()
        mViewBuilder.setId(R.id.titlebar_separate_line).setBackgroundAttr(R.attr.separate_line_color_2).build<View>()
        val title = mViewBuilder.setId(R.id.titlebar_navigation_title).setTextColorAttr(R.attr.text_color_1).build<TextView>()
        title.text = getToolbarTitle()
        mViewBuilder.setId(R.id.titlebar_navigation).setBackgroundAttr(R.attr.press_selector).build<View>()
        // The same navigation view is built twice, once for its pressed background and once for
        // its text color, then used as an ImageButton for the back click.
        val back = mViewBuilder.setId(R.id.titlebar_navigation).setTextColorAttr(R.attr.text_color_1).build<ImageButton>()
        back.setOnClickListener {
            finish()
        }
    }

    private fun initRecyclerView(){
        adapter = createAdapter()
        val recycleView = mViewBuilder.setId(R.id.recycler_view).setBackgroundAttr(R.attr.common_bg_white_black).build<RecyclerView>()
        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = adapter
        // With no item animator, adapter changes appear at once, without animation.
        recycleView.itemAnimator = null
    }

    // Views looked up by id are kept here, including misses
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Same cache as in CommonMutiTabActivity: a null entry counts as a miss, so ids that are not
     * found are looked up again on each call.
     */
    fun findCachedView(i : Int): View? {
        viewCache ?: let {
            viewCache = HashMap()
        }
        var view = viewCache?.get(i) ?: null
        view ?: let {
            view = findViewById(i)
            viewCache?.put(i,view)
        }
        return view
    }
}
