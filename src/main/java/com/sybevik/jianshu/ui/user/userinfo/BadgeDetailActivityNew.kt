/*
 * Shows a user's badges. onCreate reads a UserRB from the launching intent, then initViews sizes
 * the header, wires the toolbar and a three-column badge grid, and fills the avatar, nickname and
 * cover from that user. It then fetches the first page of badges, which goes into the adapter. The
 * reorder button hands the adapter's current items to BadgeDetailOrderActivity, and scrolling the
 * root ScrollView fades in the toolbar background and title. mUser must be set before initViews
 * runs, since visibility, images and the request all read it.
 */
package com.sybevik.jianshu.ui.user.userinfo

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.JianshuApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.http.models.article.BadgeModel
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.jsuser.R
import com.sybevik.jianshu.ui.user.userinfo.adapter.BadgeDetailListAdapter
import com.bumptech.glide.Glide
import com.obrovan.jshulib.widget.CommonInterceptEventRecycleView
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.ScreenUtils

class BadgeDetailActivityNew : BaseJianShuActivity() {

    /**
     * Cover image height is half the screen width, e.g. 540 px on a 1080 px wide screen, giving a
     * 2:1 header.
     */
    private val mCoverHeight = ScreenUtils.getScreenWidth() / 2

    private val mDP75: Int by lazy { DeviceUiUtils.dpToPx(75F) }

    internal var mAdapter: BadgeDetailListAdapter? = null

    /**
     * Scroll distance over which the toolbar goes from transparent to opaque, a quarter of the
     * screen width, e.g. 270 px at 1080 px.
     */
    internal val mScrollHeight: Int = ScreenUtils.getScreenWidth() / 4

    internal var mUser: UserRB? = null

    private fun initViews() {
        findViewById<ImageView>(R.id.iv_badge_detail_cover)?.apply {
            layoutParams?.height = this@BadgeDetailActivityNew.mCoverHeight
        }
        // From Lollipop on, onCreate asks for a translucent status bar, so the toolbar is pushed
        // down by the status bar height and the info block by a further 47dp to sit below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            (findViewById<View>(R.id.toolbar_rl)?.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DeviceUiUtils.getStatusBarHeight(this)
            (findViewById<RelativeLayout>(R.id.rl_info_root)?.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DeviceUiUtils.getStatusBarHeight(this) + DeviceUiUtils.dpToPx(47F)
        }
        findViewById<CommonInterceptEventRecycleView>(R.id.recycle_badge_list).apply {
            layoutManager = GridLayoutManager(this@BadgeDetailActivityNew, CONST_SPAN_COUNT, RecyclerView.VERTICAL, false)
            mAdapter = BadgeDetailListAdapter(this@BadgeDetailActivityNew)
            adapter = mAdapter
        }
        setSupportActionBar(findViewById<Toolbar>(R.id.badge_detail_toolbar))
        findViewById<TextView>(R.id.tv_change_order).apply {
            // The reorder button shows only when the viewed user's id is the signed-in user's; a
            // missing user falls back to id 0.
            visibility = if (UserSessionManager.getInstance().isUserId(mUser?.id ?: 0L)) View.VISIBLE else View.GONE
            setOnClickListener {
                // Nothing is launched when the adapter has no item list or the list is empty.
                val items: List<BadgeModel> = mAdapter?.allItems?.let {
                    if (it.isNotEmpty()) it else null
                } ?: return@setOnClickListener
                BadgeDetailOrderActivity.launch(this@BadgeDetailActivityNew, items)
            }
        }
        findViewById<ImageView>(R.id.iv_toolbar_back).setOnClickListener { finish() }
        // With no user in the intent, the cover, avatar and nickname stay unset.
        mUser?.apply {
            Glide.with(this@BadgeDetailActivityNew).load(background_image).apply {
                dontAnimate()
                into(findViewById<ImageView>(R.id.iv_badge_detail_cover))
            }
            ImageLoader.loadAvatar(this@BadgeDetailActivityNew, findViewById<ImageView>(R.id.iv_badge_detail_avatar), ImageUrlUtil.fittedImageUrl(avatar, mDP75, mDP75))
            findViewById<TextView>(R.id.tv_badge_detail_nickname).text = this.nickname
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<ScrollView>(R.id.sl_scrollRoot)?.setOnScrollChangeListener { _, _, scrollY, _, _ ->
                mScrollHeight.takeIf { it != 0 }?.let {
                    // Scroll offset as a percentage of mScrollHeight. With 270 px, scrollY 135
                    // gives 50, so the background alpha becomes 0.5. scrollY 300 gives 111, which
                    // is past 99, so the toolbar turns opaque, the back icon is selected and the
                    // title is shown.
                    val alphaRatio = (scrollY.toFloat() / it * 100).toInt()
                    when {
                        alphaRatio < 0 -> {
                            findViewById<View>(R.id.view_toolbar_bg).alpha = 0F
                            findViewById<ImageView>(R.id.iv_toolbar_back).isSelected = false
                            findViewById<TextView>(R.id.toolbar_title).visibility = View.GONE
                        }
                        alphaRatio < 0 || alphaRatio > 99 -> {
                            findViewById<View>(R.id.view_toolbar_bg).alpha = 1F
                            findViewById<ImageView>(R.id.iv_toolbar_back).isSelected = true
                            findViewById<TextView>(R.id.toolbar_title).visibility = View.VISIBLE
                        }
                        else -> {
                            findViewById<View>(R.id.view_toolbar_bg).alpha = alphaRatio / 100F
                            findViewById<ImageView>(R.id.iv_toolbar_back).isSelected = false
                            findViewById<TextView>(R.id.toolbar_title).visibility = View.GONE
                        }
                    }
                }

            }
        }
        requestBadgeDetailPage()
    }

    /**
     * 获取用户的徽章列表
     */
    private fun requestBadgeDetailPage() {
        // Asks for page CONST_PAGE with up to CONST_PAGE_COUNT badges; a null user turns the id
        // into the string "null".
        HttpClientManager.getDefaultRetrofit().create(JianshuApiService::class.java).getBadgesOfUser(
                mUser?.id.toString(),
                hashMapOf<String, Any>().apply {
                    this["page"] = CONST_PAGE
                    this["count"] = CONST_PAGE_COUNT
                }).compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<BadgeModel>>() {
                    override fun onSuccess(t: List<BadgeModel>?) {
                        mAdapter?.setItems(t, 2)
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the activity for request code 9001 returns OK, the badges are fetched again and OK
        // is passed on to this activity's own caller.
        if (requestCode == 9001 && resultCode == Activity.RESULT_OK) {
            requestBadgeDetailPage()
            setResult(Activity.RESULT_OK)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_badge_detail_new)
        DeviceUiUtils.setTranslucentStatusBar(this)
        // A missing extra, or one of another type, leaves mUser null.
        mUser = intent.getSerializableExtra("KEY_DATA") as? UserRB
        initViews()
    }

    companion object {

        const val CONST_PAGE = 1

        const val CONST_PAGE_COUNT = 50

        /**
         * Number of columns in the badge grid.
         */
        const val CONST_SPAN_COUNT = 3

        /**
         * Starts this screen for a result with request code 9002, putting the user under the same
         * KEY_DATA key that onCreate reads.
         */
        fun launchForResult(activity: Activity, userRB: UserRB) {
            activity.startActivityForResult(Intent(activity, BadgeDetailActivityNew::class.java).apply {
                putExtra("KEY_DATA", userRB)
            }, 9002)
        }

    }

}
