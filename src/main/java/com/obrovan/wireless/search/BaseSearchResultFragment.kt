/*
 * Base fragment for search-result lists. It reads the search keyword from its arguments in
 * onCreate, then on view setup wires a vertical RecyclerView to the adapter each subclass supplies
 * and hands the refresh view to the lazy-load base. Theme switches are forwarded to that adapter,
 * and scrollToTop, getRecyclerView and updateSearchKeyWord let outside code drive the list and the
 * keyword.
 */
package com.obrovan.wireless.search

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.common.base.theme.ThemeChangeListener
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.obrovan.jshulib.R
import kotlin.jvm.JvmField

abstract class BaseSearchResultFragment : LazyLoadFragment() {

    protected var mRecyclerView: RecyclerView? = null
    private var mRefreshView: JSSwipeRefreshLayout? = null

    @JvmField
    var mSearchKeyword = ""

    override fun getLayoutId() = R.layout.fragment_article_recycler

    override fun getReplaceableViewId() = R.id.article_recycler

    override fun initView(rootView: View?) {
        super.initView(rootView)
        mRefreshView = getViewById(R.id.refresh_view) as JSSwipeRefreshLayout?
        mRecyclerView = getViewById(R.id.article_recycler) as RecyclerView?

        mRecyclerView?.let {
            it.layoutManager = LinearLayoutManager(context)
            // getAdapter is called here and again in onSwitchTheme, so the list and the theme
            // notice reach the same adapter only when both calls return the same object.
            it.adapter = getAdapter()
            it.itemAnimator = DefaultItemAnimator()
        }

        setRefreshLayout(mRefreshView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            val keyword = arguments.getString(SEARCH_KEY_WORD)
            if (keyword != null) {
                mSearchKeyword = keyword
            }
        }
    }

    protected abstract fun getAdapter(): RecyclerView.Adapter<*>

    override fun onSwitchTheme(themeEnum: ThemeManager.THEME, typedValue: TypedValue) {
        // The adapter from getAdapter must implement ThemeChangeListener, or this cast throws when the
        // theme switches.
        super.onSwitchTheme(themeEnum, typedValue)
        (getAdapter() as ThemeChangeListener).notifyThemeChanged(themeEnum)
    }

    fun scrollToTop() {
        // Does nothing until initView has found the list.
        mRecyclerView?.scrollToPosition(0)
    }

    fun getRecyclerView() = mRecyclerView

    open fun updateSearchKeyWord(keyWord: String) {
        mSearchKeyword = keyWord
    }

    companion object {
        const val SEARCH_KEY_WORD = "searchKeyWord"
    }
}
