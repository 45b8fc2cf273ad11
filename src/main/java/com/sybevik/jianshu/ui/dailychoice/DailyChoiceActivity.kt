/*
 * Shows a daily selection screen with two feed lists, a normal one and a recommended one, each
 * driven by its own FlowListAdapter. onCreate inflates the layout, sets up the toolbar and the
 * status-bar spacer, then builds both adapters and asks DailyChoicePresenter for page 1 of the
 * normal list. Paging and reload requests from either adapter go back to the same presenter with a
 * flag that says which list they belong to. The presenter, built with this activity as its
 * DailyChoiceView, updates the screen through showCover, showRecommend and showEmptyView and
 * reaches the lists through the two adapter getters.
 */
package com.sybevik.jianshu.ui.dailychoice

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.StatusBarUtils
import com.sybevik.jianshu.common.widget.ClickableLinkSpan
import com.sybevik.jianshu.common.widget.movement.LinkMovementHelper
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.ui.dailychoice.contract.DailyChoiceView
import com.sybevik.jianshu.ui.discovery.adapters.FlowListAdapter
import com.sybevik.jianshu.ui.subscribe.addsubscribe.RecommendSubscribeActivity
import com.bumptech.glide.Glide
import com.obrovan.haruki.R
import kotlinx.android.synthetic.main.activity_daily_choice.*

import java.io.FileNotFoundException

class DailyChoiceActivity : BaseJianShuActivity(), View.OnClickListener, DailyChoiceView {

    /**
     * Created when the activity object is constructed, before onCreate, so the presenter must not
     * touch views until setContentView has run.
     */
    private val presenter: DailyChoicePresenter = DailyChoicePresenter(this)
    private var normalAdapter: FlowListAdapter? = null
    private var recommendAdapter: FlowListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_choice)
        initView()
        setupAdapters()
    }

    override fun isAutoSwitchTheme(): Boolean {
        return true
    }

    override fun initView() {
        StatusBarUtils.setTransparent(this)
        toolbar.title = getString(R.string.daily_follow_choice)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setHomeButtonEnabled(false)
            setDisplayHomeAsUpEnabled(false)
        }
        iv_toolbar_nav.setOnClickListener(this)
        iv_toolbar_back.setOnClickListener(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        }

        // Sizes the spacer view to the status bar height, so content starts below the transparent
        // status bar set above.
        val layoutParams = view_status_bar_height.layoutParams
        layoutParams.height = StatusBarUtils.getStatusBarHeight(this)
        view_status_bar_height.layoutParams = layoutParams

    }

    /**
     * Both adapters get the same FeedTraceEvent values. Only the normal list is requested here;
     * the recommended list is loaded only through its adapter's page and reload callbacks.
     */
    private fun setupAdapters() {
        normalAdapter = FlowListAdapter(this, this.recycler,
                FeedTraceEvent("热门文章", 1))
        recommendAdapter = FlowListAdapter(this, this.recycler_other,
                FeedTraceEvent("热门文章", 1))
        setupRecycler(normalAdapter, this.recycler, false)
        setupRecycler(recommendAdapter, this.recycler_other, true)
        presenter.loadFlow(1, false)
    }

    /**
     * The isRecommend flag is captured by both callbacks, so each adapter's page requests reach
     * the presenter tagged with the list they came from.
     */
    private fun setupRecycler(generateAdapter: FlowListAdapter?, recycler: RecyclerView, isRecommend: Boolean) {
        generateAdapter?.run {
            setOnFlipOverListener {
                // The lambda argument is the page number the adapter asks for, passed on
                // unchanged.
                presenter.loadFlow(it, isRecommend)
            }

            setOnReloadListener {
                presenter.loadFlow(it, isRecommend)
            }

            loadData()
        }
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.itemAnimator = DefaultItemAnimator()
        // Turns off nested scrolling, so the list does not scroll on its own inside its parent.
        recycler.isNestedScrollingEnabled = false
        recycler.adapter = generateAdapter
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_toolbar_back -> finish()
            R.id.iv_toolbar_nav -> {
            }
        }
    }

    override fun getNormalAdapter(): FlowListAdapter? {
        return normalAdapter
    }

    override fun getRecommendAdapter(): FlowListAdapter? {
        return recommendAdapter
    }

    /**
     * If the cover resource fails to load, it falls back to img_1 in two places: Glide's error
     * drawable and the catch block for FileNotFoundException.
     */
    override fun showCover(coverId: Int) {
        iv_cover.visibility = View.VISIBLE
        try {
            Glide.with(this)
                .load(coverId)
                .error(R.drawable.img_1)
                .into(iv_cover)
        } catch (e: FileNotFoundException) {

            Glide.with(this)
                .load(R.drawable.img_1)
                .into(iv_cover)
        }
    }

    override fun showRecommend() {
        ll_recommend.visibility = View.VISIBLE
        view_recommend.visibility = View.VISIBLE
        recycler_other.visibility = View.VISIBLE
    }

    override fun showEmptyView() {
        iv_cover.visibility = View.GONE

        // The margin is set on the stub before inflate() because ViewStub passes its layout params
        // to the inflated view. The empty view then sits below the status bar plus the toolbar's
        // declared height.
        val emptyParams = view_stub_empty.layoutParams as LinearLayout.LayoutParams
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(this)
        val toolBarHeight = toolbar.layoutParams.height
        emptyParams.setMargins(0, statusBarHeight + toolBarHeight, 0, 0)
        view_stub_empty.inflate()
        // Inside apply below, this refers to the string, so the activity is captured here for the
        // span's startActivity call.
        val context: Context = this
        // tv_jump only exists after the stub has been inflated
        val tvJump = findViewById<View>(R.id.tv_jump) as TextView
        getString(R.string.try_to_follow_more_author_and_collection).apply {
            val builder = SpannableStringBuilder(this)
            // The resource string must contain 作 before 题. The span runs from the first 作 up to
            // and including the first 题. For example, indexes 3 and 8 give a span over characters
            // 3 to 8, end 9 exclusive.
            val firstClickFrom = this.indexOf("作", 0, false)
            val firstClickTo = this.indexOf("题", 0, false)
            builder.setSpan(object : ClickableLinkSpan() {
                override fun onClick(widget: View) {
                    startActivity(Intent(context, RecommendSubscribeActivity::class.java))
                }
            }, firstClickFrom, firstClickTo + 1, 0)
            tvJump.setText(builder, TextView.BufferType.SPANNABLE)
            // Without this movement method, taps on the ClickableLinkSpan would not reach its
            // onClick.
            tvJump.movementMethod = LinkMovementHelper.getInstance()
        }
    }
}
