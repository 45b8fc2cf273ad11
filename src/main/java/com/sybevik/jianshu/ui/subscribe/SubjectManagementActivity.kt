/*
 * Drives a screen for managing followed categories, with a reorderable grid of selected ones above
 * a flow of unselected ones. The caller passes the current selection as an intent extra, and a
 * network request fills the unselected tags. Deleting a grid item moves it into the flow, and
 * tapping a tag moves it back into the grid, up to a limit. Leaving the screen compares the grid
 * with the selection it started with. Only a changed, non-empty selection is saved before a result
 * code and type are returned to the caller.
 */
package com.sybevik.jianshu.ui.subscribe

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.flowlayout.TagFlowLayout
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.apiservices.JianshuApiService
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.models.SubjectModel
import com.sybevik.jianshu.ui.discovery.manager.HomeRecommendCategoryManager
import com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters.SubjectFlowTagAdapter
import com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters.SubjectManagementAdapter
import com.sybevik.jianshu.ui.subscribe.addsubscribe.presenters.SubjectDragCallBack
import com.obrovan.wireless.tracker.EventTracker
import java.io.Serializable

class SubjectManagementActivity : BaseJianShuActivity() {


    /**
     * Both result intents carry "KEY_TYPE" as one of the two TYPE_ values below; only the
     * tap-to-open path also sets "KEY_INDEX".
     */
    companion object {

        const val CONST_SPAN_COUNT = 4
        const val CONST_LIMIT_SUBJECT_COUNT = 20
        const val CONST_LIMIT_SUBJECT_COUNT_ATTENTION = "你最多只可关注20个分类哦~"

        const val EDIT_BTN_TYPE_EDIT_TEXT = "编辑"
        const val EDIT_BTN_TYPE_NORMAL_TEXT = "完成"

        const val TYPE_UPDATE_CURRENT_INDEX = 1001
        const val TYPE_UPDATE_CATEGORY_DATA = 1002

        const val CATEGORY_STATE_ALL = "all"
        const val CATEGORY_STATE_SELECTED = "selected"
        const val CATEGORY_STATE_UNSELECTED = "unselected"


        const val FROM_TYPE_DISCOVER = "发现页"

        /**
         * Passes the list under "KEY_DATA" and starts the screen with request code 9102, so the
         * caller reads the outcome in onActivityResult. A null activity makes this a no-op.
         */
        fun launch(activity: Activity?, tagList: List<SubjectModel> = ArrayList(), fromPage: String = "其他") {
            if (activity == null) return
            val intent = Intent(activity, SubjectManagementActivity::class.java)
            intent.putExtra("KEY_DATA", tagList as Serializable)
            activity.startActivityForResult(intent, 9102)
        }

    }


    /**
     * Toggled by the edit button; while true, both ways of leaving the screen are blocked with a
     * toast.
     */
    private var mInEditMode: Boolean = false

    private var mSelectedCategoriesAdapter: SubjectManagementAdapter? = null
    private var mUnSelectedCategoriesAdapter: SubjectFlowTagAdapter? = null

    /**
     * Holds the selection as it was when the screen opened, which isSameToOldData compares against
     * on exit.
     */
    private var mSelectedCategories: MutableList<SubjectModel> = ArrayList()
    private var mUnSelectedCategories: MutableList<SubjectModel> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.obrovan.haruki.R.layout.activity_subject_management)

        initView()
        initData()
    }

    override fun initView() {
        // A missing or empty extra leaves the selected list empty.
        val list = intent.getSerializableExtra("KEY_DATA") as? List<SubjectModel>
        if (list != null && list.isNotEmpty()) {
            mSelectedCategories.clear()
            mSelectedCategories.addAll(list)
        }

        val navigationTip = findViewById<View>(R.id.titlebar_navigation)
        navigationTip.visibility = View.GONE
        val rightMenu = findViewById<LinearLayout>(R.id.linear_menu_container)
        val closeBtn = ImageView(this)
        closeBtn.setImageResource(R.drawable.zw_icon_close)
        closeBtn.setOnClickListener { closeSubjectPage() }
        rightMenu.addView(closeBtn)
        val titleBar = findViewById<TextView>(R.id.titlebar_navigation_title)
        val param = titleBar.layoutParams as RelativeLayout.LayoutParams
        // Passing 0 as the anchor clears the side rules, so the title can be centred in the whole
        // bar.
        param.addRule(RelativeLayout.RIGHT_OF, 0)
        param.addRule(RelativeLayout.LEFT_OF, 0)
        param.addRule(RelativeLayout.CENTER_IN_PARENT)
        titleBar.layoutParams = param
        titleBar.text = "分类管理"

        val editBtn = findViewById<TextView>(com.obrovan.haruki.R.id.tv_subject_edit_btn)
        editBtn.setOnClickListener {
            // Flips the mode, then updates the button label and every grid cell.
            mInEditMode = !mInEditMode
            updateEditBtnStatus()
            updateEditMode()
        }

        //set title bar complete

        val selectView = findViewById<RecyclerView>(com.obrovan.haruki.R.id.rl_added_subje)
        selectView.layoutManager = GridLayoutManager(this, CONST_SPAN_COUNT)
        val adapter = SubjectManagementAdapter(this)
        adapter.setItems(mSelectedCategories, 2)
        // Appends the removed model to the end of the unselected tags before taking it out of the
        // grid.
        adapter.mDeleteItemListener = { position ->
            run {
                val model: SubjectModel? = adapter.getItem(position)
                model?.let {
                    if (mUnSelectedCategoriesAdapter != null) {
                        mUnSelectedCategoriesAdapter!!.allData.add(it)
                        mUnSelectedCategoriesAdapter!!.notifyDataChanged()
                    }
                    adapter.removeItem(position)
                    // The grid is given a fixed size below, so adapter changes alone do not
                    // re-measure it; an explicit layout pass lets its height follow the item
                    // count.
                    selectView.requestLayout()
                }
            }
        }
        // The index is the item's position in the current, possibly reordered grid. If the model
        // is not found (-1), position 0 is used.
        adapter.mOnItemClicklistener = { model ->
            val index = adapter.allItems.indexOf(model)
            clickCategory(if (index == -1) 0 else index)
        }
        mSelectedCategoriesAdapter = adapter
        selectView.adapter = adapter
        // Dragging is handled by SubjectDragCallBack through ItemTouchHelper attached to the grid.
        val callBack = SubjectDragCallBack()
        val mItemTouchHelper = ItemTouchHelper(callBack)
        mItemTouchHelper.attachToRecyclerView(selectView)
        selectView.setHasFixedSize(true)


        val unSelectView = findViewById<TagFlowLayout>(com.obrovan.haruki.R.id.subject_flow_layout)
        // The unselected adapter exists only if the flow layout is in the content view; every
        // later use of it is null-guarded.
        unSelectView?.let { view ->
            val unAdapter = SubjectFlowTagAdapter(this, mUnSelectedCategories)
            unAdapter.mTagClickListener = { position ->
                if (position < unAdapter.allData.size) {
                    // Counts the grid's current items. At 19 a tap adds the 20th; at 20 the limit
                    // toast is shown instead.
                    if ((mSelectedCategoriesAdapter?.getItemCount()
                                    ?: 0) < CONST_LIMIT_SUBJECT_COUNT) {
                        val model = unAdapter.allData[position]
                        model?.let {
                            if (mSelectedCategoriesAdapter != null) {
                                // Copies the current edit mode onto the moved model so it draws
                                // like the grid items already there.
                                model.inEditMode = mInEditMode
                                mSelectedCategoriesAdapter!!.addItem(model)
                            }
                            unAdapter.allData.removeAt(position)
                            unAdapter.notifyDataChanged()

                            selectView.requestLayout()
                        }
                    } else {
                        SafeToast.showShort(this, CONST_LIMIT_SUBJECT_COUNT_ATTENTION)
                    }
                }

            }
            mUnSelectedCategoriesAdapter = unAdapter
            view.adapter = unAdapter
        }

    }


    /**
     * Requests the categories in the "unselected" state, with the large progress indicator shown
     * until the request finishes.
     */
    private fun initData() {
        showLargeProgress()
        HttpClientManager.getDefaultRetrofit()
                .create(JianshuApiService::class.java)
                .getDiscoverSubTypes(CATEGORY_STATE_UNSELECTED)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<SubjectModel>>() {
                    override fun onSuccess(tabs: List<SubjectModel>?) {
                        dismissLargeProgress()
                        // A null or empty response leaves the tags as they are.
                        if (tabs != null && tabs.isNotEmpty()) {
                            mUnSelectedCategoriesAdapter?.let {
                                it.allData.clear()
                                it.allData.addAll(tabs)
                                it.notifyDataChanged()
                            }
                        }
                    }

                    // Lets the base observer handle the error first, then only hides the progress
                    // indicator.
                    override fun onError(errorCode: Int, errorMsg: String?, errorJsonObject: List<Error>?) {
                        super.onError(errorCode, errorMsg, errorJsonObject)
                        dismissLargeProgress()
                    }
                })
    }

    private fun updateEditBtnStatus() {
        val textView = findViewById<TextView>(com.obrovan.haruki.R.id.tv_subject_edit_btn)
        // These texts match EDIT_BTN_TYPE_NORMAL_TEXT and EDIT_BTN_TYPE_EDIT_TEXT: "done" while
        // editing, "edit" otherwise.
        textView.text = if (mInEditMode) {
            "完成"
        } else {
            "编辑"
        }

    }


    private fun updateEditMode() {
        mSelectedCategoriesAdapter?.let { adapter ->
            adapter.allItems.forEach {
                it.inEditMode = mInEditMode
            }
            // A full rebind is needed because every item's flag changed.
            adapter.notifyDataSetChanged()
        }
    }


    /**
     * Compares by name, position by position, against mSelectedCategories. For example, sizes 3
     * and 4 return false at once. Names [A, B] against [A, C] return false at index 1.
     */
    private fun isSameToOldData(currentData: List<SubjectModel>, elderData: List<SubjectModel>): Boolean {
        if (currentData.size != elderData.size) return false
        if (currentData.size == elderData.size) {
            currentData.forEachIndexed { index, categoryModel ->
                if (!TextUtils.equals(mSelectedCategories[index].name, categoryModel.name)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Tapping a grid item opens that category, returning its index to the caller.
     */
    private fun clickCategory(index: Int) {
        if (mInEditMode) {
            SafeToast.showShort(this, "您还没有完成编辑喔～")
        } else {
            // The adapter's current items reflect deletions, additions and drags made on this
            // screen.
            val newData: List<SubjectModel> = mSelectedCategoriesAdapter?.allItems ?: emptyList()

            //判断编辑前后的数据是否相同
            if (!isSameToOldData(newData, mSelectedCategories)) {
                // A changed but empty selection saves nothing and leaves the screen open.
                mSelectedCategoriesAdapter?.allItems?.let { list ->
                    list.takeIf { it.isNotEmpty() }?.let {
                        // The callback's boolean reports whether the save succeeded. The result is
                        // set only on success, but the screen finishes either way, so a failed
                        // save reaches the caller with the default cancelled result.
                        HomeRecommendCategoryManager.saveSelectedCategoryData(it) {
                            dismissLargeProgress()
                            if (it) {
                                val data = Intent()
                                data.putExtra("KEY_TYPE", TYPE_UPDATE_CATEGORY_DATA)
                                data.putExtra("KEY_INDEX", index)
                                setResult(Activity.RESULT_OK, data)
                            }
                            finish()
                        }
                    }
                }
            } else {
                // With nothing changed, the caller is only told which index to switch to.
                val data = Intent()
                data.putExtra("KEY_TYPE", TYPE_UPDATE_CURRENT_INDEX)
                data.putExtra("KEY_INDEX", index)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }


    /**
     * Handles the close icon. It saves a changed selection and returns without an index.
     */
    private fun closeSubjectPage() {
        if (mInEditMode) {
            SafeToast.showShort(this, "您还没有完成编辑喔～")
        } else {
            val newData: List<SubjectModel> = mSelectedCategoriesAdapter?.allItems ?: emptyList()

            //判断编辑前后的数据是否相同
            if (isSameToOldData(newData, mSelectedCategories)) {
                finish()
            } else if (newData.isEmpty()) {
                finish()
            } else {
                showLargeProgress()
                mSelectedCategoriesAdapter?.allItems?.let { list ->
                    list.takeIf { it.isNotEmpty() }?.let {
                        HomeRecommendCategoryManager.saveSelectedCategoryData(it) {
                            dismissLargeProgress()
                            // On a successful save it records a tracking event and reports that
                            // category data changed. A failed save still finishes without a
                            // result.
                            if (it) {
                                EventTracker.trackEvent("set_rec_tab_sort_success")
                                val data = Intent()
                                data.putExtra("KEY_TYPE", TYPE_UPDATE_CATEGORY_DATA)
                                setResult(Activity.RESULT_OK, data)
                            }
                            finish()
                        }
                    }
                }
            }
        }
    }
}
