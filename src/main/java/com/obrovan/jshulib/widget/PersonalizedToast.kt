/*
 * Builds and shows a long custom toast near the bottom of the screen, with an optional title line
 * and an optional content line, and each line can carry a list of prefix tag items and a list of
 * suffix tag items. setTitle and setContent only store the text and tag lists and return this, so
 * they can be chained. build then inflates the layout, fills or hides each text view, and shows
 * the toast. Nothing is reset after build, so calling build again shows the same text.
 */
package com.obrovan.jshulib.widget

import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.obrovan.jshulib.R
import com.obrovan.jshulib.utils.SpanUtils

/**
 * Description 个性化吐司
 *
 */
class PersonalizedToast {
    /**
     * Created from the application context the first time build runs, then reused by later builds
     * of this instance.
     */
    private val mInflater: LayoutInflater by lazy {
        LayoutInflater.from(AppContext.getContext())
    }

    /**
     * 40dp is converted to pixels once and used as the toast's vertical offset from the bottom
     * edge.
     */
    private val mBottomMargin by lazy {
        DeviceUiUtils.dpToPx(40f)
    }

    /**
     * An empty string here makes build hide the matching view rather than show blank text.
     */
    private var mTitle: String = ""
    private var mContent: String = ""

    // pair分别为特色标签前后缀 前为前缀后为后缀
    private var mTitleTagParam: Pair<MutableList<Any>, MutableList<Any>> = Pair(arrayListOf(), arrayListOf())
    /**
     * Like the title pair, this pair is replaced whole by setContent, never merged.
     */
    private var mContentTagParam: Pair<MutableList<Any>, MutableList<Any>> = Pair(arrayListOf(),
        arrayListOf()
    )

    /**
     * Each call makes a new Toast and inflates a fresh view, so two calls show two separate
     * toasts.
     */
    fun build() {
        val toast = Toast(AppContext.getContext())
        val toastLayout = mInflater.inflate(R.layout.toast_personalized_common, null)
        // The title view is cast as non-null, while the content view below uses a nullable cast
        // with ?.apply, so a missing tv_content only skips that block.
        val titleView = (toastLayout.findViewById(R.id.tv_title) as TextView).apply {
            if (!TextUtils.isEmpty(mTitle)) {
                visibility = View.VISIBLE
                text = SpanUtils.getFeatureTag(mTitle, mTitleTagParam.first, mTitleTagParam.second)
            } else {
                visibility = View.GONE
            }
        }
        val contentView = (toastLayout.findViewById(R.id.tv_content) as TextView?)
            ?.apply {
                if (TextUtils.isEmpty(mContent)) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    text = SpanUtils.getFeatureTag(mContent, mContentTagParam.first, mContentTagParam.second)
                }
            }
        // The toast shows the inflated layout instead of the default toast view.
        toast.view = toastLayout
        toast.setGravity(Gravity.BOTTOM, 0, mBottomMargin)
        toast.duration = Toast.LENGTH_LONG
        toast.show()
    }

    /**
     * The default arguments are fresh empty lists, so a call with only the text adds no tags.
     */
    fun setTitle(
        title: String,
        frontTag: MutableList<Any> = arrayListOf(),
        behindTag: MutableList<Any> = arrayListOf()
    ): PersonalizedToast {
        mTitle = title
        mTitleTagParam = Pair(frontTag, behindTag)
        return this
    }

    fun setContent(
        content: String,
        frontTag: MutableList<Any> = arrayListOf(),
        behindTag: MutableList<Any> = arrayListOf()
    ): PersonalizedToast {
        mContent = content
        mContentTagParam = Pair(frontTag, behindTag)
        return this
    }
}
