/*
 * Shows a two-page pager of topic lists, with open topics on page 0 and closed topics on page 1,
 * and a tab strip that stays in step with the pager in both directions. The host activity is cast
 * to ManageTopicContract.View and receives the add-topic clicks. The public methods send new,
 * edited or refreshed topics to the matching list fragment through the adapter. onActivityCreated
 * relies on viewPager and commonTabLayout already being set by initView, and mAdapter is unset
 * until then, so the outer methods throw if called earlier.
 */
package com.obrovan.wireless.topic.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.view.FragmentTitleBar
import com.sybevik.jianshu.core.http.models.TopicModel
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.obrovan.group.R
import com.obrovan.wireless.topic.contract.ManageTopicContract
import com.obrovan.wireless.topic.model.TabEntity

class ManageTopicMainFragment : BaseJianShuFragment(), ViewPager.OnPageChangeListener, OnTabSelectListener {


    private lateinit var titleBar: FragmentTitleBar
    private lateinit var tvAddTopic: TextView
    private lateinit var viewPager: ViewPager
    private lateinit var commonTabLayout: CommonTabLayout
    private lateinit var mAdapter: TopicPagerAdapter
    private lateinit var mView: ManageTopicContract.View

    fun addTopicAtFirst(topic: TopicModel, state: String) {
        // "active" selects page 0, and any other state string, including an unknown one, selects
        // the closed page 1.
        val index = if (state == "active") 0 else 1
        // getItem returns the instance the adapter stored, not a new one, so the topic reaches the
        // list the user sees.
        val fragment = mAdapter.getItem(index)
        if (fragment is ManageTopicListFragment) {
            fragment.addTopicAtFirst(topic)
        }
    }

    fun editTopic(topic: TopicModel, state: String) {
        // Uses the same state-to-page mapping as addTopicAtFirst, so an edit lands in the same
        // list an add would.
        val index = if (state == "active") 0 else 1
        val fragment = mAdapter.getItem(index)
        if (fragment is ManageTopicListFragment) {
            fragment.editTopic(topic)
        }
    }

    /**
     * Keeps the two list fragments the pager actually shows, including ones restored after
     * recreation, so getItem returns the instances that the outer methods call into.
     */
    class TopicPagerAdapter(fm: FragmentManager, private var tabEntities: List<CustomTabEntity>) : FragmentPagerAdapter(fm) {

        /**
         * These are only fallbacks for when the FragmentManager has no saved page; instantiateItem
         * overwrites them with the fragment it actually attaches.
         */
        private var openTopicFragment: Fragment = ManageTopicListFragment.newActive()
        private var closeTopicFragment: Fragment = ManageTopicListFragment.newClosed()

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            // Any position other than 1 is stored as the open page, which matches the branch in
            // getItem.
            if (position == 1) closeTopicFragment = fragment else openTopicFragment = fragment
            return fragment
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Titles come from the same list that is handed to the tab strip, so the page count
            // and the tab labels cannot drift apart.
            return tabEntities[position].tabTitle
        }

        override fun getCount(): Int {
            return tabEntities.size
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                // Position 1 is the closed list and every other position falls back to the open
                // list, e.g. getItem(0) and getItem(5) both return openTopicFragment.
                1 -> closeTopicFragment
                else -> openTopicFragment
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_manage_topic
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        activity?.let {
            titleBar = FragmentTitleBar(it, rootView)
            titleBar.setTitle(R.string.title_manage_topic)
            titleBar.setRightActionText(R.string.add_topic)
            titleBar.setRightActionTextColor(it.resources.getColor(R.color.red_ea6f5a))
        }
        mViewBuilder.setId(R.id.tv_action_right)
        tvAddTopic = mViewBuilder.build()
        mViewBuilder.setId(R.id.vp_topic)
        mViewBuilder.bgWhiteBlack()
        viewPager = mViewBuilder.build()
        mViewBuilder.setId(R.id.ctl_tab)
        mViewBuilder.bgWhiteBlack()
        commonTabLayout = mViewBuilder.build()
        // Together with the tab listener, this forms a two-way sync: a swipe updates the tab in
        // onPageSelected and a tab tap moves the page in onTabSelect.
        viewPager.addOnPageChangeListener(this)
        commonTabLayout.setOnTabSelectListener(this)
        // mView is read only when the click happens, so it just has to be set by onActivityCreated
        // before the first tap.
        tvAddTopic.setOnClickListener { mView.showAddTopicFragment() }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws ClassCastException if the host activity does not implement the contract.
        mView = activity as ManageTopicContract.View
        val list: ArrayList<CustomTabEntity> = arrayListOf()
        list.add(TabEntity(getString(R.string.tab_opened_topic)))
        list.add(TabEntity(getString(R.string.tab_closed_topic)))
        // The order of the list fixes the page indices that the outer methods hard-code: opened
        // topics at 0 and closed topics at 1.
        mAdapter = TopicPagerAdapter(childFragmentManager, list)
        viewPager.adapter = mAdapter
        commonTabLayout.setTabData(list)
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        commonTabLayout.currentTab = position

    }

    override fun onTabSelect(position: Int) {

        viewPager.currentItem = position
    }

    override fun onTabReselect(position: Int) {

    }

    fun refresh() {
        // Only the open-topics page is refreshed, and the closed list keeps its current contents.
        val fragment = mAdapter.getItem(0)
        if (fragment is ManageTopicListFragment) {
            fragment.onRefresh()
        }
    }
}
