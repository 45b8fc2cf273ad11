/*
 * Builds the notification-management list at runtime from server data. updateData fetches the
 * settings model, stores its single-group and multi-group lists, clears this layout and rebuilds
 * the rows in initDynamicViewAction. Each group becomes a CommonSettingItemView. A group whose
 * name is in mSingleGroupAcceptList gets a switch that posts changes through
 * NotificationSettingPresenter. Any other group shows an open count and opens a secondary screen
 * when tapped. onFinishInflate fills the accept list, so it must run before data arrives, or no
 * row is treated as a switch.
 */
package com.sybevik.jianshu.ui.user.settings.notification.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.NotificationSettingModel
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import com.sybevik.jianshu.ui.user.settings.notification.activity.NotificationSettingSecondaryActiivty
import com.sybevik.jianshu.ui.user.settings.notification.presenter.NotificationSettingPresenter
import com.sybevik.jianshu.ui.user.settings.notification.util.NotificationSettingUtil

class NotificationManagementItemLayout @JvmOverloads constructor(mContext: Context,
                                                                 attributes: AttributeSet? = null,
                                                                 defStyleAttr: Int = 0) : BaseSettingLinearLayout(mContext, attributes, defStyleAttr) {

    enum class  SWITCH_STATE{
        on,off
    }
    /**
     * Replaced on a successful fetch only when group_list is non-null and non-empty; otherwise the
     * previous list is kept and drawn again.
     */
    private var mMutiGroupWhiteList: List<NotificationSettingModel.NotificationSettingGroupModel> = mutableListOf()
    /**
     * Replaced whenever single_groups is non-null, even if it is empty; a null value leaves the
     * previous list in place.
     */
    private var mSingleGroupWhiteList: List<NotificationSettingModel.NotificationSettingGroupModel.NotificationSettingChildModel> = mutableListOf()
    /**
     * Names that get switch-style rows instead of clickable group rows; filled with CONST_TOP_JS
     * in onFinishInflate.
     */
    private val mSingleGroupAcceptList: MutableList<String> = mutableListOf()
    private val mPresenter = NotificationSettingPresenter(mContext, this)
    companion object{
        const val CONST_TOP_JS = "精选推送"
    }
    private fun initDynamicViewAction() {
        // Configures the given row for its group and returns the same view, so the caller can add
        // it. isFirst only affects the divider of non-switch rows.
        val addItemView: (Pair<CommonSettingItemView, NotificationSettingModel.NotificationSettingGroupModel>, Boolean) -> CommonSettingItemView =  { pair, isFirst ->
            pair.first.setLeftContentType(2001)
            if (assertWhetherInSingleGroupList(pair.second.zh_name)) {
                pair.first.setTopDividerType(1001) // 分隔线
                pair.first.setBottomDividerType(1001)
                pair.first.setLeftMainContentText(pair.second.zh_name ?: "")
                // The initial switch position comes from
                // NotificationSettingUtil.isParentItemOpenStatus for this group.
                pair.first.setRightSwitcherEnable(NotificationSettingUtil.isParentItemOpenStatus(pair.second))
                pair.first.setOnSwitchListener { isOpened ->
                    postParentPushWhiteListSettings(isOpened,pair.second,pair.first)
                }
            } else {
                // Only the first multi-group row uses the same top divider as switch rows; later
                // rows use 1006.
                pair.first.setTopDividerType(if (isFirst) 1001 else 1006)
                pair.first.setBottomDividerType(1002)
                NotificationSettingUtil.updateOpenCount(pair.first, pair.second)
                pair.first.setRightReminderText("")
                pair.first.setOnClickListener {
                    NotificationSettingSecondaryActiivty.launch(mContext, pair.second)
                }
            }
            pair.first
        }
        // Appends a 20dp filler whose background is the resource resolved from the theme attribute
        // common_bg_lightest. addView puts it after the views added so far, so call order sets its
        // position.
        val appendSpaceBlockView = {
            val spaceView = View(mContext)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUiUtils.dpToPx(20f))
            spaceView.layoutParams = params
            val typeValue = TypedValue()
            this.mContext.theme.resolveAttribute(R.attr.common_bg_lightest, typeValue, true)
            spaceView.setBackgroundResource(typeValue.resourceId)
            this.addView(spaceView)
        }
        // 精选推送的添加
        this.mSingleGroupWhiteList.forEach { item ->
            if (this@NotificationManagementItemLayout.mSingleGroupWhiteList.indexOf(item) == 0) {
                appendSpaceBlockView()
            }
            // Wraps the child model in a new group model. The empty, non-null types list lets it
            // pass the null check in postParentPushWhiteListSettings.
            val itemView = addItemView(Pair(CommonSettingItemView(mContext), NotificationSettingModel.NotificationSettingGroupModel().apply {
                name = item.name
                zh_name = item.zh_name
                opened = item.opened
                types = arrayListOf()
            }), true)
            this@NotificationManagementItemLayout.addView(itemView)
            appendSpaceBlockView()
        }
        // 其他分种类分组的添加
        this.mMutiGroupWhiteList.forEachIndexed { index, item ->
            val itemView = addItemView(Pair(CommonSettingItemView(mContext), item), index == 0)
            this@NotificationManagementItemLayout.addView(itemView)
        }
    }

    /**
     * Posts one switch change through the presenter. The final Pair carries whether the name is in
     * the accept list, plus the group name, or "" when it is null. If the request fails, the
     * switch is set to !switchOn, which undoes the user's toggle.
     */
    internal fun postParentPushWhiteListSettings(
        switchOn: Boolean,
        notificationSettingModel: NotificationSettingModel.NotificationSettingGroupModel?,
        switcher: CommonSettingItemView
    ) {
        // Returns without any request or switch reset when the model or its types is null.
        if(notificationSettingModel == null || notificationSettingModel.types == null)
            return
        mPresenter.requestPostPushWhiteList(switchOn, arrayListOf(), object : DefaultHttpCallback<Any>() {
            override fun onSuccess(model: Any?) {
            }

            override fun onFailure(code: Int, msg: String?) {
                super.onFailure(code, msg)
                switcher.setRightSwitcherEnable(!switchOn)
            }
        },Pair(assertWhetherInSingleGroupList(notificationSettingModel.zh_name),notificationSettingModel.name?:""))
    }

    /**
     * Shows a progress dialog and requests the settings with "v3". The dialog is hidden in
     * onComplete. On success all children are removed before rebuilding, so repeated updateData
     * calls replace rows instead of appending them.
     */
    private fun requestPushWhiteList() {
        showProgressDialog()
        HttpClientManager.getApiService().getNotificationSettings("v3")
            .compose(HttpClientManager.wrapResponse<NotificationSettingModel>())
            .subscribe(object : BaseResponseObserver<NotificationSettingModel>() {
                override fun onSuccess(model: NotificationSettingModel?) {
                    if (this@NotificationManagementItemLayout.childCount != 0) {
                        this@NotificationManagementItemLayout.removeAllViews()
                    }
                    model?.single_groups?.let {
                        mSingleGroupWhiteList = it
                    }
                    model?.group_list?.takeIf {
                        it.isNotEmpty()
                    }?.let {
                        mMutiGroupWhiteList = it
                    }
                    this@NotificationManagementItemLayout.initDynamicViewAction()
                }

                override fun onComplete() {
                    super.onComplete()
                    hideProgressDialog()
                }
            })
    }

    /**
     * A null name always gives false; otherwise the result is whether the accept list contains the
     * name exactly.
     */
    fun assertWhetherInSingleGroupList(singleGroupName: String?):Boolean{
        if(singleGroupName != null){
            return mSingleGroupAcceptList.contains(singleGroupName)
        }
        return false
    }

    override fun getItemsWhenLogout(): MutableList<View> = mutableListOf()

    override fun getUnSatisfiedItems(): MutableList<View> = mutableListOf()

    fun initSingleGroupAccepteList(){
        this.mSingleGroupAcceptList.add(CONST_TOP_JS)
    }


    /**
     * Fills the accept list once inflation completes, before any updateData call can build rows.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initSingleGroupAccepteList()
    }

    /**
     * Public entry for callers; each call triggers a fresh fetch and a full rebuild.
     */
    fun updateData() {
        requestPushWhiteList()
    }

    override fun updateExtraThemeView(builder: ThemeBinding.Builder?) {
    }
}
