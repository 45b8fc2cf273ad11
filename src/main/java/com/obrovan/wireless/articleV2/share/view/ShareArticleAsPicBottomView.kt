/*
 * A bottom bar that keeps at most one inflated child per view type and shows only the child for
 * the current type. Layout ids sit in residArray keyed by type. On the first request for a type,
 * renderView inflates that layout, tags the child with the type, adds it and wires its clicks.
 * showLayoutView then hides every child and shows the one whose tag matches. The type comes from
 * the viewType XML attribute at construction or from setViewType later, and the share listener
 * must be set before its buttons can be tapped, since the property is lateinit.
 */
package com.obrovan.wireless.articleV2.share.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.obrovan.article.R

class ShareArticleAsPicBottomView
@JvmOverloads
constructor(
    private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(mContext, attrs, defStyleAttr) {

    private lateinit var mInflater: LayoutInflater
    // Maps each view type to its layout resource id. setDefaultResources fills it in init, before
    // any render reads it.
    private val residArray = SparseArray<Int>()
    // The value -1 means no type yet. renderView does nothing while it is negative, so a bar built
    // in code with null attrs stays empty until setViewType is called.
    private var currentViewType = -1

    lateinit var shareTypeListener: onShareTypeClickListener
    lateinit var unvalaibleTypeListener: onUnvalaibleTypeClickListener

    init {
        mInflater = LayoutInflater.from(mContext)

        // Must run before extractAttrs, which may render at once and needs the layout ids already
        // stored.
        setDefaultResources()
        extractAttrs(attrs)
    }

    private fun extractAttrs(attrs: AttributeSet?) {
        if (mContext != null && attrs != null) {
            val typedArray: TypedArray =
                mContext.obtainStyledAttributes(
                    attrs, R.styleable.ShareArticleAsPicBottomView
                )
            // A missing attribute falls back to VIEW_TYPE_SHARE, so a bar inflated from XML
            // without viewType still renders the share layout.
            currentViewType =
                typedArray.getInt(
                    R.styleable.ShareArticleAsPicBottomView_viewType, VIEW_TYPE_SHARE
                )
            typedArray.recycle()
            renderView()
        }
    }

    private fun initShareTypeFunction() {
        findViewById<TextView>(R.id.generate_pic_action_share_picture)?.setOnClickListener {
            shareTypeListener.onShareClick()
        }
        findViewById<TextView>(R.id.generate_pic_action_save_picture)?.setOnClickListener {
            shareTypeListener.onSaveClick()
        }
    }

    private fun initMemberTypeFuction() {

    }

    private fun initViewFunction() {
        val viewTag = if (currentViewType > -1) currentViewType else null
        when (viewTag) {
            VIEW_TYPE_SHARE -> initShareTypeFunction()
            VIEW_TYPE_UNVALAIBLE -> initMemberTypeFuction()
            else -> {
            }
        }
    }

    /**
     * 渲染views
     */
    private fun renderView() {
        val viewTag = if (currentViewType > -1) currentViewType else null
        if (viewTag != null) {
            // An existing child is reused. Switching 0, then 1, then 0 inflates each layout once;
            // the last switch only swaps visibility.
            if (findViewWithTag<View?>(viewTag) == null) {
                val layoutId = residArray.get(viewTag)
                // A type with no stored layout id inflates nothing. showLayoutView still runs,
                // hides every child and finds no match, leaving the bar blank.
                if (layoutId != null) {
                    val inflateView = mInflater.inflate(layoutId, this, false)
                    inflateView.tag = currentViewType
                    addView(inflateView)
                    // Runs after addView so findViewById can reach the new child's buttons.
                    initViewFunction()
                }
            }

            showLayoutView(viewTag)
        }
    }

    /**
     * 设置默认游览view
     */
    private fun setDefaultResources() {
        setDefaultView(VIEW_TYPE_SHARE, R.layout.item_share_article_bottom_share)
        setDefaultView(VIEW_TYPE_UNVALAIBLE, R.layout.item_share_article_bottom_member)
    }

    private fun setDefaultView(type: Int, layoutId: Int) {
        residArray.put(type, layoutId)
    }


    private fun showLayoutView(viewType: Int) {
        val childCount = childCount
        for (i in 0 until childCount) {
            getChildAt(i)?.let {
                it.visibility = GONE
            }
        }

        val showView = findViewWithTag<View?>(viewType)
        if (showView != null) {
            showView.visibility = View.VISIBLE
        }
    }

    /**
     * TODO：点击事件
     */
    fun setOnMemberTypeClickListener(listener: onUnvalaibleTypeClickListener) {
        unvalaibleTypeListener = listener
    }

    fun setOnShareTypeBtnClickListener(listener: onShareTypeClickListener) {
        shareTypeListener = listener
    }

    fun setViewType(viewType: Int) {
        // Asking for the current type again does nothing. A negative type updates the field, but
        // renderView then skips, leaving the previously shown child visible.
        if (currentViewType == viewType) return
        currentViewType = viewType
        renderView()
    }


    companion object {
        const val VIEW_TYPE_SHARE = 0
        const val VIEW_TYPE_UNVALAIBLE = 1
    }

    interface onUnvalaibleTypeClickListener {
        fun onMemberTextClick()
    }

    interface onShareTypeClickListener {
        fun onShareClick()
        fun onSaveClick()
    }
}
