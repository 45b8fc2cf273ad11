/*
 * Shows a user's badges in a draggable list so the user can reorder them, then sends the new order
 * to the server. The badge list comes in through the intent that launch builds, and reorderList
 * turns it into adapter rows: unsortable badges first, then a tips row, then sortable badges.
 * Dragging a row handle starts an ItemTouchHelper drag. Submitting posts the sortable ids in their
 * current order and, once the request succeeds, finishes with RESULT_OK so the caller started with
 * startActivityForResult can refresh.
 */
package com.sybevik.jianshu.ui.user.userinfo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.JianshuApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.article.BadgeModel
import com.sybevik.jianshu.jsuser.R
import com.sybevik.jianshu.ui.user.userinfo.adapter.BadgeDetailOrderAdapter
import com.sybevik.jianshu.ui.user.userinfo.adapter.itemview.BadgeDragCallBack
import java.io.Serializable

class BadgeDetailOrderActivity : BaseJianShuActivity() {

    /**
     * Badges exactly as passed in the intent; each call to reorderList builds its rows from this
     * list.
     */
    private var mBadges: List<BadgeModel>? = null

    private var mAdapter: BadgeDetailOrderAdapter? = null

    private var mDragHelper: ItemTouchHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_badge_detail_order)

        // The safe cast gives null if the extra is missing or of another type, and reorderList
        // then yields an empty list.
        mBadges = intent.getSerializableExtra(KEY_DATA) as? MutableList<BadgeModel>

        initViews()
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.iv_toolbar_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_submit_order).setOnClickListener {
            mAdapter?.apply {
                allItems?.let {
                    // Keeps only sortable rows with a nonzero id, in the order they have after
                    // dragging; for rows [A unsortable, tips, C, B] it sends [C, B].
                    val sortedList = it.filter { item -> item.isSortable && item.id != 0L }
                    // With nothing to sort, no request is sent and the screen stays open.
                    if (sortedList.isNotEmpty()) {
                        val sortIds = mutableListOf<Long>().apply {
                            addAll(sortedList.map { item -> item.id })
                        }
                        HttpClientManager.getInstance().create(JianshuApiService::class.java)
                                .sortUserBadges(sortIds)
                                .compose(HttpClientManager.wrapResponse())
                                .subscribe(object : BaseResponseObserver<ResponseBean>() {
                                    override fun onSuccess(response: ResponseBean?) {
                                        SafeToast.showShort(this@BadgeDetailOrderActivity, " 重新排序成功")
                                        // The caller sees RESULT_OK only after the server accepted
                                        // the new order.
                                        setResult(Activity.RESULT_OK)
                                        finish()

                                    }

                                })


                    }

                }
            }
        }

        findViewById<RecyclerView>(R.id.order_badge_list).apply {
            setLayoutManager(LinearLayoutManager(this@BadgeDetailOrderActivity, LinearLayoutManager.VERTICAL, false))

            mAdapter = BadgeDetailOrderAdapter(this@BadgeDetailOrderActivity).apply {
                setItems(reorderList(), 2)
            }.also {
                // The lambda reads mDragHelper when a handle is touched, so it can be assigned
                // after the adapter below.
                it.mOnDragTagTouchListener = {
                    mDragHelper?.startDrag(it)
                }
                this.adapter = it
            }
            mDragHelper = ItemTouchHelper(BadgeDragCallBack()).also {
                it.attachToRecyclerView(this@BadgeDetailOrderActivity.findViewById(R.id.order_badge_list))
            }
        }

        // Rebuilds the rows from mBadges, which reorderList does not reorder, so any dragging done
        // so far is discarded.
        findViewById<TextView>(R.id.tv_recover).setOnClickListener {
            mAdapter?.apply {
                setItems(reorderList(), 2)
            }
        }
    }

    private fun reorderList(): List<BadgeModel> {
        mBadges?.let { badges ->
            if (badges.isNullOrEmpty())
                return mutableListOf()
            // This changes the viewType on the same BadgeModel objects that mBadges holds.
            badges.forEach { it.viewType = 1002 }
            // filter makes a new list, so adding the tips row here leaves mBadges unchanged.
            val frontData = badges.filter { !it.isSortable }.toMutableList()
            val newData = frontData.apply {
                // tips row placed between the unsortable and the sortable badges
                add(BadgeModel().apply { viewType = 1001 })
                addAll(badges.filter { it.isSortable })
            }
            return newData
        }
        return mutableListOf()
    }

    companion object {

        private const val KEY_DATA = "KEY_DATA"
        fun launch(activity: Activity, badges: List<BadgeModel>) {
            Intent(activity, BadgeDetailOrderActivity::class.java).apply {
                putExtra(KEY_DATA, badges as Serializable)
            }.also {
                // Starts the screen for a result, so the caller can tell when a reorder was
                // submitted.
                activity.startActivityForResult(it, 9001)
            }

        }
    }
}
