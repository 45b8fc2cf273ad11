/*
 * Shows a screen for searching the notes inside one notebook. onCreate reads the notebook id and
 * ownership flag from the launching intent, hands them to the presenter, then wires up views, the
 * result list and the sort spinner. The presenter calls back through the contract View to read the
 * search text, the sort key and the adapter, and to deliver results. Each new search starts at
 * page 1, from the keyboard search action, the search icon, retry or a sort change. Later pages
 * come through the adapter's reload and flip-over listeners using nextPage. The first page
 * replaces the list through fistDisplayNote, and later pages are appended through displayNote.
 */
package com.sybevik.jianshu.ui.user.notebook.normal.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.SearchingResultItem
import com.sybevik.jianshu.jsuser.R
import com.sybevik.jianshu.ui.user.notebook.normal.adapter.NotebookSearchNotesAdapter
import com.sybevik.jianshu.ui.user.notebook.normal.contract.NotebookSearchNotesContract
import com.sybevik.jianshu.ui.user.notebook.normal.presenter.NotebookSearchNotesPresenter
import kotlinx.android.synthetic.main.activity_search_article.*

/**
 * 在文集中搜索文章
 */
class NotebookSearchNotesActivity : BaseJianShuActivity(), NotebookSearchNotesContract.View, TextView.OnEditorActionListener, View.OnClickListener {

    // Created in initAdapter, so getAdapter throws if it is called before onCreate reaches that
    // step.
    private var mAdapter: NotebookSearchNotesAdapter? = null
    private var mPresenter: NotebookSearchNotesPresenter? = null
    // Overwritten from the "KEY_ID" extra in onCreate; if that extra is absent, the !! in onCreate
    // throws.
    private var mNotebookId: String? = ""
    private var mIsMyNotebook: Boolean = false
    // Sort key returned by getOrderBy; an empty string means no explicit order was chosen.
    private var mOrderBy = ""
    // Spinner position last applied; it starts at 0, so a selection of position 0 returns early
    // without clearing or searching.
    private var mLastOrderBy = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_article)
        mNotebookId = intent.getStringExtra("KEY_ID")
        mIsMyNotebook = intent.getBooleanExtra("KEY_BOOLEAN", false)
        // The presenter is built and started before the views and adapter are set up.
        mPresenter = NotebookSearchNotesPresenter(this, mNotebookId!!, mIsMyNotebook)
        mPresenter?.start()
        initView()
        initAdapter()
        initSpinner()
    }

    // Each apply block registers one view id with its theme attributes on mViewBuilder and builds
    // it before the next view is configured; recyclerView is registered without any attribute.
    override fun initView() {
        mViewBuilder.apply {
            setUnusedAttr(R.id.viewLy)
            setCommonBgBackground()
            build()
        }
        mViewBuilder.apply {
            setUnusedAttr(R.id.rootView)
            setCommonBgBackground()
            build()
        }
        mViewBuilder.apply {
            setUnusedAttr(R.id.back_ground)
            setBackgroundAttr(R.attr.search_bg_home)
            build()
        }
        mViewBuilder.apply {
            setUnusedAttr(R.id.bottom_line)
            setBackgroundAttr(R.attr.listview_divider)
            build()
        }
        mViewBuilder.apply {
            setUnusedAttr(R.id.about_note)
            setTextColorAttr(R.attr.text_color_2)
            build()
        }
        mViewBuilder.apply {
            setUnusedAttr(R.id.edit_content)
            setTextColorAttr(R.attr.color_2f_b1)
            build()
        }
        mViewBuilder.apply {
            setUnusedAttr(R.id.recyclerView)
            build()
        }

        edit_content.isFocusable = true
        edit_content.setOnEditorActionListener(this)
        ib_back.setOnClickListener(this)
        img_search.setOnClickListener(this)
    }

    // Re-resolves card_corner_frame from the current theme so the spinner popup background follows
    // theme switches; Spinner.setPopupBackgroundResource exists only from API 16, hence the
    // version check.
    override fun switchTheme(newTheme: ThemeManager.THEME?) {
        super.switchTheme(newTheme)
        val theme = theme
        val value = TypedValue()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            theme.resolveAttribute(R.attr.card_corner_frame, value, true)
            spinner_order.setPopupBackgroundResource(value.resourceId)
        }
    }

    private fun initAdapter() {
        mAdapter = NotebookSearchNotesAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter?.run {
            recyclerView.adapter = this
            // Reload and flip-over both ask the presenter for the adapter's nextPage rather than
            // page 1.
            setOnReloadListener { mPresenter?.search(nextPage) }
            setOnFlipOverListener { mPresenter?.search(nextPage) }
        }
    }

    private fun initSpinner() {
        val mStrings = resources.getStringArray(R.array.search_note_order)
        val mSpinnerAdapter = ArrayAdapter(this,
                R.layout.textview1, mStrings)
        mSpinnerAdapter.setDropDownViewResource(R.layout.textview2)
        spinner_order.adapter = mSpinnerAdapter

        spinner_order.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Reselecting the current order does nothing, which avoids a repeat search.
                if (mLastOrderBy == position) {
                    return
                }
                // Maps the spinner position to a sort key: for example, position 2 gives
                // "commented_at", and position 0 or any other position gives "".
                mOrderBy = when (position) {
                    1 -> "published_at"
                    2 -> "commented_at"
                    3 -> "top"
                    else -> ""
                }
                mLastOrderBy = position
                // Old results are cleared before the new search so that items sorted by the
                // previous order are not mixed with page 1 of the new order.
                mAdapter?.run {
                    if (allItems != null && allItems!!.size > 0) {
                        allItems!!.clear()
                        notifyDataSetChanged()
                    }
                }
                mPresenter?.search(1)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returning true consumes only the keyboard's search action; other actions return false
        // and keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            mPresenter?.search(1)
            return true
        }
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ib_back -> finishThis()
            R.id.img_search -> searchNotes()
        }
    }

    private fun finishThis() {
        DeviceUiUtils.hideKeyboard(this)
        finish()
    }

    private fun searchNotes() {
        mPresenter?.search(1)
    }

    override fun getReplaceableViewId(): Int {
        return R.id.recyclerView
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun onRetryClicked() {
        mPresenter?.search(1)
    }

    override fun getSearchKey(): String {
        // Empty or missing text yields "" instead of the text's string form.
        return if (!TextUtils.isEmpty(edit_content.text)) {
            edit_content.text.toString()
        } else {
            ""
        }
    }

    override fun getOrderBy(): String {
        return mOrderBy
    }

    override fun getAdapter(): NotebookSearchNotesAdapter {
        return mAdapter!!
    }

    // For a non-empty first page, the list is shown, the sort row is revealed and the items
    // replace the adapter's contents. An empty page shows the empty view instead. The keyboard is
    // hidden in both cases.
    override fun fistDisplayNote(itemList: List<SearchingResultItem>) {
        if (itemList.isNotEmpty()) {
            showNormalView()
            ll_spinner.visibility = View.VISIBLE
            mAdapter?.setItems(itemList)
        } else {
            showEmptyView()
        }
        DeviceUiUtils.hideKeyboard(this)
    }

    // Later pages are added after the existing items.
    override fun displayNote(itemList: List<SearchingResultItem>) {
        mAdapter?.addItems(itemList)
    }

    companion object {

        /**
         * A null notebook id returns without starting the activity, so a launch through this
         * method always supplies the "KEY_ID" extra that onCreate reads with !!.
         */
        fun call(context: Context, notebookId: String?, isMyNotebook: Boolean) {
            if (notebookId == null)
                return
            val intent = Intent(context, NotebookSearchNotesActivity::class.java)
            intent.putExtra("KEY_ID", notebookId)
            intent.putExtra("KEY_BOOLEAN", isMyNotebook)
            context.startActivity(intent)
        }
    }
}
