/*
 * Shows the authors found for each hobby the user picked, with one ViewPager page per hobby and a
 * tab strip kept in step with it. launch puts the hobby list into the intent as a serializable
 * extra. onCreate reads that list back and hands it to the pager adapter, the drop-down selection
 * window and the presenter upload. mCurrentIndex is shared state: both the pager listener and the
 * window's click callback write it, and the window reads it to mark the current hobby. An
 * analytics event is recorded once the presenter reports a successful upload.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.core.http.models.HobbyModel
import com.sybevik.jianshu.ui.home.main.follow.makefriend.adapter.SameInterestsAuthorsViewPagerAdapter
import com.sybevik.jianshu.ui.home.main.follow.makefriend.popwindow.InterestsSelectWindow
import com.sybevik.jianshu.ui.home.main.follow.makefriend.presenter.FriendByInterestPresenter
import com.google.android.material.tabs.TabLayout
import com.obrovan.haruki.R
import com.obrovan.wireless.tracker.EventTracker
import java.io.Serializable

/**
 * 按照兴趣爱好结果页
 */
class FriendByInterestsResultActivity : BaseJianShuActivity() {

    var mSelectedModels: List<HobbyModel>? = null
    var mViewPagerAdapter: SameInterestsAuthorsViewPagerAdapter? = null
    var mPresenter: FriendByInterestPresenter? = null
    var mCurrentIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_by_interest_result)
        // The as? cast turns a missing or non-List extra into null instead of throwing; element
        // types are not checked at runtime.
        mSelectedModels = intent.getSerializableExtra("KEY_DATA") as? List<HobbyModel>

        findViewById<View>(com.sybevik.jianshu.R.id.titlebar_navigation).setOnClickListener {
            finish()
        }
        if (findViewById<View>(com.sybevik.jianshu.R.id.titlebar_navigation_title) is TextView) {
            (findViewById<View>(com.sybevik.jianshu.R.id.titlebar_navigation_title) as TextView).text = CONS_VAL_LABEL
        }

        val resultPage = findViewById<ViewPager>(R.id.result_resultpage)
        // Keeps two pages on each side of the visible one alive, e.g. while on page 0, pages 1 and
        // 2 stay created.
        resultPage.offscreenPageLimit = 2
        val fm = supportFragmentManager
        mViewPagerAdapter = SameInterestsAuthorsViewPagerAdapter(this@FriendByInterestsResultActivity, fm)
        mViewPagerAdapter?.updateData(mSelectedModels as? MutableList<HobbyModel>)
        resultPage.adapter = mViewPagerAdapter
        resultPage.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Recorded so the selection window can highlight the page the user swiped to.
                mCurrentIndex = position
            }
        })
        val tabLayout = findViewById<TabLayout>(R.id.result_tab)
        tabLayout.setupWithViewPager(resultPage)

        //处理数据选中状态
        val indexData = { data: List<HobbyModel>? ->
            data?.apply {
                // Flags exactly the item at mCurrentIndex, e.g. three hobbies with index 1 give
                // false, true, false; the models are changed in place, and null input comes back
                // as null.
                for (i in 0 until size) {
                    get(i).isCurrentTab = i == mCurrentIndex
                }
            }
            data
        }

        val arrowDownButton = findViewById<ImageView>(R.id.result_arrow_down)
        arrowDownButton.setOnClickListener {
            InterestsSelectWindow(this@FriendByInterestsResultActivity).apply {
                // Flags are recomputed on every open, so the window always reflects the latest
                // page.
                setData(indexData(mSelectedModels))
                // Setting currentItem also fires onPageSelected when the page changes, so
                // mCurrentIndex ends at the same value either way.
                mWindowItemClickListener = { index ->
                    (this@FriendByInterestsResultActivity.findViewById<View>(R.id.result_resultpage) as ViewPager).currentItem = index
                    mCurrentIndex = index
                }
                show(this@FriendByInterestsResultActivity)
            }
        }

        mPresenter = FriendByInterestPresenter(this)
        mPresenter?.uploadUserInterests(mSelectedModels){ uploadSuccess ->
            if (uploadSuccess) {
                // Fires only when the callback reports success; a failed upload records nothing.
                EventTracker.trackEvent("choose_interest")
            }
        }
    }

    override fun isAutoSwitchTheme(): Boolean {
        return true
    }

    companion object {
        const val CONS_VAL_LABEL = "按兴趣找好友"

        fun launch(activity: Activity, selectedHobbies: List<HobbyModel>?) {
            val intent = Intent(activity, FriendByInterestsResultActivity::class.java)
            // Uses the same key that onCreate reads.
            intent.putExtra("KEY_DATA", selectedHobbies as Serializable)
            activity.startActivityForResult(intent, 7001)
        }
    }
}
