/*
 * Shows a list screen built on the base recycler activity by supplying its adapter and title text,
 * then adds a search icon to the menu container and sets the list background from the theme.
 * super.onCreate must run first, because onCreate then looks up linear_menu_container and
 * base_recycle by id in the inherited layout.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.base.activity.BaseRecycleActiivty
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.ui.home.main.follow.makefriend.adapter.FollowMoreFriendAdapter
import com.obrovan.wireless.search.SearchActivity
import org.jetbrains.anko.imageResource

class FollowMoreFriendActivity : BaseRecycleActiivty() {

    companion object {
        const val CONST_LABEL_TEXT = "认识更多朋友"

        /**
         * Starts the screen with an explicit intent and no extras, so callers only need a Context.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, FollowMoreFriendActivity::class.java))
        }
    }

    override fun getAdapter(): BaseRecyclerViewAdapter<Any> {
        // Each call creates a new adapter bound to this activity.
        return FollowMoreFriendAdapter(this)
    }

    override fun getLabelText(): String {
        return CONST_LABEL_TEXT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (findViewById<View>(R.id.linear_menu_container) as LinearLayout)?.also {
            // Wrap_content on both axes keeps the icon at its drawable's own size; tapping it
            // opens the search screen.
            val searchButton = ImageView(this).apply {
                layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                imageResource = R.drawable.icon_search_day
                setOnClickListener { SearchActivity.start(this@FollowMoreFriendActivity) }
            }
            it.addView(searchButton)
        }

        (findViewById<View>(R.id.base_recycle) as RecyclerView).apply {
            val typeValue = TypedValue()
            // Resolves the gray75 theme attribute to a resource id, following references, so the
            // background follows the active theme.
            theme.resolveAttribute(R.attr.gray75, typeValue, true)
            setBackgroundResource(typeValue.resourceId)
        }
    }
}
