/*
 * Runs the toolbar of a group page, using the group data the operator holds in mData. initOperator
 * looks up the title, join button and share icon in the activity once and wires their clicks.
 * Later calls only change their text or visibility. A join click is passed to another operator
 * found by name in the manager's map. The overflow menu opens the manage page, the report dialog
 * or the regulation dialog. A regulation edit comes back through onActivityResult and updates the
 * cached text, so the next regulation dialog shows the new value.
 */
package com.obrovan.wireless.group.main.operator

import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.widget.dialogs.ReportDialog
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.group.R
import com.obrovan.jshulib.utils.ReportUtil
import com.obrovan.wireless.group.main.activity.CommonGroupEditActivity
import com.obrovan.wireless.group.main.activity.GroupManageActivity
import com.obrovan.wireless.group.main.sharecontent.ShareGroupImp
import com.obrovan.wireless.group.main.widget.GroupAttentionDialog
import com.obrovan.wireless.group.main.widget.GroupPopupMenu
import com.obrovan.wireless.tracker.EventTracker
import haruki.jianshu.com.jsshare.share.ShareController
import haruki.jianshu.com.jsshare.share.ShareDialog
import haruki.jianshu.com.jsshare.share.ShareItemFactory
import jianshu.foundation.bus.BusinessBus

class GroupMainTitleBarOperator(activity: BaseJianShuActivity?) : BaseOperator<GroupInfoResp>(activity) {

    private var mToolBarTitle: TextView? = null
    private var mToolBar: Toolbar? = null
    private var mToolBarJoin: TextView? = null
    private var mToolBarShare: ImageView? = null

    private var isTitleBarGroupInfoShown = false

    override fun initOperator(obj: Any?) {
        // Views are found by id, so this must run after the activity has its content view.
        mToolBarTitle = mActivity?.findViewById<View>(R.id.toolbar_title) as TextView
        mToolBar = mActivity?.findViewById<View>(R.id.group_toolbar) as Toolbar
        mActivity?.setSupportActionBar(mToolBar)
        mToolBarJoin = (mActivity?.findViewById<View>(R.id.toolbar_join_group) as TextView).apply {
            // The target operator is looked up by string key with a safe cast, so if it is missing
            // or of another type, the click does nothing.
            setOnClickListener {
                (mManager?.mOperatorMap?.get("GroupMainDescActionOperator") as? GroupMainDescActionOperator)?.joinGroup()
            }
        }
        mToolBarShare = (mActivity?.findViewById<View>(R.id.toolbar_share_iv) as ImageView).apply {
            setOnClickListener {
                callShare()
            }
        }
        // On API 21 and above, the toolbar is pushed down by the status bar height. For example, a
        // 24px status bar gives a 24px top margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val params = mToolBar?.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = DeviceUiUtils.getStatusBarHeight(mActivity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only tag 3 is acted on, the same value showRegulationDialog passes to the edit screen. A
        // missing intent returns early, and a missing tag reads as -1 and is ignored. A null
        // content still overwrites regulation, and the dialog then falls back to the hint.
        if (requestCode == 8003) {
            data ?: return
            val tag = data.getIntExtra("KEY_DATA", -1)
            val content = data.getStringExtra("KEY_DATA2")
            if (tag == 3) {
                mData?.regulation = content
            }
        }
    }

    override fun setBaseData(data: GroupInfoResp?) {
        data ?: return
        // Only the title changes here. The join button's label and visibility are set by the
        // methods below.
        mToolBarTitle?.text = data.name

    }

    override fun clear() {

    }

    fun showToolbarGroupInfo(isShown: Boolean) {
        // Calls that repeat the current state return at once, so views are only touched when the
        // state changes.
        if (isTitleBarGroupInfoShown == isShown) return
        isTitleBarGroupInfoShown = isShown
        showToolbarTitle(isShown)
        // The join button follows isShown only for guests, or when no data is loaded yet (null
        // counts as a guest). For members it is always hidden, even when isShown is true.
        showJoinBtnTitle(if (mData?.isGuest() ?: true) isShown else false)
    }

    fun updateJoinBtnStatus(isActivated: Boolean) {
        // The label and activated state change together and only on a change. Joined shows "已加入"
        // and otherwise "加入".
        if (mToolBarJoin?.isActivated != isActivated) {
            mToolBarJoin?.text = if (isActivated) "已加入" else "加入"
            mToolBarJoin?.isActivated = isActivated
        }
    }

    fun showJoinBtnTitle(show: Boolean) {
        mToolBarJoin?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showToolbarTitle(show: Boolean) {
        mToolBarTitle?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showToolbarPopMenu() {
        // Roles 1 and 2 both get the admin menu. Only role 1 gets the edit button in the
        // regulation dialog.
        val isAdmin = mData?.group_role == 1 || mData?.group_role == 2
        val menu = GroupPopupMenu(mActivity, isAdmin)
        menu.mItemClickListener = {
            when (it) {
                GroupPopupMenu.MENUITEM.MANAGE -> toManagePage()
                GroupPopupMenu.MENUITEM.REPORT -> showReportDialog()
                GroupPopupMenu.MENUITEM.REGULATION -> showRegulationDialog()
            }
        }
        menu.showLocation(R.id.action_more)
    }

    private fun toManagePage() {
        EventTracker.trackEvent("view_manage_island")
        GroupManageActivity.start(mActivity, mData)
    }

    fun showRegulationDialog() {
        val dialog = GroupAttentionDialog(mActivity as BaseJianShuActivity)
        dialog.setDialogTitle("小岛岛规")
        // A null or empty regulation shows the server hint, or "暂无岛规" when the hint is also null.
        dialog.setDialogContent(when (TextUtils.isEmpty(mData?.regulation)) {
            true -> {
                (mData?.regulation_hint ?: "暂无岛规")
            }
            else -> {
                mData?.regulation ?: ""
            }
        })
        val btnText = "我知道了"
        dialog.setDialogPositiveBtnText(btnText)
        // Role 1 gets a second button that opens the edit screen with type 3. That edit's result
        // is applied in onActivityResult.
        if (mData?.group_role == 1) {
            dialog.setDialogNegativeBtnText("去编辑")
            dialog.setDialogNegativeBtnClickListener {
                CommonGroupEditActivity.start(
                    dialog.mActivity,
                    3,
                    mData
                )
            }
        }

        dialog.show()
    }

    fun showReportDialog() {
        // Does nothing with the report; only the tracking event below is sent
        fun reportGroup(reportType: String, content: String, slug: String?) {
        }
        // Guests are sent to the login route instead of seeing the dialog.
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(mActivity, "login/start_login")
        } else {
            val dialog = ReportDialog(mActivity)
            dialog.setReportListener(ReportDialog.OnSubmitListener {
                val asString = ReportUtil.getReportTypeAlias(dialog.reportType)
                val content = dialog.content
                val slug = mData?.slug
                reportGroup(asString, content, slug)
                EventTracker.trackEventAndLog(mActivity, "report_note")
            })
            dialog.show()
        }
    }

    fun callShare() {
        fun toSharePic() {
            BusinessBus.post(mActivity, "mainApps/toGroupIntro", mData)
        }
        val shareHandler = ShareGroupImp(mData)
        val shareController = ShareController(mActivity, shareHandler)
        val shareDialog = ShareDialog.newInstance()
        val shareItems = ShareItemFactory.getSaveAndBrowserItemsAlt()
        shareDialog.setItems(shareItems)
        shareDialog.setShareHandler(shareController)
        shareDialog.setItemClickListener(object : ShareDialog.ItemClickListener {
            override fun onShareItemClick(item: Int) {
                // Index 0 opens the group intro route with the current data instead of a channel
                // share. Every other index goes to the controller.
                when (item) {
                    0 -> {
                        toSharePic()
                    }
                    else -> {
                        shareController.shareToChannel(item)
                    }
                }
            }
        })
        shareDialog.show(mActivity?.supportFragmentManager)
        // The origin value is mData's fromPage, which may be null when no data is loaded.
        EventTracker.trackListEvent("share_island", mutableListOf("origin"), mutableListOf(mData?.fromPage))
    }
}
