/*
 * Shows a dialog with a single-choice list of report options, a text field for an extra reason, a
 * title and two buttons. The layout and all listeners are wired in initView, which onCreate calls
 * after setContentView, so the views exist only once the dialog is shown. Each tap marks the
 * tapped option and clears the previous one. The positive button hands the typed text and the
 * chosen option to the callback set through setDialogPositiveBtnClickListener.
 */
package com.obrovan.wireless.group.report.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.models.group.report.GroupReportActionTypeModel
import com.obrovan.group.R

/**
 * 一个展示单选举报列表
 */
class GroupReportListDialog(
    private val mContext: Context,
    private var mListData: List<GroupReportActionTypeModel>?,
    private val mTitle: String
) : Dialog(mContext, R.style.CustomAlertDialogTransactionStyle) {

    var mRecyclerView: RecyclerView? = null
    var mAdapter: GroupReportListDialogAdapter? = null
    private var etAdditionalContent: EditText? = null
    /**
     * 当前选中的举报选项
     */
    private var mSelectedReportItem: GroupReportActionTypeModel? = null

    constructor(mContext: Context, listData: List<GroupReportActionTypeModel>?) :
            this(mContext, listData, "")

    /**
     * Both callbacks default to no-ops, so the buttons work even if no listener is set; set them
     * before the user can tap.
     */
    private var mNegativeBtnClickListener :()-> Unit = {}
    private var mPositiveBtnClickListener :(Dialog,String, GroupReportActionTypeModel?)-> Unit = { _, _, _ -> }

    fun setDialogNegativeBtnClickListener(listener :()-> Unit ){
        mNegativeBtnClickListener = listener
    }
    fun setDialogPositiveBtnClickListener(listener :(Dialog,content:String, item: GroupReportActionTypeModel?)-> Unit){
        mPositiveBtnClickListener = listener
    }
    private fun initView() {
        mRecyclerView = this.findViewById(R.id.item_recycler_view)
        mRecyclerView?.layoutManager = LinearLayoutManager(context)
        mAdapter = GroupReportListDialogAdapter()
        mRecyclerView?.adapter = mAdapter
        mAdapter?.disableFooter()
        mAdapter?.addItems(this.mListData)
        mAdapter?.setOnItemClickedListener(object : BaseRecyclerViewAdapter.OnItemClickedListener {
            override fun onItemClicked(view: View?, position: Int) {
                // 选中状态变化
                mAdapter?.getItem(position)?.run {
                    // Options are compared by key, not by identity. Example: with A selected and B
                    // tapped, A's flag flips from true to false and the whole list is redrawn.
                    // Tapping A again skips this block and A stays selected, so a choice can be
                    // changed but not cleared.
                    if (mSelectedReportItem != null && mSelectedReportItem?.key != key) {
                        mSelectedReportItem?.run {
                            // The !! requires the stored flag to be non-null.
                            isItemSelected = !isItemSelected!!
                        }
                        mAdapter?.notifyDataSetChanged()
                    }
                    isItemSelected = true
                    mSelectedReportItem = this
                    // Only the tapped row is redrawn here; the previous row was covered by
                    // notifyDataSetChanged above.
                    mAdapter?.notifyItemChanged(position)
                }
            }
        })

        etAdditionalContent = this.findViewById(R.id.additional_content)
        this.findViewById<TextView>(R.id.tv_title)?.run {
            text = mTitle
        }
        this.findViewById<TextView>(R.id.tv_negative)?.setOnClickListener {
            mNegativeBtnClickListener.invoke()
            dismiss()
        }
        this.findViewById<TextView>(R.id.tv_positive)?.setOnClickListener {
            // With a choice made, the callback runs and the dialog closes. With no options at all,
            // the callback gets a null item and the dialog stays open, leaving the callback to
            // dismiss the Dialog it is handed. Otherwise a toast asks the user to pick an option.
            if (mSelectedReportItem != null){
                mPositiveBtnClickListener.invoke(this, etAdditionalContent?.editableText.toString(), mSelectedReportItem)
                dismiss()
            }else if (mListData.isNullOrEmpty()){
                mPositiveBtnClickListener.invoke(this, etAdditionalContent?.editableText.toString(), mSelectedReportItem)
            }else{
                SafeToast.showShort(context, "请选择其中一个选项")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_handle_group_report)
        initView()
    }

    class GroupReportListDialogAdapter : AutoFlipOverRecyclerViewAdapter<GroupReportActionTypeModel>() {
        override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
            super.onBindItemViewHolder(holder, position)
            val itemHolder = holder as ItemViewHolder
            val item = getItem(position)
            itemHolder.rendering(item)
        }

        override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
            val rootView =
                LayoutInflater.from(parent?.context).inflate(R.layout.item_dialog_handle_group_report, parent, false)
            return ItemViewHolder(rootView)
        }
    }

    class ItemViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        var iv_switch: ImageView? = itemView.findViewById(R.id.iv_switch)
        var tv_item_name: TextView? = itemView.findViewById(R.id.tv_item_name)

        fun rendering(item: GroupReportActionTypeModel) {
            tv_item_name?.run {
                text = item.content
            }
            // The row shows the choice through the ImageView's selected state, taken straight from
            // the model flag that the click listener changes.
            iv_switch?.isSelected = item.isItemSelected
        }
    }
}
