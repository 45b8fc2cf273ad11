/*
 * Lets the user pick interests from a two-column grid filled by the hobbies request, then opens a
 * result screen with those choices. onCreate wires the title bar, builds the adapter, stores it in
 * the field and then starts the request, whose callback fills the adapter. Each item click and
 * each successful load re-checks the selection to enable or disable the next button. That button
 * passes the items to the result screen, with the selected ones first.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.HobbyModel
import com.sybevik.jianshu.ui.home.main.follow.makefriend.adapter.FriendByInterestsAdapter
import com.obrovan.haruki.R

class FriendByInterestsActivity : BaseJianShuActivity() {

    companion object {
        const val CONS_SPAN_COUNT = 2
        const val CONS_VAL_LABEL = "选择兴趣"

        fun launch(context: Context) {
            context.startActivity(Intent(context, FriendByInterestsActivity::class.java))
        }
    }

    /**
     * Null until setMAdapter runs in onCreate, so the getter's callers use safe calls.
     */
    private var mAdapter: FriendByInterestsAdapter? = null

    override fun isAutoSwitchTheme(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_friend_by_interest)

        // Tapping the navigation view closes the screen.
        findViewById<View>(com.sybevik.jianshu.R.id.titlebar_navigation).setOnClickListener {
            finish()
        }
        findViewById<View>(com.sybevik.jianshu.R.id.titlebar_navigation_title)?.also {
            (it as? TextView)?.text = CONS_VAL_LABEL
        }

        val mRecycleView = findViewById<RecyclerView>(R.id.interest_recycle)
        val mAdapter = FriendByInterestsAdapter(this)
        // The adapter is stored before the request starts, so the success callback and
        // updateBottomViewStatus can reach it through getMAdapter.
        setMAdapter(mAdapter)
        mAdapter.itemClickListener = { updateBottomViewStatus() }
        mRecycleView.adapter = mAdapter
        mRecycleView.layoutManager = GridLayoutManager(this, CONS_SPAN_COUNT)
        // Keeps up to 20 off-screen item views cached, so they can be shown again without being
        // rebound.
        mRecycleView.setItemViewCacheSize(20)

        // Selected interests first, followed by the unselected ones
        fun filterDataList(): List<HobbyModel>? {
            val mAdapter = getMAdapter()
            if (mAdapter != null) {
                val allItem = mAdapter.allItems
                if (allItem != null) {
                    val resultList: MutableList<HobbyModel> = ArrayList()
                    val selectedModels: MutableList<HobbyModel> = ArrayList()
                    // Two passes keep the adapter's order within each group: items A (selected), B
                    // (unselected), C (selected) give A, C, B. An item whose selected is null
                    // matches neither test, because the first treats null as false and the second
                    // as true, so it is left out.
                    allItem.forEach {
                        it as HobbyModel
                        if (it.selected ?: false) {
                            selectedModels += it
                        }
                    }
                    resultList.addAll(selectedModels)
                    val unSelectedModels: MutableList<HobbyModel> = ArrayList()
                    allItem.forEach {
                        it as HobbyModel
                        if (!(it.selected ?: true)) {
                            unSelectedModels += it
                        }
                    }
                    resultList.addAll(unSelectedModels)
                    return resultList
                }
            }
            // Null is returned when the adapter or its item list is not set yet.
            return null
        }

        val mNextView = findViewById<TextView>(R.id.interest_next)
        mNextView.setOnClickListener {
            // The list is built at click time, so it reflects the selections made so far.
            FriendByInterestsResultActivity.launch(this, filterDataList())
        }

        requestInterests()
    }


    fun getMAdapter(): FriendByInterestsAdapter? {
        return mAdapter
    }

    fun requestInterests() {
        // Both the success and the error callback dismiss this indicator.
        showLargeProgress()
        HttpClientManager.getApiService().getHobbies()
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<HobbyModel>>() {
                    override fun onSuccess(binderList: List<HobbyModel>?) {
                        getMAdapter()?.setItems(binderList)
                        // This runs after setItems, so the button also reflects items that arrive
                        // already selected.
                        updateBottomViewStatus()
                        dismissLargeProgress()
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                        // The base handling runs first, then the indicator is dismissed; the
                        // adapter keeps whatever items it had.
                        super.onError(errorCode, errorMsg, errorList)
                        dismissLargeProgress()
                    }
                })
    }

    fun setMAdapter(mAdapter: FriendByInterestsAdapter?) {
        this.mAdapter = mAdapter
    }

    fun updateBottomViewStatus() {

        // Stops at the first selected item through return@run. A null adapter, a null list, null
        // items or no selected item all give false.
        val hasSelected = run {
            getMAdapter()?.allItems?.forEach {
                if (it?.selected ?: false) {
                    return@run true
                }
            }
            return@run false
        }

        //更新下一步按钮状态
        val mNextView = findViewById<TextView>(R.id.interest_next)
        // The next button stays disabled until at least one interest is selected.
        mNextView.isEnabled = hasSelected

    }
}
