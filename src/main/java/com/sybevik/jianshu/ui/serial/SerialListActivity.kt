/*
 * Shows a paged list of serials for one category passed in through the intent. onCreate reads the
 * category, wires up the views in initView, then loads page 1. Pull-to-refresh also reloads page
 * 1. The adapter's flip-over and reload listeners request whatever page number the adapter passes
 * in. A page-1 result replaces the list and switches between the empty and normal views, while
 * later pages are appended.
 */
package com.sybevik.jianshu.ui.serial

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.CategoryModel
import com.sybevik.jianshu.core.http.models.novel.SerialRespModel
import com.sybevik.jianshu.ui.serial.adapter.SerialListActivityAdapter
import com.obrovan.haruki.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class SerialListActivity : BaseJianShuActivity() {
    companion object {
        fun start(context: Context, category: CategoryModel?) {
            // A null category starts no activity at all.
            if (category != null) {
                val serialListIntent = Intent(context, SerialListActivity::class.java)
                // The "serial_category" key must match the one onCreate reads back; otherwise the
                // screen opens with no category.
                serialListIntent.putExtra("serial_category", category)
                context.startActivity(serialListIntent)
            }
        }
    }

    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: SerialListActivityAdapter? = null
    private var category: CategoryModel? = null

    private fun requestSerial(page: Int) {
        // Without a category no request is sent, so neither onSuccess nor onCompleted runs.
        category?.let {
            ApiManager.getInstance().getSerialByType(it.keyword, page, object : DefaultHttpCallback<List<SerialRespModel>>() {
                override fun onSuccess(model: List<SerialRespModel>?) {
                    super.onSuccess(model)
                    // Page 1 decides between the empty and normal views. For example, a null or
                    // zero-length result shows the empty view, and three items show the normal
                    // view.
                    if (page == 1) {
                        if (model == null || model.isEmpty()) {
                            showEmptyView()
                        } else {
                            showNormalView()
                        }
                        // The list is replaced even when the result is empty, which clears rows
                        // left from an earlier load.
                        mAdapter?.setItems(model)
                    } else {
                        // Later pages are appended as they are, with no empty check and no view
                        // switch.
                        mAdapter?.addItems(model)
                    }
                }

                override fun onCompleted() {
                    // Only page-1 loads stop the pull-to-refresh spinner, because only they come
                    // from refresh or the first load.
                    if (page == 1) {
                        findViewById<JSSwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                    }
                }
            })
        }
    }

    override fun initView() {
        super.initView()
        mViewBuilder.setViewId(com.sybevik.jianshu.R.id.toolbar_tv)
        mViewBuilder.setColor2fb1Text()
        val tvTitle = mViewBuilder.getView() as TextView
        // The category is already set here, because onCreate reads the extra before calling
        // initView.
        ViewUtils.setText(category?.name, tvTitle)
        mAdapter = SerialListActivityAdapter()
        mRecyclerView = findViewById(R.id.rv_serial_category)
        mRecyclerView?.layoutManager = LinearLayoutManager(this)
        mRecyclerView?.adapter = mAdapter
        findViewById<ImageView>(com.sybevik.jianshu.R.id.iv_nav).setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View) {
                finish()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })
        findViewById<JSSwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            requestSerial(1)
        }
        // The adapter supplies the page number to load next, and it is passed straight to
        // requestSerial.
        mAdapter?.setOnFlipOverListener {
            requestSerial(it)
        }
        // A reload also uses the page number from the adapter, so a failed page can be requested
        // again on its own.
        mAdapter?.setOnReloadListener {
            requestSerial(it)
        }
    }

    override fun showNavigationIcon() = false

    override fun getReplaceableViewId() = R.id.rv_serial_category

    override fun isAutoSwitchTheme() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_serial_list)
        val serializableExtra = intent.getSerializableExtra("serial_category")
        // When the extra is missing, category stays null; requestSerial then sends nothing.
        if (serializableExtra != null) {
            category = serializableExtra as CategoryModel
        }
        initView()
        // The first load starts only after initView has created the adapter that its callback
        // writes into.
        requestSerial(1)
    }
}
