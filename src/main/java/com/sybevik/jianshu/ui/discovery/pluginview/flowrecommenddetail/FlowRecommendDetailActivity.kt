/*
 * Shows a paged list of recommended authors, collections or serials, chosen by an int extra that
 * launch puts in the intent. onCreate reads that type, builds the matching card adapter and then
 * wires pull-to-refresh, page flipping and reload to the presenter before starting the first load.
 * The presenter calls back into the display methods, where page 1 replaces the list and later
 * pages append to it. The type is also exposed through the View contract's type property.
 */
package com.sybevik.jianshu.ui.discovery.pluginview.flowrecommenddetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItem
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItemBook
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItemCollection
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItemUser
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.adapter.FlowAuthorCardAdapter
import com.obrovan.jshulib.flow.adapter.FlowCollectionCardAdapter
import com.obrovan.jshulib.flow.adapter.FlowSerialCardAdapter
import com.obrovan.jshulib.flow.ui.presenter.FlowRecommendDetailContact
import com.obrovan.jshulib.flow.ui.presenter.FlowRecommendDetailPresenter

class FlowRecommendDetailActivity : BaseJianShuActivity(), FlowRecommendDetailContact.View {

    private val presenter: FlowRecommendDetailPresenter = FlowRecommendDetailPresenter(this)
    private var adapter: AutoFlipOverRecyclerViewAdapter<*>? = null
    /**
     * Defaults to 1, TYPE_AUTHOR; only this activity can change it.
     */
    override var type: Int = 1
        private set

    companion object {
        const val TYPE_AUTHOR = 1
        const val TYPE_COLLECTION = 2
        const val TYPE_SERIAL = 3
        fun launch(context: Context, type: Int) {
            val intent = Intent(context, FlowRecommendDetailActivity::class.java)
            val bundle = Bundle()
            // The key must match the one read back in onCreate.
            bundle.putInt("KEY_INDEX", type)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_my_recycle_notes)
        if (intent != null && intent.extras != null) {
            // With no extras attached, type keeps its default of TYPE_AUTHOR.
            type = intent?.extras?.getInt("KEY_INDEX") ?: TYPE_AUTHOR
        }
        initAdapter(type)
        initView(type)
    }

    /**
     * A type other than 1 to 3 leaves adapter null, so the later adapter?. calls do nothing and
     * the list has no adapter.
     */
    private fun initAdapter(type: Int) {
        when (type) {
            TYPE_AUTHOR -> {
                adapter = FlowAuthorCardAdapter(12, null).apply {
                    // Each adapter is put in detail-page mode whichever type is chosen.
                    setIsDetailPage(true)
                }
            }
            TYPE_COLLECTION -> {
                adapter = FlowCollectionCardAdapter(12, null).apply {
                    setIsDetailPage(true)
                }
            }
            TYPE_SERIAL -> {
                adapter = FlowSerialCardAdapter(12, null).apply {
                    setIsDetailPage(true)
                }
            }
        }
    }

    private fun initView(type: Int) {
        // The spinner starts hidden; the presenter turns it on and off through showRefreshProgress
        // and hideRefreshProgress.
        findViewById<JSSwipeRefreshLayout>(R.id.refresh_view).isRefreshing = false
        findViewById<JSSwipeRefreshLayout>(R.id.refresh_view).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh restarts the presenter rather than requesting a page number.
                presenter.start()
            }
        })

        // Flipping to a new page and retrying a failed page both ask the presenter for the page
        // number the adapter reports.
        adapter?.setOnFlipOverListener(object : AutoFlipOverRecyclerViewAdapter.FlipOverListener {
            override fun onFlipOver(currentPage: Int) {
                presenter.requestRecommendList(currentPage)
            }
        })

        adapter?.setOnReloadListener(object : AutoFlipOverRecyclerViewAdapter.ReloadListener {
            override fun onReload(currentPage: Int) {
                presenter.requestRecommendList(currentPage)
            }
        })

        // Views are looked up by id each time instead of being kept in fields.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The title follows the same type switch as the adapter; an unknown type leaves the
        // default title.
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        when (type) {
            TYPE_AUTHOR -> {
                toolbar.title = getString(R.string.recommend_author)
            }
            TYPE_COLLECTION -> {
                toolbar.title = getString(R.string.recommend_topic)
            }
            TYPE_SERIAL -> {
                toolbar.title = getString(R.string.recommend_serial)
            }
        }
        // Started last so that the adapter and its listeners exist before the first results come
        // back.
        presenter.start()
    }

    override fun showRefreshProgress() {
        findViewById<JSSwipeRefreshLayout>(R.id.refresh_view).isRefreshing = true
    }

    override fun hideRefreshProgress() {
        findViewById<JSSwipeRefreshLayout>(R.id.refresh_view).isRefreshing = false
    }

    override fun getReplaceableViewId(): Int {
        return R.id.refresh_view
    }

    /**
     * The cast throws if the adapter is not an author adapter, so only the display method matching
     * type may be called.
     */
    override fun displayUsers(currentPage: Int, users: List<FlowRecommendItem<FlowRecommendItemUser>>) {
        adapter?.let {
            (it as FlowAuthorCardAdapter).apply {
                // Page 1 replaces the items, so a refresh resets the list; page 2 and later
                // append, e.g. page 2 adds to what page 1 set.
                if (currentPage == 1) {
                    setItems(users)
                } else {
                    addItems(users)
                }
            }
        }
    }

    /**
     * Same replace-or-append rule as displayUsers; the cast requires a serial adapter.
     */
    override fun displaySerials(currentPage: Int, serials: List<FlowRecommendItem<FlowRecommendItemBook>>) {
        adapter?.let {
            (it as FlowSerialCardAdapter).apply {
                if (currentPage == 1) {
                    setItems(serials)
                } else {
                    addItems(serials)
                }
            }
        }
    }

    /**
     * Same replace-or-append rule; the cast requires a collection adapter.
     */
    override fun displayCollections(currentPage: Int, collections: List<FlowRecommendItem<FlowRecommendItemCollection>>) {
        adapter?.let {
            (it as FlowCollectionCardAdapter).apply {
                if (currentPage == 1) {
                    setItems(collections)
                } else {
                    addItems(collections)
                }
            }
        }
    }

}
