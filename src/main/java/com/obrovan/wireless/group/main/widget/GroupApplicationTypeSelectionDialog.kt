/*
 * Shows a bottom dialog that loads group categories page by page into a three-column grid, lets
 * the user pick one, and hands the picked id and name to a callback when submit is tapped. The
 * first page is requested from onActivityCreated, and later pages are requested whenever the
 * adapter signals a flip-over. The isRequesting flag keeps at most one request in flight. A
 * response is only shown if initViews has already stored the adapter in mAdapter. The selection
 * lives in three fields that the item listener updates together.
 */
package com.obrovan.wireless.group.main.widget

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.GroupApplicationTypeModel
import com.obrovan.group.R
import com.obrovan.wireless.group.main.adapter.GroupTypeSelectionTagAdapter

class GroupApplicationTypeSelectionDialog : BaseDialogFragment() {
    private var mAdapter: GroupTypeSelectionTagAdapter? = null
    private var mTypes: MutableList<GroupApplicationTypeModel.GroupApplicationTypeItemModel> = ArrayList()
    /**
     * Set before a request starts and cleared on both success and error, so a stuck request would
     * block all further paging.
     */
    private var isRequesting = false
    /**
     * A value of -1 means nothing is selected yet; otherwise it is the index whose isSelected flag
     * must be cleared on the next pick.
     */
    var mCurrentGroupTypePosition = -1
    /**
     * These defaults, -1L and "", are what the callback receives if submit is tapped with nothing
     * picked.
     */
    var mCurrentCategoryId = -1L
    var mCurrentCategoryName = ""
    /**
     * The default callback ignores the result, so a caller must assign this before submit matters.
     */
    var mTypeSelectedIdChangeListener: ((Long, String) -> Unit) =  { id: Long, name: String -> }

    companion object {
        const val CONST_INITIAL_PAGE = 1
        /**
         * Sent as the "count" query value with every page request.
         */
        const val CONST_PAGE_COUNT = 30

        fun newInstance(): GroupApplicationTypeSelectionDialog {
            return GroupApplicationTypeSelectionDialog()
        }
    }

    private fun requestGroupCategoriesList(page: Int) {
        // A page request arriving while another is pending is dropped, not queued.
        if (isRequesting) return
        isRequesting = true
        HttpClientManager.getDefaultRetrofit()
                .create(GroupApiService::class.java)
                .requestGroupCategoriesList(mapOf(
                        "page" to page.toString(),
                        "count" to CONST_PAGE_COUNT.toString()
                ))
                .compose(HttpClientManager.wrapResponse<GroupApplicationTypeModel>())
                .subscribe(object : BaseResponseObserver<GroupApplicationTypeModel?>() {
                    override fun onSuccess(typeModel: GroupApplicationTypeModel?) {
                        isRequesting = false
                        // An empty category list is turned into null so that it takes the same
                        // branch as a missing one.
                        val categories = typeModel?.categories?.takeIf { it.isNotEmpty() }
                        val adapter = mAdapter
                        if (categories != null && adapter != null) {
                            // the first page replaces the list, later pages append
                            if (page == CONST_INITIAL_PAGE) {
                                adapter.setItems(categories)
                            } else {
                                adapter.addItems(categories)
                            }
                        } else {
                            // A missing or empty page still calls addItems, with an empty list,
                            // instead of leaving the adapter untouched.
                            mAdapter?.addItems(ArrayList())
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        // Clearing the flag after the base handling lets the next flip-over try
                        // again.
                        isRequesting = false
                    }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_group_type_selection
    }

    override fun initViews(rootView: View?) {
        if (rootView != null) {
            rootView.findViewById<View>(R.id.tv_submit)?.setOnClickListener {
                // Passes the current selection, or -1L and "" when nothing was picked.
                mTypeSelectedIdChangeListener(mCurrentCategoryId, mCurrentCategoryName)
                dismiss()
            }
            rootView.findViewById<View>(R.id.iv_close)?.setOnClickListener {
                dismiss()
            }
            rootView.findViewById<RecyclerView>(R.id.ry_tagview)?.apply {
                val layout = GridLayoutManager(activity, 3)
                layoutManager = layout
                val adapter = GroupTypeSelectionTagAdapter(activity).also {
                    mAdapter = it
                }
                adapter.mItemSelectedListener = { tpos ->
                    // 记录点击item位置
                    if (mCurrentGroupTypePosition != -1) {
                        // Picking item 2 and then item 5 clears item 2's flag before setting item
                        // 5's, so only one tile shows as selected.
                        adapter.getItem(mCurrentGroupTypePosition).isSelected = false
                    }
                    adapter.getItem(tpos).let {
                        // A null id falls back to -1L, the same value used for "nothing selected".
                        mCurrentCategoryId = it.id ?: -1L
                        mCurrentCategoryName = it.name ?: ""
                        it.isSelected = true
                    }
                    mCurrentGroupTypePosition = tpos
                    adapter.notifyDataSetChanged()
                }
                // The adapter supplies the page number, which goes straight into the request.
                adapter.setOnFlipOverListener(object : AutoFlipOverRecyclerViewAdapter.FlipOverListener{
                    override fun onFlipOver(page: Int) {
                        requestGroupCategoriesList(page)
                    }
                })
                // The list starts empty, so the grid stays blank until the first page arrives.
                adapter.setItems(mTypes)
                this.adapter = adapter
            }
        }
    }

    override fun onActivityCreated() {
        // Page 1 takes the setItems branch on success, replacing whatever the adapter holds.
        requestGroupCategoriesList(CONST_INITIAL_PAGE)

        setBottomDialogStyle()
        setWidth(1.0f)
        setHeight(0.6f)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
