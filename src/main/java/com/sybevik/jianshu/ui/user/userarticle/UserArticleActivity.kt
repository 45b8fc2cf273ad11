/*
 * Hosts the user's article tabs by giving the multi-tab base a layout, a toolbar title and a
 * UserArticlePagerAdapter. It also adds a search icon whose click posts a search request on the
 * business bus with the current user id and a public/private flag, then records tracking events.
 * Both the flag and the tracking label come from mCurrentTabTitle, compared against the adapter's
 * title constants, so those constants and the tab titles must stay in step.
 */
package com.sybevik.jianshu.ui.user.userarticle

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.jsuser.R
import com.sybevik.jianshu.ui.user.subjectandnotebook.UserArticlePagerAdapter
import com.obrovan.jshulib.universal.activity.CommonMutiTabActivity
import com.obrovan.wireless.tracker.EventTracker
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import jianshu.foundation.bus.BusinessBus

class UserArticleActivity : CommonMutiTabActivity() {

    companion object {
        /**
         * These values match the adapter positions, where 0 is the public list and 1 the private
         * list.
         */
        const val CONST_PUBLIC_ARTICLE_PAGE_INDEX = 0
        const val CONST_PRIVATE_ARTICLE_PAGE_INDEX = 1

        const val CONST_TOOLBAR_TITLE = "我的文章"

        /**
         * JvmOverloads gives Java callers a launch(context) form that defaults to page 0. The
         * index is sent as the "KEY_DATA" int extra.
         */
        @JvmOverloads
        fun launch(activity: Context, defaultPageIndex: Int = 0) {
            val intent = Intent(activity, UserArticleActivity::class.java)
            intent.putExtra("KEY_DATA", defaultPageIndex)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_user_article_mutitabs
    }

    override fun getToolBarTitle(): String? {
        return CONST_TOOLBAR_TITLE
    }

    override fun getMutiTabsPagerAdapter(): PagerAdapter {
        // Each call builds a new adapter, with its own fragment cache, on the activity's fragment
        // manager.
        return UserArticlePagerAdapter(supportFragmentManager)
    }

    override fun getToolBarRightIcon(): android.view.View? {
        val iconView = ImageView(this)
        iconView.setImageResource(R.drawable.icon_search_day)
        iconView.setOnClickListener(object :View.OnClickListener{
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                // The bus post comes first, and the two tracking calls follow it. The user id is
                // sent as a string, and the last argument marks which list is being searched.
                BusinessBus.post(this@UserArticleActivity, "mainApps/to_search_activity_simple", UserSessionManager.getInstance().currentUserId.toString(), isPublicArticle())
                EventTracker.trackContextListEvent(this@UserArticleActivity, "click_object_search", EventTracker.toStringList("origin"), EventTracker.toList(analysisOriginTitle()))
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        return iconView
    }

    /**
     * Any title other than the two adapter constants, including null, maps to the generic label.
     */
    private fun analysisOriginTitle(): String {
        val tabTitle = mCurrentTabTitle
        return when (tabTitle) {
            UserArticlePagerAdapter.CONST_PUBLIC_ARTICLE -> "我的公开文章"
            UserArticlePagerAdapter.CONST_PRIVATE_ARTICLE -> "我的私密文章"
            else -> "我的文章"
        }
    }

    /**
     * Returns false only when the current title equals the private constant. For example, a null
     * or unknown title gives true because it fails the second inequality test.
     */
    private fun isPublicArticle(): Boolean {
        return TextUtils.equals(UserArticlePagerAdapter.CONST_PUBLIC_ARTICLE, mCurrentTabTitle)
                || !TextUtils.equals(UserArticlePagerAdapter.CONST_PRIVATE_ARTICLE, mCurrentTabTitle)
    }
}
