/*
 * Draws a circular progress indicator: an outer disc, an inner disc inset by the border width, a
 * pie wedge for the current progress, and the progress number centred as text. XML attributes set
 * the border width and text size once, during construction. setProgress stores the value and
 * invalidates. onDraw then picks colours for all three paints from the progress range (0-19,
 * 20-49, 50-100) and redraws. onLayout caches the width and height that onDraw uses for all
 * geometry, so any draw before the first layout works with a zero size.
 */
package com.obrovan.jshulib.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.obrovan.jshulib.R

/**
 * Description 饼状的进度条
 *
 */
class PieProgressView(var mContext: Context, var attrs: AttributeSet?, defStyleAttr: Int) :
    View(mContext, attrs, defStyleAttr) {
    /**
     * Without attrs, extractAttrs does nothing, so the default border width and text size apply.
     */
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    /**
     * Set only in onLayout. They stay 0 until the view has been laid out.
     */
    private var mHeight = 0
    private var mWidth = 0
    /**
     * Rebuilt several times in each onDraw, once for the outer disc and once for each inner shape.
     */
    private lateinit var mRect: RectF // 扫描的矩形
    private lateinit var mOutCirclePaint: Paint // 外圆paint
    private lateinit var mInnerCirclePaint: Paint // 内圆paint
    private lateinit var mProgressPaint: Paint // 进度paint
    private lateinit var mTextPaint: Paint // 文字paint

    /**
     * Setting this field directly does not redraw; setProgress does. A value outside 0..100
     * matches no branch in onDraw, so the paints keep the colours from the last draw or from init.
     */
    var mCurrentProgress = 60 // 默认当前进度60
    /**
     * getDimension returns pixels, and this default is used as is, so without the attribute the
     * border is 10 pixels rather than 10dp.
     */
    var mBorderWidth = CONST_VAL_DEAULT_BORDER_WIDTH // 边框宽度 默认10f
    var mTextSize = CONST_VAL_DEAULT_TEXT_SIZE

    init {

        mOutCirclePaint = Paint().apply {
            isAntiAlias = true
            color = resources.getColor(R.color.yellow)
            style = Paint.Style.FILL
        }

        mInnerCirclePaint = Paint().apply {
            isAntiAlias = true
            color = resources.getColor(R.color.blue)
            style = Paint.Style.FILL
        }

        mProgressPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
        }

        mTextPaint = Paint().apply {
            isAntiAlias = true
            getTextBounds("$mCurrentProgress", 0, "$mCurrentProgress".length, Rect())
            style = Paint.Style.FILL
            color = resources.getColor(R.color.black)
            isFakeBoldText = true
            textAlign = Paint.Align.CENTER
        }
        // extractAttrs must run before initViewParams, because initViewParams copies mTextSize
        // into the text paint.
        extractAttrs(attrs)
        initViewParams()
    }

    private fun extractAttrs(attrs: AttributeSet?) {
        attrs?.let {
            // The TypedArray is recycled right after the two dimensions are read.
            val a = mContext.obtainStyledAttributes(it, R.styleable.PieProgressView)
            mBorderWidth = a.getDimension(
                R.styleable.PieProgressView_progressBorderWidth,
                CONST_VAL_DEAULT_BORDER_WIDTH
            )
            mTextSize = a.getDimension(
                R.styleable.PieProgressView_progressTextSize,
                CONST_VAL_DEAULT_TEXT_SIZE
            )
            a.recycle()
        }
    }

    private fun initViewParams() {
        mTextPaint.textSize = mTextSize
    }

    /**
     * drawArc(mRect, 0f, 360f, false, paint)
     * 第一个参数：RectF,即矩形
     * 第二个参数：float startAngle, 圆弧起始的角度
     * 第三个参数：sweepAngle, 圆弧的弧度
     * 第四个参数：useCenter: 是否有弧形的两边, true为有弧形两边, false没有
     * 第五个参数：Paint paint:  画笔
     * */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Colours are chosen again on every draw; for example, a progress of 35 falls in 20..49
        // and uses that range's three colours.
        when (mCurrentProgress) {
            in 0..19 -> {
                mOutCirclePaint.color = resources.getColor(R.color.pie_progress_between_0_and_20_out)
                mInnerCirclePaint.color = resources.getColor(R.color.pie_progress_between_0_and_20_inner)
                mProgressPaint.color = resources.getColor(R.color.pie_progress_between_0_and_20_progress)
            }
            in 20..49 -> {
                mOutCirclePaint.color = resources.getColor(R.color.pie_progress_between_20_and_50_out)
                mInnerCirclePaint.color = resources.getColor(R.color.pie_progress_between_20_and_50_inner)
                mProgressPaint.color = resources.getColor(R.color.pie_progress_between_20_and_50_progress)
            }
            in 50..100 -> {
                mOutCirclePaint.color = resources.getColor(R.color.pie_progress_above_50_out)
                mInnerCirclePaint.color = resources.getColor(R.color.pie_progress_above_50_inner)
                mProgressPaint.color = resources.getColor(R.color.pie_progress_above_50_progress)
            }
        }

        // The outer disc fills the whole view; if width and height differ, it is drawn as an oval.
        mRect = RectF(
            0f,
            0f,
            mWidth.toFloat(),
            mHeight.toFloat()
        )
        // A 360-degree sweep with a fill paint draws a complete filled oval, so useCenter has no
        // visible effect here.
        canvas?.drawArc(mRect, 0f, 360f, false, mOutCirclePaint)

        // Insetting all four sides by the border width leaves a visible ring of the outer colour.
        // For a 200px view with a 10px border, the inner oval spans 10..190 on each axis.
        mRect = RectF(
            mBorderWidth,
            mBorderWidth,
            mWidth - mBorderWidth,
            mHeight - mBorderWidth
        )
        canvas?.drawArc(mRect, 0f, 360f, false, mInnerCirclePaint)

        // Same bounds as the inner disc, so the wedge covers part of the inner disc and never the
        // ring.
        mRect = RectF(
            mBorderWidth,
            mBorderWidth,
            mWidth - mBorderWidth,
            mHeight - mBorderWidth
        )
        // The wedge starts at -90 degrees (12 o'clock) and the negative sweep runs
        // counter-clockwise; progress 60 gives a sweep of -216 degrees. useCenter true joins the
        // arc ends to the centre to form a pie slice.
        canvas?.drawArc(
            mRect,
            -90f,
            -360 * (mCurrentProgress / 100f),
            true,
            mProgressPaint
        )

        // The font metrics give the baseline that centres the text vertically. With top -30 and
        // bottom 8, the offset is 38/2 - 8 = 11, so the baseline sits at height/2 + 11.
        val top = mTextPaint.fontMetrics.top
        val bottom = mTextPaint.fontMetrics.bottom
        canvas?.drawText(
            "$mCurrentProgress",
            mWidth / 2f,
            mHeight / 2f + (bottom - top) / 2 - bottom,
            mTextPaint
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Caching the laid-out size here gives onDraw current dimensions after any resize.
        mHeight = height
        mWidth = width
    }

    @SuppressLint("SwitchIntDef")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The spec sizes are used whatever the mode, so wrap_content takes all the space the
        // parent allows.
        val w = View.MeasureSpec.getSize(widthMeasureSpec)
        val h = View.MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(w, h)
    }

    /**
     * invalidate schedules onDraw, which recolours the paints and redraws the wedge and number for
     * the new value.
     */
    fun setProgress(progress: Int) {
        mCurrentProgress = progress
        invalidate()
    }

    companion object {
        /**
         * Both defaults are in pixels, because they are passed straight through getDimension and
         * on to the paint.
         */
        const val CONST_VAL_DEAULT_BORDER_WIDTH: Float = 10f
        const val CONST_VAL_DEAULT_TEXT_SIZE: Float = 30f
    }
}
