/*
 * Shows a titled list screen: the base recycler activity is given the about-us label and an
 * adapter by this class, and launch starts the screen from any Context with a plain explicit
 * intent.
 */
package com.sybevik.jianshu.ui.user.settings.about.activity

import android.content.Context
import android.content.Intent

import com.sybevik.jianshu.common.base.activity.BaseRecycleActiivty
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.ui.user.settings.about.adapter.AboutUsAdapter

class AboutUsActivityNew : BaseRecycleActiivty() {
    companion object {

        const val CONST_LABEL = "关于我们"

        fun launch(context: Context) {
            val intent = Intent(context, AboutUsActivityNew::class.java)
            context.startActivity(intent)
        }
    }


    override fun getLabelText(): String {
        return CONST_LABEL
    }

    /**
     * A new AboutUsAdapter is built on each call.
     */
    override fun getAdapter(): BaseRecyclerViewAdapter<Any> {
        return AboutUsAdapter(this)
    }
}
