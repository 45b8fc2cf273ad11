/*
 * Shows a tabbed bookcase screen whose pages come from MinePaidNovelAdapter, with a fixed title
 * and no right-hand toolbar icon. The tab handling itself is inherited from CommonMutiTabActivity.
 */
package com.sybevik.jianshu.ui.user.account.wallet.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import com.sybevik.jianshu.ui.user.account.wallet.adapter.MinePaidNovelAdapter
import com.obrovan.jshulib.universal.activity.CommonMutiTabActivity

/**
 * 我的书架
 */
class MineBookCaseActivity : CommonMutiTabActivity() {

    override fun getMutiTabsPagerAdapter(): PagerAdapter = MinePaidNovelAdapter(supportFragmentManager)

    override fun getToolBarRightIcon(): View? = null

    override fun getToolBarTitle(): String? = CONST_BOOKCASE_TITLE

    companion object {
        const val CONST_BOOKCASE_TITLE = "我的书架"
        const val CONST_PAGE_INDEX_FOLLOWED = 0
        const val CONST_PAGE_INDEX_BOUGHT_BOOK = 1
        const val CONST_PAGE_INDEX_BOUGHT_ARTICLE = 2

        fun launch(activity: Context?) {
            val intent = Intent(activity, MineBookCaseActivity::class.java)
            activity?.startActivity(intent)
        }

        /**
         * 可配置默认tab
         * @param activity
         */
        fun launch(activity: Context, defaultPageIndex: Int) {
            val intent = Intent(activity, MineBookCaseActivity::class.java)
            // The index is stored under the "KEY_DATA" extra; this class never reads it itself.
            intent.putExtra("KEY_DATA", defaultPageIndex)
            activity.startActivity(intent)
        }
    }
}
