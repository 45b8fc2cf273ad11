/*
 * Turns a list of HobbyModel into ViewPager pages, one SameInterestsFragment per model, each
 * titled with the model's name. updateData replaces the list and bumps a generation counter.
 * getItemId folds that counter into each page id, and getItemPosition returns POSITION_NONE, so
 * after an update the pager drops its old pages and builds new fragments.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.sybevik.jianshu.core.http.models.HobbyModel
import com.sybevik.jianshu.ui.home.main.follow.makefriend.fragment.SameInterestsFragment

class SameInterestsAuthorsViewPagerAdapter(var mContext: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    var mModels: MutableList<HobbyModel>? = null

    private var mGeneration = 0L

    override fun getCount() = mModels?.size ?: 0

    override fun getItem(position: Int): Fragment {
        return SameInterestsFragment.newInstance(mModels?.get(position))
    }

    override fun getItemId(position: Int): Long {
        // Generation in the high 32 bits, position in the low bits: generation 2, position 3 gives
        // 8589934595, so ids from different updates never collide.
        return (mGeneration shl 32) + position
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // A null model or a null name gives an empty title.
        return mModels?.get(position)?.name ?: ""
    }

    fun updateData(datas: MutableList<HobbyModel>?) {
        mModels = datas
        // Incremented before notifying, so ids requested during the refresh already carry the new
        // generation.
        mGeneration++
        notifyDataSetChanged()

    }
}
