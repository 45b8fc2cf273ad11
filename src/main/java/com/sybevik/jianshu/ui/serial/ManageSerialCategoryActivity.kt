/*
 * Lets the user reorder the locally stored serial categories and pick extra ones from a footer
 * filled from the server. When the screen opens, it snapshots the saved list into
 * categoryListOrigin and shows it in a drag-enabled adapter. It then requests the full category
 * list, and only categories not already in the snapshot are offered in the footer. On destroy, it
 * compares the JSON of the snapshot with the adapter's current items. If they differ, it saves the
 * new list and posts a refresh event.
 */
package com.sybevik.jianshu.ui.serial

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.rxjava.events.OnRefreshVipEvent
import com.sybevik.jianshu.common.view.dragrecyclerviewhelper.OnStartDragListener
import com.sybevik.jianshu.common.view.dragrecyclerviewhelper.SimpleItemTouchHelperCallback
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.CategoryModel
import com.sybevik.jianshu.ui.serial.adapter.SerialCategoryAdapter
import com.sybevik.jianshu.ui.serial.presenter.ChannelSerialPresenter
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import jianshu.foundation.event.EventBus
import jianshu.foundation.util.GsonUtil

import org.jetbrains.anko.textColor

class ManageSerialCategoryActivity : BaseJianShuActivity(), OnStartDragListener {

    private var adapter: SerialCategoryAdapter? = null
    private var mItemTouchHelper: ItemTouchHelper? = null
    private var rvCategory: RecyclerView? = null
    /**
     * This snapshot is taken once in initView. It is used both to filter the footer and as the
     * baseline for the change check in onDestroy.
     */
    private var categoryListOrigin: List<CategoryModel>? = null

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ManageSerialCategoryActivity::class.java))
        }
    }

    private fun requestAllCategories() {
        // The response is unwrapped by maps() and bound to the activity's destruction. The
        // observer therefore writes into an adapter that initView has already created.
        HttpClientManager.getApiService().getCategories(50).compose(HttpClientManager.maps()).compose(bindUntilDestroy()).subscribe(object : BaseResponseObserver<MutableList<CategoryModel>?>() {
            // The filter relies on CategoryModel equality. For example, saved [A, B] and fetched
            // [A, B, C] give a footer of [C]. If the snapshot is null, every fetched category is
            // offered. A null response passes null to updateFooter.
            override fun onSuccess(model: MutableList<CategoryModel>?) {
                // Only categories not already chosen are offered in the footer
                adapter?.updateFooter(model?.filter { !(categoryListOrigin?.contains(it) ?: false) }?.toMutableList())
            }
        })
    }

    override fun initView() {
        super.initView()
        mViewBuilder.setViewId(R.id.toolbar_tv)
        val tvTitle = mViewBuilder.getView() as TextView
        tvTitle.text = getString(com.obrovan.haruki.R.string.title_serial_category)
        val value = TypedValue()
        // The theme attribute is resolved to a color resource id first; that id is then read as a
        // color. This lets the title color follow the current theme.
        theme.resolveAttribute(R.attr.color_2f_b1, value, true)
        tvTitle.textColor = resources.getColor(value.resourceId)
        mViewBuilder.setViewId(R.id.iv_nav)
        (mViewBuilder.getView() as ImageView).setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View) {
                finish()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })
        // The snapshot must be read before the adapter is built, because the adapter's initial
        // items come from it.
        categoryListOrigin = ChannelSerialPresenter.getLocalCategories()
        adapter = SerialCategoryAdapter().apply {
            header = true
            onStartDragListener = this@ManageSerialCategoryActivity
            categoryListOrigin?.let { setItems(it) }
        }
        mViewBuilder.setViewId(com.obrovan.haruki.R.id.rv_serial_category)
        rvCategory = mViewBuilder.getView() as RecyclerView
        rvCategory?.layoutManager = LinearLayoutManager(this)
        rvCategory?.adapter = adapter
        val callback = SimpleItemTouchHelperCallback(adapter)
        // Long-press dragging is turned off, so a drag starts only when the adapter calls
        // onStartDrag with a holder.
        callback.setLongPressDragEnabled(false)
        mItemTouchHelper = ItemTouchHelper(callback)
        mItemTouchHelper?.attachToRecyclerView(rvCategory)

        // This request is sent last, because its callback needs the adapter to exist.
        requestAllCategories()
    }

    override fun getReplaceableViewId() = com.obrovan.group.R.id.root_layout

    override fun showNavigationIcon() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.obrovan.haruki.R.layout.activity_category_serial)
        // initView runs after setContentView, since every view lookup in it needs the inflated
        // layout.
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        val origin = categoryListOrigin
        if (origin != null) {
            // Comparing JSON strings catches changes in both content and order. For example, [A,
            // B] dragged to [B, A] serializes differently and triggers a save. When the snapshot
            // is null, nothing is saved.
            if (GsonUtil.toJson(origin) != GsonUtil.toJson(adapter?.allItems)) {
                ChannelSerialPresenter.saveCategories(adapter?.allItems)
                // The refresh event is posted only when something was saved, so an unchanged list
                // sends nothing.
                EventBus.getInstance().post(OnRefreshVipEvent())
            }
        }
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder?) {
        // A null holder is ignored and no drag starts.
        if (viewHolder != null) {
            mItemTouchHelper?.startDrag(viewHolder)
        }
    }
}
