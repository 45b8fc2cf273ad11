/*
 * Base screen for punishment management with tabbed pages: a CommonTabLayout and a ViewPager are
 * kept in step, and a nested FragmentPagerAdapter holds one ManagePunishListFragment per page.
 * Subclasses supply tab titles, click listeners and presenters through open hooks that initView
 * reads once to set up the adapter. getPunishItem and removePunishItem forward a row position to
 * whichever page is showing.
 */
package com.obrovan.wireless.group.main.activity

import android.os.Bundle
import android.view.Menu

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter.OnItemClickedListener
import com.sybevik.jianshu.core.http.models.group.IPunishModel
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.obrovan.group.R
import com.obrovan.wireless.group.main.fragment.ManagePunishListFragment
import com.obrovan.wireless.group.main.presenter.ManagePunishListContract

open class BaseManagePunishActivity : BaseJianShuActivity(), ViewPager.OnPageChangeListener, OnTabSelectListener {

    private lateinit var commonTabLayout: CommonTabLayout
    private lateinit var mViewPager: ViewPager
    private lateinit var mPagerAdapter: ManagePunishPagerAdapter

    /**
     * Hook for the first page's presenter; null leaves that fragment without one.
     */
    open fun getManageListPresenter(): com.obrovan.wireless.group.main.presenter.ManagePunishListContract.Presenter? {
        return null
    }

    /**
     * Same as above for the second page.
     */
    open fun getManageRecordPresenter(): com.obrovan.wireless.group.main.presenter.ManagePunishListContract.Presenter? {
        return null
    }

    /**
     * Its size becomes the page count, and initView calls it twice, once for the adapter and once
     * for the tabs, so both calls must return matching lists; an empty list gives no pages.
     */
    open fun getTabTitles(): ArrayList<CustomTabEntity> {
        return ArrayList<CustomTabEntity>()
    }

    /**
     * Only the first page receives the action-button listener.
     */
    open fun getOnActionBtnClickListener(): OnItemClickedListener? {
        return null
    }

    open fun getOnItemClickListener(): OnItemClickedListener? {
        return null
    }

    override fun initView() {
        super.initView()
        commonTabLayout = mViewBuilder.setId(R.id.ctl_tab).bgWhiteBlack().build() as CommonTabLayout
        mViewPager = mViewBuilder.setId(R.id.vp_common_manage).build() as ViewPager
        mViewPager.addOnPageChangeListener(this)
        commonTabLayout.setOnTabSelectListener(this)
        // The hooks' results are handed to the adapter before it is attached to the pager, so
        // listeners and presenters are in place before any page is shown.
        mPagerAdapter = ManagePunishPagerAdapter(supportFragmentManager, getTabTitles())
        mPagerAdapter.setOnActionBtnClickListener(getOnActionBtnClickListener())
        mPagerAdapter.setOnItemClickListener(getOnItemClickListener())
        mPagerAdapter.setPresenter(getManageListPresenter(), getManageRecordPresenter())
        mViewPager.adapter = mPagerAdapter
        commonTabLayout.setTabData(getTabTitles())
    }

    override fun showNavigationIcon(): Boolean {
        return false
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * A pager swipe moves the tab, and onTabSelect below does the reverse, so either control keeps
     * the other in sync.
     */
    override fun onPageSelected(position: Int) {
        commonTabLayout.setCurrentTab(position)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onTabSelect(position: Int) {
        mViewPager.currentItem = position
    }

    override fun onTabReselect(position: Int) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_common_manage)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_manage_post, menu)
        return true
    }

    /**
     * Position is a row index within whichever page the pager currently shows; for example, with
     * page 1 visible it reads from the record fragment.
     */
    fun getPunishItem(position: Int): IPunishModel? {
        val item = mPagerAdapter.getItem(mViewPager.currentItem)
        return if (item is ManagePunishListFragment) {
            item.getPunishItem(position)
        } else {
            null
        }
    }

    /**
     * Removes from the visible page only, in the same way getPunishItem reads.
     */
    fun removePunishItem(position: Int) {
        val item = mPagerAdapter.getItem(mViewPager.currentItem)
        if (item is ManagePunishListFragment) {
            item.removePunishItem(position)
        }
    }

    class ManagePunishPagerAdapter(fm: FragmentManager, private var tabTitles: ArrayList<CustomTabEntity>) : FragmentPagerAdapter(fm) {

        /**
         * Both fragments are built, or taken back from the fragment manager, with the adapter, and
         * getItem returns these same instances on every call.
         */
        private val manageListFragment = fm.findFragmentByTag("android:switcher:${R.id.vp_common_manage}:0") as? ManagePunishListFragment ?: ManagePunishListFragment()
        /**
         * The tag follows FragmentPagerAdapter's own naming of pages by pager id and position, so
         * fragments the manager restored after recreation receive the listeners and presenters
         * instead of fresh copies that are never shown.
         */
        private val mangeRecordFragment = fm.findFragmentByTag("android:switcher:${R.id.vp_common_manage}:1") as? ManagePunishListFragment ?: ManagePunishListFragment()

        override fun getCount(): Int {
            return tabTitles.size
        }

        /**
         * Any position other than 0, including out-of-range ones, returns the record fragment.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> manageListFragment
                else -> mangeRecordFragment
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return tabTitles[position].tabTitle
        }

        fun setOnActionBtnClickListener(listener: OnItemClickedListener?) {
            manageListFragment.onActionBtnClickListener = listener
        }

        fun setOnItemClickListener(listener: OnItemClickedListener?) {
            manageListFragment.onItemClickedListener = listener
            mangeRecordFragment.onItemClickedListener = listener
        }

        /**
         * Each presenter is first given its fragment as view, then stored on it; a null presenter
         * skips the binding but still clears that fragment's mPresenter.
         */
        fun setPresenter(listPresenter: ManagePunishListContract.Presenter?, recordPresenter: ManagePunishListContract.Presenter?) {
            listPresenter?.let {
                listPresenter.setView(manageListFragment)
            }

            recordPresenter?.let {
                recordPresenter.setView(mangeRecordFragment)
            }
            manageListFragment.mPresenter = listPresenter
            mangeRecordFragment.mPresenter = recordPresenter
        }
    }

}
