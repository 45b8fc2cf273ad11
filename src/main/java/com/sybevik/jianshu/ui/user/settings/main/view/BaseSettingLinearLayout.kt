/*
 * Base LinearLayout for a settings section whose children are setting header and item rows. After
 * inflation it asks the subclass which rows to drop and removes them. Rows from
 * getUnSatisfiedItems are always removed, and rows from getItemsWhenLogout only when no user is
 * logged in. It then re-applies the default divider type to the first and last remaining item
 * rows. setViewBuilder pushes a theme builder down to the direct header and item children. It also
 * keeps one lazily created progress dialog that showProgressDialog and hideProgressDialog share.
 */
package com.sybevik.jianshu.ui.user.settings.main.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.view.setting.CommonSettingHeaderView
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog
import com.sybevik.jianshu.core.utils.LoginChecker

import jianshu.foundation.bus.BusinessBus

/**
 * 设置列表的子item基类
 */

abstract class BaseSettingLinearLayout @JvmOverloads constructor(@JvmField var mContext: Context, var attributes: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(mContext, attributes, defStyleAttr) {
    /**
     * Called at the end of setViewBuilder with the same builder, for views the base class does not
     * theme itself.
     */
    abstract fun updateExtraThemeView(viewBuilder: ThemeBinding.Builder?)
    abstract fun getUnSatisfiedItems(): List<View>
    abstract fun getItemsWhenLogout(): List<View>
    /**
     * Filled from getItemsWhenLogout during onFinishInflate; these rows are removed only if the
     * user is logged out at that moment.
     */
    protected var mHidenItems: MutableList<View> = ArrayList()
    protected var mUnSatisfiedItems: MutableList<View> = ArrayList()
    protected var mProgressDialog: CancelableProgressDialog? = null
    protected var mViewBuilder: ThemeBinding.Builder? = null
    // 首尾item默认的divider类型
    protected var mDefaultTopAndBottomDividerType = 1001

    /**
     * Clearing before adding keeps the snapshots from accumulating entries if this runs more than
     * once.
     */
    private fun addHidenItems() {
        mHidenItems.clear()
        mHidenItems.addAll(getItemsWhenLogout())
        mUnSatisfiedItems.clear()
        mUnSatisfiedItems.addAll(getUnSatisfiedItems())
    }

    /**
     * 如果当前未登录，则需要隐藏一些item条目
     */
    private fun hideHidenItems() {
        // With nothing to remove, the divider pass below is skipped as well.
        if (mUnSatisfiedItems.isEmpty() && mHidenItems.isEmpty()) {
            return
        }
        for (itemView in mUnSatisfiedItems) {
            removeView(itemView)
        }

        for (itemView in mHidenItems) {
            // Login state is read at inflation only; removed rows are not added back after a later
            // login.
            if (!LoginChecker.isLoggedIn()) {
                removeView(itemView)
            }
        }

        // 重新设置首尾item的divider类型
        reSetDividerSize()
    }

    private fun reSetDividerSize() {
        val childCount = childCount
        // Stops at the first CommonSettingItemView child and sets its top divider; headers and the
        // null that getChildAt returns past the last index make setViewDividerType return false,
        // so the loop continues.
        for (i in 0..childCount) {
            if (setViewDividerType(getChildAt(i)) {
                (getChildAt(i) as CommonSettingItemView).setTopDividerType(mDefaultTopAndBottomDividerType)
            }) {
                break
            }
        }
        // Only the last child gets its bottom divider set, and only when it is an item row.
        setViewDividerType(getChildAt(childCount - 1)) {
            it.setBottomDividerType(mDefaultTopAndBottomDividerType)
        }
    }

    private fun setViewDividerType(view: View?, listener: (CommonSettingItemView) -> Unit): Boolean {
        if (view is CommonSettingItemView) {
            listener.invoke(view)
            return true
        }
        return false
    }

    /**
     * 检查是否已经以登录
     *
     * @return 是否已经以登录
     */
    protected val isLoginStatus: Boolean
        get() {
            if (!LoginChecker.isLoggedIn()) {
                BusinessBus.post(mContext, "login/callCommonLoginActivity")
                return false
            } else {
                return true
            }
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The lists must be collected before hideHidenItems runs, because it reads them.
        addHidenItems()
        hideHidenItems()
    }

    fun hideProgressDialog() {
        var dialog: Dialog? = mProgressDialog
        // Only a dialog that is currently showing is dismissed, and the instance is kept for
        // reuse.
        if (dialog != null && !dialog.isShowing) {
            dialog = null
        }
        if (dialog != null) {
            dialog.dismiss()
        }
    }

    fun setViewBuilder(viewBuilder: ThemeBinding.Builder?) {
        mViewBuilder = viewBuilder
        for (i in 0..childCount - 1) {
            val view: View? = getChildAt(i)
            // Only direct children are themed; anything else is left to updateExtraThemeView.
            if (view is CommonSettingHeaderView || view is CommonSettingItemView) {
                view?.let {
                    if (it is CommonSettingHeaderView) {
                        it.setViewBuilder(viewBuilder)
                    } else if (it is CommonSettingItemView) {
                        it.setViewBuilder(viewBuilder)
                    }
                }
            }
        }
        updateExtraThemeView(mViewBuilder)
    }

    fun showProgressDialog() {
        // Reuses the existing dialog and shows it again if hidden; otherwise it creates one, so
        // mContext must be an Activity for the cast.
        var dialog: Dialog? = mProgressDialog
        if (dialog != null) {
            if (!dialog.isShowing) {
                dialog.show()
            }
            if (dialog != null) {
                return
            }
        }
        dialog = CancelableProgressDialog(mContext as Activity)
        dialog.show()
        this.mProgressDialog = dialog
    }


}
