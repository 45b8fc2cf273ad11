/*
 * A RelativeLayout compound view that inflates a fixed child layout and shows a top element above
 * a bottom text, with an optional sub-text and a frame for tag views. The top element is either a
 * text or an image. The constructor fills the m-prefixed fields with code defaults, inflates the
 * layout, and takes the layout's own text colors as color defaults. It then lets XML attributes
 * override these values, and renderView pushes every field into the children. The public setters
 * write straight to child views found by id and never update the fields. The tag methods manage
 * the tag frame's children and visibility separately.
 */
package com.sybevik.jianshu.common.view.mine

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.sybevik.jianshu.common.R
import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.util.DeviceUiUtils

class CommonUserPageView : RelativeLayout {
    /**
     * Within this class it is read only by the constructor.
     */
    var attributes: AttributeSet? = null
    private val mViewContext: Context
    private val mInfalter: LayoutInflater
    /**
     * Chooses which top child is shown and gates every setTop* setter; only the constructor sets
     * it, from attributes, and setTopViewType never changes it.
     */
    private var mTopViewType: Int = 0
    /**
     * Drawable resource id for the image top; stays 0 when unset and is applied only when the type
     * is image.
     */
    private var mTopImageSrc: Int = 0
    private var mTopTextColor: Int = 0
    /**
     * Sizes are whole numbers read from attributes and applied in sp units.
     */
    private var mTopTextSize: Float = 0.toFloat()
    /**
     * Starts as the empty string, but becomes null when attributes are given without topText,
     * because getString returns null for a missing attribute.
     */
    private var mTopTextStr: String?
    private var mBottomTextColor: Int = 0
    private var mBottomTextSize: Float = 0.toFloat()
    private var mBottomTextStr: String?
    private var mBottomSubTextVisibility: Int = 0
    private var mContentAlign: Int = 0
    /**
     * Gap in dp between the top element and the bottom text, applied as bottom_tv's top margin.
     */
    private var mMiddleGapWidth: Int = 0
    /**
     * Padding in pixels as returned by getDimension, truncated to whole pixels when applied to
     * view_root.
     */
    private var mRootPaddingLeft: Float = 0.toFloat()
    private var mRootPaddingTop: Float = 0.toFloat()
    private var mRootPaddingRight: Float = 0.toFloat()
    private var mRootPaddingBottom: Float = 0.toFloat()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        this.mViewContext = context
        this.attributes = attrs
        this.mInfalter = LayoutInflater.from(context)

        // Code defaults for a view built without attributes; extractAttrs falls back to the same
        // constants for missing attributes.
        mTopViewType = TOP_VIEW_TYPE_TEXT
        mTopTextStr = ""
        mBottomTextStr = ""
        mTopTextSize = DEFAULT_TOP_TEXT_SIZE.toFloat()
        mBottomTextSize = DEFAULT_TOP_BOTTOM_SIZE.toFloat()
        mContentAlign = CONTENT_ALIGN_DIRECTION_CENTER

        // Must run before the findViewById calls below, because the lookups return null until the
        // layout is inflated and the casts then throw.
        initDefaultValues()
        // Color defaults come from the inflated layout, so a missing color attribute keeps the
        // layout's own color.
        mTopTextColor = (findViewById(R.id.top_tv) as TextView).currentTextColor
        mBottomTextColor = (findViewById(R.id.bottom_tv) as TextView).currentTextColor
        // Attributes override the defaults, and renderView must come last so the children receive
        // the final values.
        extractAttrs(attributes)
        renderView()
    }

    private fun extractAttrs(attrs: AttributeSet?) {
        if (attrs != null) {
            // Each unset attribute falls back to the second argument; the two text reads have no
            // fallback, so they become null when missing.
            val ta = mViewContext.obtainStyledAttributes(attrs,
                    R.styleable.CommonUserPageView)

            mTopViewType = ta.getInt(R.styleable.CommonUserPageView_topViewType,
                    TOP_VIEW_TYPE_TEXT)
            mTopImageSrc = ta.getResourceId(
                    R.styleable.CommonUserPageView_topImageSrc, 0)
            // Read as an integer rather than a dimension, so a value of 19 means 19 sp once
            // setTopTextSize applies it.
            mTopTextSize = ta.getInteger(
                    R.styleable.CommonUserPageView_topTextSize,
                    DEFAULT_TOP_TEXT_SIZE).toFloat()
            mTopTextColor = ta.getColor(
                    R.styleable.CommonUserPageView_topTextColor, mTopTextColor)
            mTopTextStr = ta.getString(
                    R.styleable.CommonUserPageView_topText)
            mBottomTextSize = ta.getInteger(
                    R.styleable.CommonUserPageView_bottomTextSize,
                    DEFAULT_TOP_BOTTOM_SIZE).toFloat()
            mBottomSubTextVisibility = ta.getInteger(
                    R.styleable.CommonUserPageView_bottomSubTextVisibility,
                    BOTTOM_SUB_TEXT_VISIBILITY_GONE)
            mBottomTextColor = ta.getColor(
                    R.styleable.CommonUserPageView_bottomTextColor, mBottomTextColor)
            mContentAlign = ta.getInteger(
                    R.styleable.CommonUserPageView_contentAlign,
                    CONTENT_ALIGN_DIRECTION_CENTER)
            mBottomTextStr = ta.getString(
                    R.styleable.CommonUserPageView_bottomText)

            // Read as a plain integer and converted to pixels later, in setMiddleGap.
            mMiddleGapWidth = ta.getInt(
                    R.styleable.CommonUserPageView_middlePaddingWidth,
                    DEFAULT_TOP_MIDDLE_GAP_WIDTH)
            mRootPaddingTop = ta.getDimension(
                    R.styleable.CommonUserPageView_rootPaddingTop, 0f)
            mRootPaddingLeft = ta.getDimension(
                    R.styleable.CommonUserPageView_rootPaddingLeft, 0f)
            mRootPaddingRight = ta.getDimension(
                    R.styleable.CommonUserPageView_rootPaddingRight, 0f)
            mRootPaddingBottom = ta.getDimension(
                    R.styleable.CommonUserPageView_rootPaddingBottom, 0f)
            // Releases the typed array, so no reads from ta may follow.
            ta.recycle()

        }
    }

    /**
     * Inflates the layout and attaches it to this view, which creates every child that the id
     * lookups depend on.
     */
    private fun initDefaultValues() {
        mInfalter.inflate(R.layout.item_user_page_common_view, this, true)
    }

    /**
     * Applies the fields in a fixed order; setTopViewType runs first and is the only step that
     * reads the top fields.
     */
    private fun renderView() {
        setTopViewType(mTopViewType)
        setRootView(
                mRootPaddingLeft, mRootPaddingTop, mRootPaddingRight, mRootPaddingBottom)
        setBottomView()
        setBottomSubTextView()
        setContentAlignDirection()
        setMiddleGap(mMiddleGapWidth)
    }

    private fun setBottomSubTextView() {
        setBottomSubTextVisibility(mBottomSubTextVisibility)
    }

    private fun setBottomView() {
        setBottomTextSize(mBottomTextSize)
        setBottomTextColor(mBottomTextColor)
        setBottomTextStr(mBottomTextStr)
    }

    private fun setContentAlignDirection() {
        setAlignDirection(mContentAlign)
    }

    /**
     * Padding goes on the inner view_root, not on this view; for example, 10.7 px becomes 10 px.
     */
    private fun setRootView(leftPadding: Float, topPadding: Float, rightPadding: Float, bottomPadding: Float) {
        (findViewById(R.id.view_root) as RelativeLayout).setPadding(
                leftPadding.toInt(), topPadding.toInt(), rightPadding.toInt(), bottomPadding.toInt())
    }

    /**
     * True once any tag view has been added to cover_fl, whatever the frame's visibility.
     */
    fun hasTagView(): Boolean {
        val root = findViewById(R.id.cover_fl) as FrameLayout
        return if (root.childCount == 0) false else true
    }

    /**
     * Hides the tag frame without removing its children, so hasTagView still returns true.
     */
    fun hideTagView() {
        val root = findViewById(R.id.cover_fl) as FrameLayout
        root.visibility = View.GONE
    }

    /**
     * Adds a horizontal rule to the existing RelativeLayout params of topRoot and bottom_tv; a
     * value outside the three constants leaves both views unchanged.
     */
    fun setAlignDirection(direction: Int) {
        when (direction) {
            CONTENT_ALIGN_DIRECTION_LEFT -> {
                (findViewById(R.id.topRoot) as FrameLayout).layoutParams
                        .let {
                            // The cast requires topRoot's params to be RelativeLayout params;
                            // otherwise it throws.
                            it as RelativeLayout.LayoutParams
                            it.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        }
                (findViewById(R.id.bottom_tv) as TextView).layoutParams
                        .let {
                            it as RelativeLayout.LayoutParams
                            it.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        }
            }
            CONTENT_ALIGN_DIRECTION_CENTER -> {
                (findViewById(R.id.topRoot) as FrameLayout).layoutParams
                        .let {
                            it as RelativeLayout.LayoutParams
                            it.addRule(RelativeLayout.CENTER_HORIZONTAL)
                        }
                (findViewById(R.id.bottom_tv) as TextView).layoutParams
                        .let {
                            it as RelativeLayout.LayoutParams
                            it.addRule(RelativeLayout.CENTER_HORIZONTAL)
                        }
            }
            CONTENT_ALIGN_DIRECTION_RIGHT -> {
                (findViewById(R.id.topRoot) as FrameLayout).layoutParams
                        .let {
                            it as RelativeLayout.LayoutParams
                            it.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        }
                (findViewById(R.id.bottom_tv) as TextView).layoutParams
                        .let {
                            it as RelativeLayout.LayoutParams
                            it.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        }
            }
        }
    }

    /**
     * An empty string leaves the current sub-text unchanged; visibility is controlled separately.
     */
    fun setBottomSubTextStr(subTextStr: String) {
        if (!TextUtils.isEmpty(subTextStr)) {
            val tv = findViewById(R.id.bottom_sub_tv) as TextView
            tv.text = subTextStr
        }
    }

    /**
     * Maps the class constants to View visibility, and any other value becomes GONE; for example,
     * 2002 gives INVISIBLE, but View.VISIBLE (0) gives GONE.
     */
    fun setBottomSubTextVisibility(visibility: Int) {
        val tv = findViewById(R.id.bottom_sub_tv) as TextView
        var targetVisibility = View.GONE
        when (visibility) {
            BOTTOM_SUB_TEXT_VISIBILITY_VISIBLE -> targetVisibility = View.VISIBLE
            BOTTOM_SUB_TEXT_VISIBILITY_INVISIBLE -> targetVisibility = View.INVISIBLE
            BOTTOM_SUB_TEXT_VISIBILITY_GONE -> targetVisibility = View.GONE
        }
        tv.visibility = targetVisibility
    }

    fun setBottomTextColor(textColor: Int) {
        val tv = findViewById(R.id.bottom_tv) as TextView
        tv.setTextColor(textColor)
    }

    /**
     * The size is in sp, so 12 renders as 12 scaled pixels.
     */
    fun setBottomTextSize(textSize: Float) {
        val tv = findViewById(R.id.bottom_tv) as TextView
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    }

    fun setBottomTextStr(textStr: String?) {
        val tv = findViewById(R.id.bottom_tv) as TextView
        tv.text = textStr
    }

    /**
     * Converts the dp value with DeviceUiUtils.dpToPx into bottom_tv's top margin, and resets its
     * left, right and bottom margins to 0.
     */
    fun setMiddleGap(gapWidth: Int) {
        val bottom = findViewById(R.id.bottom_tv) as TextView
        val paramsBottom = bottom.layoutParams as RelativeLayout.LayoutParams
        paramsBottom.setMargins(0, DeviceUiUtils.dpToPx(gapWidth.toFloat()), 0, 0)
    }

    /**
     * A null view is ignored, and repeated calls stack more children in cover_fl.
     */
    fun setTagView(`object`: View?) {
        if (`object` != null) {
            val root = findViewById(R.id.cover_fl) as FrameLayout
            root.addView(`object`)
        }
    }

    /**
     * Does nothing unless the constructor's type was image, even if setTopViewType has since
     * switched the visible child.
     */
    fun setTopImageSrc(imageSrc: Int) {
        if (this.mTopViewType == TOP_VIEW_TYPE_IMAGE) {
            val iv = findViewById(R.id.top_iv) as ImageView
            iv.setImageResource(imageSrc)
        }
    }

    /**
     * Guarded by the constructor's type like the other top setters, so the call is ignored when
     * the top is an image.
     */
    fun setTopTextColor(textColor: Int) {
        if (this.mTopViewType == TOP_VIEW_TYPE_TEXT) {
            val tv = findViewById(R.id.top_tv) as TextView
            tv.setTextColor(textColor)
        }
    }

    fun setTopTextSize(textSize: Float) {
        if (this.mTopViewType == TOP_VIEW_TYPE_TEXT) {
            val tv = findViewById(R.id.top_tv) as TextView
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        }
    }

    fun setTopTextStr(textStr: String?) {
        if (this.mTopViewType == TOP_VIEW_TYPE_TEXT) {
            val tv = findViewById(R.id.top_tv) as TextView
            tv.text = textStr
        }
    }

    /**
     * Switches which top child is visible and reapplies the stored top fields; values other than
     * the two types change nothing.
     */
    fun setTopViewType(topViewType: Int) {
        when (topViewType) {
            TOP_VIEW_TYPE_IMAGE -> {
                (findViewById(R.id.top_tv) as TextView).visibility = View.GONE
                (findViewById(R.id.top_iv) as ImageView).visibility = View.VISIBLE
                setTopImageSrc(mTopImageSrc)
            }
            TOP_VIEW_TYPE_TEXT -> {
                (findViewById(R.id.top_tv) as TextView).visibility = View.VISIBLE
                (findViewById(R.id.top_iv) as ImageView).visibility = View.GONE
                setTopTextSize(mTopTextSize)
                setTopTextColor(mTopTextColor)
                setTopTextStr(mTopTextStr)
            }
        }
    }

    /**
     * Points the theme builder at bottom_tv with the gray900 color attribute and builds it; a null
     * builder does nothing.
     */
    fun setViewBuilder(builder: ThemeBinding.Builder?) {
        if (builder != null) {
            builder.setTargetView(findViewById(R.id.bottom_tv) as TextView)
            builder.setTextColorAttr(R.attr.gray900)
            builder.build<View>()
        }
    }

    /**
     * Only reveals cover_fl; it does not check whether any tag view was added.
     */
    fun showTagView() {
        val root = findViewById(R.id.cover_fl) as FrameLayout
        root.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Each group uses its own range: 100x for the top type, 200x for sub-text visibility and
         * 300x for alignment.
         */
        const val TOP_VIEW_TYPE_TEXT = 1001
        const val TOP_VIEW_TYPE_IMAGE = 1002

        const val CONTENT_ALIGN_DIRECTION_LEFT = 3001
        const val CONTENT_ALIGN_DIRECTION_CENTER = 3002
        const val CONTENT_ALIGN_DIRECTION_RIGHT = 3003

        /**
         * Default text sizes in sp for the bottom and top texts, and the default gap in dp.
         */
        const val DEFAULT_TOP_BOTTOM_SIZE = 12
        const val DEFAULT_TOP_TEXT_SIZE = 19
        const val DEFAULT_TOP_MIDDLE_GAP_WIDTH = 0

        /**
         * Only these three values map to a visibility; see setBottomSubTextVisibility.
         */
        const val BOTTOM_SUB_TEXT_VISIBILITY_VISIBLE = 2001
        const val BOTTOM_SUB_TEXT_VISIBILITY_INVISIBLE = 2002
        const val BOTTOM_SUB_TEXT_VISIBILITY_GONE = 2003
    }
}
