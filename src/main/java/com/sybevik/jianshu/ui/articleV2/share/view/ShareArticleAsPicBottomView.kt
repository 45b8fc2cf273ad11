/*
 * A bottom bar that shows one of two layouts, chosen by an integer type: 0 for share and save
 * buttons, 1 for a members-only hint. The type comes from the XML attribute or from setViewType.
 * updateView inflates each layout at most once, tags it with its type, binds its clicks and then
 * hides every other child. Clicks go to the two listener interfaces, which must be assigned before
 * the user taps.
 */
package com.sybevik.jianshu.ui.articleV2.share.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.obrovan.haruki.R

class ShareArticleAsPicBottomView : FrameLayout {

    private val inflater: LayoutInflater
    /**
     * Created lazily. It is keyed by view id alone, so ids are looked up across every inflated
     * layout.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * -1 means no layout has been chosen, and updateView does nothing while it holds that value.
     */
    private var viewType = -1
    /**
     * Maps a type to its layout resource. Types with no entry are never inflated.
     */
    private var viewResIds = SparseArray<Int>()
    lateinit var shareTypeListener: OnShareTypeBtnClickListener
    lateinit var memberTypeListener: OnMemberTypeClickListener

    fun setOnShareTypeBtnClickListener(listener: OnShareTypeBtnClickListener) {
        shareTypeListener = listener
    }

    fun setOnMemberTypeClickListener(listener: OnMemberTypeClickListener) {
        memberTypeListener = listener
    }


    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    ) {
        // The inflater and the layout table must exist before readAttributes, because that call
        // may already inflate a layout.
        inflater = LayoutInflater.from(context)
        registerLayouts()
        readAttributes(attrs)
    }

    private fun registerLayouts() {
        registerLayout(0, R.layout.item_share_article_bottom_share)
        registerLayout(1, R.layout.item_share_article_bottom_member)
    }


    private fun readAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(
                attrs,
                R.styleable.ShareArticleAsPicBottomView
            )
            // When the attribute is missing the type defaults to 0, the share layout. A view built
            // in code without attrs keeps -1 and shows nothing until setViewType is called.
            viewType = ta.getInt(0, 0)
            ta.recycle()

            updateView()
        }
    }


    private fun updateView() {
        if (viewType > -1) {
            val currentStatusView = findViewWithTag<View>(viewType)
            if (currentStatusView == null) {
                val resId = viewResIds[viewType]
                if (resId != null) {
                    // The layout is inflated without attaching it, then added here, so each type
                    // gets exactly one tagged child.
                    val inflatedView = inflater.inflate(resId, this, false)
                    inflatedView.tag = viewType
                    addView(inflatedView)
                    // bindActions reads the field viewType, which at this point matches the layout
                    // that was just added.
                    bindActions()
                }
            }
            showChildOfType(viewType)
        }
    }

    private fun showChildOfType(viewType: Int) {
        // Every child is hidden first, so only the child tagged with the requested type stays
        // visible.
        for (i in 0 until childCount) {
            getChildAt(i)?.visibility = View.GONE
        }
        findViewWithTag<View>(viewType)?.visibility = View.VISIBLE
    }

    private fun bindActions() {
        when (viewType) {
            0 -> {
                bindShareActions()
            }
            1 -> {
                bindMemberHint()
            }
            else -> {
            }
        }
    }

    private fun bindMemberHint() {
        val spannableString =
            SpannableString("该模板仅会员可以使用，马上开通")
        // The span runs from index 11 to the end of the string, which colours its last four
        // characters.
        spannableString.setSpan(
            ForegroundColorSpan(resources.getColor(com.sybevik.jianshu.R.color.color_3194d0)),
            11,
            "该模板仅会员可以使用，马上开通".length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val tv_member_type = findCachedViewById(R.id.tv_member_type) as TextView?
        tv_member_type?.text = spannableString
        tv_member_type?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Throws if setOnMemberTypeClickListener was never called, because the field is
                // lateinit.
                memberTypeListener.onMemberTypeClick()
            }
        })
    }

    private fun bindShareActions() {
        val shareView =
            findCachedViewById(R.id.generate_pic_action_share_picture) as FrameLayout?
        shareView?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Like the member hint, these clicks require shareTypeListener to have been set.
                shareTypeListener.onShareClick()
            }
        })
        val savePircture =
            findCachedViewById(R.id.generate_pic_action_save_picture) as FrameLayout?
        savePircture?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                shareTypeListener.onSaveClick()
            }
        })
    }

    fun setViewType(viewType: Int) {
        // Setting the current type again is ignored, so no work is repeated.
        if (this.viewType != viewType) {
            this.viewType = viewType
            updateView()
        }
    }

    private fun registerLayout(type: Int, resId: Int) {
        viewResIds.put(type, resId)
    }

    interface OnShareTypeBtnClickListener {
        fun onShareClick()
        fun onSaveClick()
    }

    interface OnMemberTypeClickListener {
        fun onMemberTypeClick()
    }

    /***
     * find view by id (cache supported)
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        // A null lookup is cached too. Because null still counts as a miss, findViewById runs
        // again on the next call, which allows a view inflated later to be found.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

}
