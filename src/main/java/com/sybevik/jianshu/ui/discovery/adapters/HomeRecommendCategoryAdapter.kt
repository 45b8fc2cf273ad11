/*
 * A pager adapter that gives each SubjectModel in mCategories its own
 * CommonRecommendCategoryFragment, keyed by the model's id and titled by its name. Each page picks
 * up the shared scroll listener at creation time.
 */
package com.sybevik.jianshu.ui.discovery.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.core.http.models.SubjectModel
import com.sybevik.jianshu.ui.discovery.views.CommonRecommendCategoryFragment

class HomeRecommendCategoryAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    var mScrollListener: RecyclerView.OnScrollListener? = null
    var fm: FragmentManager = fm
    var mCategories: MutableList<SubjectModel> = mutableListOf()

    private fun getKeyID(position: Int): Int {
        return mCategories[position].id
    }

    fun clearChild() {
        // Removes every fragment the manager holds in one transaction, committed at once. When the
        // manager holds none, nothing is committed.
        fm.beginTransaction()?.takeIf { fm.fragments.isNotEmpty() }?.run {
            fm.fragments.iterator().forEach { remove(it) }
            commitNowAllowingStateLoss()
        }
    }

    override fun getCount(): Int {
        return mCategories.size
    }

    override fun getItem(position: Int): Fragment {
        // The safe cast passes null as the title if the name is not a String.
        val fragment = CommonRecommendCategoryFragment.newInstance(getKeyID(position), getPageTitle(position) as? String)
        fragment.setExternalScrollListener(mScrollListener)
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Position -1 gives an empty title; any other position outside mCategories throws.
        return if (position == -1) "" else mCategories[position].name
    }

    fun updateCategories(categories: List<SubjectModel>) {
        // Replaces the list in place without notifying the pager.
        mCategories.clear()
        mCategories.addAll(categories)
    }
}
