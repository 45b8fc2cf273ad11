/*
 * Shows a group's reports on two tabs: the first lists unresolved reports and the second lists all
 * reports. Each tab is a GroupHandleReportsListFragment built with the group id from the launching
 * intent. launch packs the group id, title and manager flag into the intent, and onCreate reads
 * them back before building the title bar and the pager, because both use mGroupId and
 * mIsGroupManager. The title bar offers back navigation, a help dialog and, for managers only, a
 * link to GroupArrangePeopleHandleReportingActivity. The result is set to RESULT_OK at creation
 * and again on destroy, so the caller of startActivityForResult receives OK however the screen is
 * left.
 */
package com.obrovan.wireless.group.report

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.TabSpacingUtil
import com.google.android.material.tabs.TabLayout
import com.obrovan.group.R
import com.obrovan.wireless.group.main.widget.GroupAttentionDialog

class GroupHandleReportsActivity : BaseJianShuActivity() {

    private var mGroupId = 0L

    /**
     * Tab labels in display order; their count sets the adapter's page count, and index 0 maps to
     * the unresolved list while index 1 maps to the full list.
     */
    private val mTitles = arrayOf("未处理", "全部")

    private var mTabLayout: TabLayout? = null

    private var mViewPagerAdapter: HandelReportPagerAdapter? = null

    private var viewPager: ViewPager? = null
    private var mIsGroupManager: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_handle_group_report)
        setResult(Activity.RESULT_OK)
        // A missing intent or extra falls back to false, which hides the manager-only title
        // action.
        mIsGroupManager = intent?.getBooleanExtra(KEY_BOOLEAN ,false)?:false
        val id = intent?.getLongExtra(KEY_DATA,0L)
        val title = intent?.getStringExtra(KEY_TITLE)?:""
        // A missing group id becomes 0 and is passed on unchanged to both list fragments and to
        // the manager screen.
        mGroupId = id?:0
        initTitle(title)
        initViewPager()
    }

    private fun initTitle(title: String) {
        (findViewById<View>(R.id.titlebar_navigation_title) as TextView).text = if(title.isEmpty()) "全部未处理的举报" else title
        findViewById<View>(R.id.titlebar_navigation)?.setOnClickListener {onBackPressed()}

        findViewById<View>(R.id.iv_help)?.setOnClickListener {
            val groupAttentionDialog = GroupAttentionDialog(this)
            groupAttentionDialog.setDialogTitle(getString(R.string.group_report_help_title))
            groupAttentionDialog.setDialogContent(getString(R.string.group_report_help_msg))
            groupAttentionDialog.setDialogPositiveBtnText(getString(R.string.i_know))
            groupAttentionDialog.show()
        }
        // The center title works as a manager-only button: it is set to GONE for non-managers, and
        // a tap opens the staff arrangement screen with the same group id and flag.
        findViewById<View>(R.id.titlebar_center_title)?.also { titleView ->
            titleView.visibility = if(mIsGroupManager) View.VISIBLE else View.GONE
            (titleView as TextView).setTextColor(resources.getColor(R.color.red_ea6f5a))
            titleView.setOnClickListener {
                GroupArrangePeopleHandleReportingActivity.launch(this,mGroupId, mIsGroupManager)
            }
        }
    }

    private fun initViewPager(){
        viewPager = rootView.findViewById(R.id.mutitabs_tab_vp)
        mViewPagerAdapter = HandelReportPagerAdapter(mGroupId,mTitles,supportFragmentManager)
        viewPager?.adapter =   mViewPagerAdapter
        mTabLayout = rootView.findViewById(R.id.tabLayout)

        // Tabs are added here first, but setupWithViewPager then rebuilds the tabs from the
        // adapter's page titles, which are the same strings.
        mTitles.forEach { title ->
            mTabLayout?.let { tabLayout -> tabLayout.addTab(tabLayout.newTab().setText(title)) }
        }
        mTabLayout?.setupWithViewPager(viewPager)

        TabSpacingUtil.setTabMarginsLater(mTabLayout, 15, 15)
    }

    /**
     * Serves the two report lists. Each fragment is created once per adapter and cached in its
     * field, so repeated getItem calls for a page return the same instance.
     */
    class HandelReportPagerAdapter(
        var groupId: Long,
        var titles: Array<String>,
        manager: FragmentManager
        ) : FragmentPagerAdapter(manager) {

        private var mHandleReportsListFragment: GroupHandleReportsListFragment? = null
        private var mHandleReportsListFragmentAll: GroupHandleReportsListFragment? = null

        override fun getCount(): Int {
            return titles.size
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                // Position 0 requests the state "unresolved" and position 1 requests "all". Any
                // other position yields a blank Fragment, which cannot be reached while titles has
                // two entries.
                0 -> (mHandleReportsListFragment?: GroupHandleReportsListFragment.newInstance(groupId, "unresolved")).also { mHandleReportsListFragment = it }
                1 -> (mHandleReportsListFragmentAll?: GroupHandleReportsListFragment.newInstance(groupId, "all")).also { mHandleReportsListFragmentAll = it }
                else -> {
                    Fragment()
                }
            }
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }

    companion object {
        private const val KEY_DATA = "KEY_DATA"
        private const val KEY_TITLE = "KEY_TITLE"
        private const val KEY_BOOLEAN = "KEY_BOOLEAN"

        /**
         * Returns without doing anything on a null context. A non-null context must be an
         * Activity, because it is cast to one to start this screen for a result with request code
         * 0.
         */
        fun launch(activity: Context?,groupId:Long?,groupTitle:String,isGroupManager:Boolean) {
            if (activity == null) return
            val intent = Intent(activity, GroupHandleReportsActivity::class.java)
            intent.putExtra(KEY_DATA,groupId)
            intent.putExtra(KEY_TITLE,groupTitle)
            intent.putExtra(KEY_BOOLEAN,isGroupManager)
            (activity as Activity).startActivityForResult(intent,0)
        }
    }

    override fun onDestroy() {
        setResult(Activity.RESULT_OK)
        super.onDestroy()
    }
}
