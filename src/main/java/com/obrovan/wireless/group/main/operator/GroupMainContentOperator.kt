/*
 * Connects the group page's tab pager, its tab strip and the floating write-post button to the
 * group data. initOperator finds the pager, gives it a GroupFragmentAdapter built from the slug
 * argument, links the tab strip to it and subscribes to PostRefreshEvent. setBaseData then passes
 * the GroupInfoResp to both the button and the adapter. initOperator must run first, because
 * before that the adapter is null and the data update is silently skipped. The event subscription
 * is held until clear releases it.
 */
package com.obrovan.wireless.group.main.operator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.viewpager.widget.ViewPager
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.rxjava.events.PostRefreshEvent
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.flyco.tablayout.SlidingTabLayout
import com.obrovan.group.R
import com.obrovan.wireless.group.main.adapter.GroupFragmentAdapter
import com.obrovan.wireless.group.main.widget.GroupAttentionDialog
import com.obrovan.wireless.group.main.widget.GroupWritePostFloatView
import com.obrovan.wireless.post.activity.PostEditorActivity
import com.obrovan.wireless.tracker.EventTracker
import io.reactivex.disposables.Disposable
import jianshu.foundation.event.EventBus
import jianshu.foundation.event.SafeConsumer

/**
 * fromPage is passed on to the fragment adapter together with the slug.
 */
class GroupMainContentOperator(activity: BaseJianShuActivity?, var fromPage: String?) : BaseOperator<GroupInfoResp>(activity) {
    private var mFragmentAdapter: GroupFragmentAdapter? = null
    /**
     * Holds the pager position last reported by onPageSelected.
     */
    private var mCurrentFragmentIndex: Int = 0
    private var mViewPager: ViewPager? = null
    private var mTabLayout: SlidingTabLayout? = null
    /**
     * The subscription handle is kept so that clear can unsubscribe it.
     */
    private var mPublishPostSuccessEvent: Disposable? = null
    private var mGroupWritePost: GroupWritePostFloatView? = null

    override fun initOperator(any: Any?) {
        initSlidingTabLayout(any)
        mPublishPostSuccessEvent = EventBus.getInstance().subscribeByType(PostRefreshEvent::class.java, object : SafeConsumer<PostRefreshEvent>() {
            override fun consume(data: PostRefreshEvent) {
                // After a PostRefreshEvent the pager returns to the first tab; if the pager was
                // not found, nothing happens.
                mViewPager?.currentItem = 0
            }
        })
    }

    /**
     * The button is bound before the adapter gets the data, so the click handler captures this
     * data object.
     */
    override fun setBaseData(data: GroupInfoResp?) {
        initWritePostBtn(data)
        mFragmentAdapter?.setData(data)
    }

    private fun initSlidingTabLayout(any: Any?) {
        mViewPager = mActivity?.findViewById<ViewPager>(R.id.group_vp) as ViewPager
        // A non-String argument gives a null slug instead of throwing.
        val slug = any as? String
        mFragmentAdapter = GroupFragmentAdapter(mActivity?.supportFragmentManager!!, slug, fromPage)
        mViewPager?.let {
            it.adapter = mFragmentAdapter
            it.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    mCurrentFragmentIndex = position
                    // Records the selected tab's title under the "tab" key; the value is null if
                    // the adapter gives no title.
                    EventTracker.trackListEvent("switch_island_tab", mutableListOf("tab"), mutableListOf(mFragmentAdapter?.getPageTitle(position)?.toString()))
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }
            })

        }
        mTabLayout = mActivity?.findViewById<SlidingTabLayout>(R.id.group_tb_user) as SlidingTabLayout
        mTabLayout?.setViewPager(mViewPager)
    }
    private fun initWritePostBtn(data: GroupInfoResp?) {
        mGroupWritePost = mActivity?.findViewById<GroupWritePostFloatView>(R.id.group_write_post) as GroupWritePostFloatView
        // The slug check uses the captured data argument, but the role is read from mData.
        mGroupWritePost?.onImgClickListener = {
            if (data != null && !TextUtils.isEmpty(data?.slug)) {
                val groupRole = mData?.group_role
                // Role 0 is asked to join first; confirming looks up the desc-action operator in
                // the manager's map by key and calls joinGroup. Roles 1 to 3 open the post editor
                // with this data, and any other role or an empty slug does nothing.
                if (groupRole == 0) {
                    GroupAttentionDialog.showRemindDialog(mActivity as Activity, positiveClick = {
                        val operator = mManager?.mOperatorMap?.get(GroupMainOperatorManager.CONST_OPERATOR_DESC_ACTION)
                        if (operator is GroupMainDescActionOperator) {
                            operator.joinGroup()
                        }
                    })
                } else if (groupRole == 1 || groupRole == 2 || groupRole == 3) {
                    PostEditorActivity.launch(mActivity as Context, data)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * Show and hide act on the button found in initWritePostBtn, so before setBaseData they have
     * no effect.
     */
    fun showWritePostBtn() {
        mGroupWritePost?.switchShownStatus(true)
    }

    fun hideWritePostBtn() {
        mGroupWritePost?.switchShownStatus(false)
    }

    /**
     * 访客切换到第二个标签页，否则切换到第一个
     */
    fun switchTab(isGuest: Boolean) {
        if (isGuest) {
            mViewPager?.currentItem = 1
        } else {
            mViewPager?.currentItem = 0
        }
    }

    override fun clear() {
        // Releases the PostRefreshEvent subscription taken in initOperator.
        EventBus.getInstance().unsubscribe(mPublishPostSuccessEvent)
    }

}
