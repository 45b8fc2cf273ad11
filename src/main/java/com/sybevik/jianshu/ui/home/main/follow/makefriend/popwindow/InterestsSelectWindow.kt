/*
 * Shows a list of hobby models as a three-column grid in a dialog placed at the top of the screen
 * and stretched to full width. The caller sets mWindowItemClickListener and calls setData before
 * the dialog is shown, because onActivityCreated builds the adapter and gives it the data only
 * once. Tapping an item sends its position to the listener and then closes the dialog, and the
 * arrow and root views also close it.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.popwindow

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.sybevik.jianshu.core.http.models.HobbyModel
import com.sybevik.jianshu.ui.home.main.follow.makefriend.adapter.InterestPopSelectAdapter
import com.obrovan.haruki.R

@SuppressLint("ValidFragment")
class InterestsSelectWindow(var mActivity: Activity? = null) : BaseDialogFragment() {
    companion object {
        const val CONST_SPAN_COUNT = 3
    }

    /**
     * Gets the adapter position of the tapped item. The default does nothing, and the dialog
     * closes after this call in either case.
     */
    var mWindowItemClickListener: (Int) -> Unit = {}

    var mReycleView: RecyclerView? = null
    var mArrowdown: ImageView? = null
    var mRootView: View? = null
    /**
     * Kept here until onActivityCreated passes it to the adapter, so calling setData after that
     * does not change the list on screen.
     */
    private var mData: List<HobbyModel>? = null
    var mAdapter: InterestPopSelectAdapter? = null

    fun setData(datas: List<HobbyModel>?) {
        mData = datas
    }

    override fun getLayoutId(): Int {
        return R.layout.window_interest_select
    }

    override fun initViews(rootView: View?) {
        mReycleView = rootView?.findViewById<RecyclerView>(R.id.pop_recycle)
        mArrowdown = rootView?.findViewById<ImageView>(R.id.pop_iv_arrow_down)
        mRootView = rootView?.findViewById<View>(R.id.dialog_root)
    }

    override fun onActivityCreated() {
        // Uses the host activity when none was passed to the constructor.
        if (mActivity == null) mActivity = activity
        mReycleView?.apply {
            val contentAdapter = InterestPopSelectAdapter(mActivity)
            mAdapter = contentAdapter
            contentAdapter.mItemClickListener = { position ->
                mWindowItemClickListener.invoke(position)
                dismiss()
            }
            this.adapter = contentAdapter
            this.layoutManager = GridLayoutManager(mActivity, CONST_SPAN_COUNT)
        }

        mArrowdown?.setOnClickListener {
            dismiss()
        }

        mRootView?.setOnClickListener {
            dismiss()
        }

        setGravity(Gravity.TOP)
        setAnim(com.sybevik.jianshu.R.style.PopupAnimationFadeInFast)
        setWidth(1f)
        // The dim flag is set, but with an amount of 0 the content behind the dialog is not
        // darkened.
        dialog?.window?.apply {
            this.attributes.dimAmount = 0f
            this.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        // Runs last so that the adapter already exists. If the RecyclerView was not found,
        // mAdapter stays null and no items are shown.
        mAdapter?.setItems(mData)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
