/*
 * Hosts a pull-to-refresh list of users that shows either the blacklist or the shield list, chosen
 * by an int argument that getInstance stores. onCreate picks the presenter from that argument.
 * initView wires up the list and starts the first load. The presenter then calls back into this
 * fragment to replace or append adapter items and to stop the refresh spinner. Paging and reloads
 * come from the adapter as page numbers, and each request asks for 15 users.
 */
package com.sybevik.jianshu.ui.user.settings.blacklist

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.core.http.models.BlackListRequestModel
import com.sybevik.jianshu.core.http.models.CommonUser
import com.obrovan.haruki.R

class BlackListFragment : BaseJianShuFragment(), BaseBlackContact.View {
    private lateinit var mAdapter: BlacklistAdapter
    private lateinit var mPresenter: BaseBlackContact.Presenter
    private var mSwipeLayout: SwipeRefreshLayout? = null

    /**
     * Set to true only for TYPE_BLACK and passed to the adapter; a missing or unknown index still
     * gets BlackPresenter but leaves this false.
     */
    private var isBlackList: Boolean = false
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt gives 0 when the key is absent, and the safe call gives null when there are no
        // arguments, so both cases fall to the else branch.
        val index = arguments?.getInt("KEY_INDEX")
        mPresenter = when (index) {
            TYPE_BLACK -> {
                isBlackList = true
                BlackPresenter(this)
            }
            TYPE_SHIELD -> ShieldPresenter(this)
            else -> BlackPresenter(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.common_refresh_list
    }

    /**
     * Uses the same page size of 15 that both presenters use for page 1, so adapter page numbers
     * line up with the first load.
     */
    private fun buildRequestModel(page: Int): BlackListRequestModel {
        val model = BlackListRequestModel()
        model.page = page
        model.count = 15
        return model
    }

    private fun initListViewHeader() {
        // Empty text, which includes the case where the presenter finds no context, means no
        // header view is added.
        if (TextUtils.isEmpty(mPresenter.headerText)) {
            return
        }
        val inflater = LayoutInflater.from(context)
        val headerView = inflater.inflate(
            R.layout.header_black_list,
            recyclerView,
            false
        )
        val tvText = headerView.findViewById<TextView>(R.id.tv_text)
        tvText.text = mPresenter.headerText
        mAdapter.setHeaderView(headerView)
    }

    override fun displayData(model: List<CommonUser>?) {
        mAdapter.addItems(model)
    }

    override fun firstDisplayData(model: List<CommonUser>?) {
        mAdapter.setItems(model)
    }

    override fun hideRefreshView() {
        mSwipeLayout?.isRefreshing = false
    }

    override fun showLoadingMoreErrorView() {
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        mSwipeLayout = rootView?.findViewById(R.id.swipelayout_userlist)
        // A pull-to-refresh calls requestData, which reloads page 1 and replaces the items instead
        // of appending them.
        mSwipeLayout?.setOnRefreshListener { mPresenter.requestData() }

        // The cast throws if rootView is null or the view is not found.
        recyclerView = rootView?.findViewById(R.id.listview_userlist) as RecyclerView

        mAdapter = BlacklistAdapter(activity, isBlackList)
        mAdapter.setOnFlipOverListener { page ->
            mPresenter.requestNextPage(
                buildRequestModel(
                    page
                )
            )
        }

        // A reload retries a page with the same request that a flip-over builds.
        mAdapter.setOnReloadListener { page ->
            mPresenter.requestNextPage(
                buildRequestModel(
                    page
                )
            )
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Must run after mAdapter and recyclerView are assigned, because it uses both; the header
        // is set before the adapter is attached.
        initListViewHeader()
        recyclerView.adapter = mAdapter
        // The result of this first load arrives through firstDisplayData.
        mPresenter.requestData()
    }

    companion object {
        const val TYPE_BLACK = 1
        const val TYPE_SHIELD = 2

        /**
         * Use this factory so onCreate can read the type from the arguments bundle.
         */
        fun getInstance(type: Int): BlackListFragment {
            val fragment = BlackListFragment()
            val bundle = Bundle()
            bundle.putInt("KEY_INDEX", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
