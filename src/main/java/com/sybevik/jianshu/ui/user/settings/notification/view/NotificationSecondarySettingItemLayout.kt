/*
 * Builds one notification settings group as a vertical list: a parent row with a switch, then one
 * checkbox row for each child type. setData creates the rows and stores the group's child views in
 * mChildViewsMap, so a later switch toggle can enable or disable all of them together. Toggling
 * the parent posts every child id through the presenter, while ticking a child posts only that
 * child's id. On failure the touched control is flipped back; on success the model's opened flags
 * change and NotificationSettingUtil refreshes the parent's open count. setData must run before
 * any toggle, because the switch handler reads the map that setData fills.
 */
package com.sybevik.jianshu.ui.user.settings.notification.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.NotificationSettingModel
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import com.sybevik.jianshu.ui.user.settings.notification.presenter.NotificationSettingPresenter
import com.sybevik.jianshu.ui.user.settings.notification.util.NotificationSettingUtil
import com.obrovan.wireless.tracker.EventTracker

/**
 * 二级推送设置，也就是“精选推送”等下面的推送设置
 *
 */
class NotificationSecondarySettingItemLayout @JvmOverloads constructor(mContext: Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0) : BaseSettingLinearLayout(mContext, attributes, defStyleAttr) {
    /**
     * The presenter is given this layout along with the context, and both request methods below
     * send their posts through it.
     */
    private val mPresenter = NotificationSettingPresenter(mContext, this)
    /**
     * Filled only by setData and read only when the parent switch succeeds; putting the same group
     * again replaces that group's list.
     */
    var mChildViewsMap = HashMap<NotificationSettingModel.NotificationSettingGroupModel, List<CommonSettingItemView>>()

    override fun updateExtraThemeView(theme: ThemeBinding.Builder?) {

    }

    /**
     * A new empty list, so this layout reports no rows for the logged-out case.
     */
    override fun getItemsWhenLogout(): List<View> = arrayListOf<View>()

    /**
     * Also a new empty list, so no rows are reported as unsatisfied.
     */
    override fun getUnSatisfiedItems(): List<View> = arrayListOf<View>()

    /**
     * Each call appends rows to this layout and never removes existing ones, so calling it twice
     * shows the group twice.
     */
    fun setData(parentModel: NotificationSettingModel.NotificationSettingGroupModel) {
        /**
         * 创建父级标题
         */
        val executeBindSwitcher = { params: Pair<CommonSettingItemView, NotificationSettingModel.NotificationSettingGroupModel> ->
            params.first.setLeftContentType(2001)
            NotificationSettingUtil.updateOpenCount(params.first, params.second)
            params.first.setRightSwitcherEnable(NotificationSettingUtil.isParentItemOpenStatus(params.second))
            params.first.setTopDividerType(1001)
            params.first.setBottomDividerType(if (params.second.types?.isEmpty() == true) 1001 else 1002)
            params.first.setOnSwitchListener { isOpen: Boolean -> postParentPushWhiteListSettings(isOpen, params.second, params.first) }
            params.first
        }

        /**
         * 创建父级下对应的子item
         */
        val executeBindCheckBox = { parentView: CommonSettingItemView, parentModel: NotificationSettingModel.NotificationSettingGroupModel, params: Triple<CommonSettingItemView, NotificationSettingModel.NotificationSettingGroupModel.NotificationSettingChildModel, Boolean> ->
            params.first.setRootPadding(DeviceUiUtils.dpToPx(30f), 0, DeviceUiUtils.dpToPx(30f), 0)
            params.first.setLeftContentType(2001)
            params.first.setLeftMainContentText(params.second.zh_name)
            params.first.setRightCheckBoxEnable(params.second.opened ?: false)
            params.first.isEnabled = parentView.isRightSwitcherEnable()
            params.first.setBottomDividerType(if (params.third) 1001 else 1003)
            params.first.setTopDividerType(1006)
            params.first.setOnCheckboxListener { isChecked ->
                if (params.second == null) {
                    return@setOnCheckboxListener
                }
                // After the child post succeeds, the parent row's open count is recomputed from
                // the model that onSuccess has just updated.
                postChildPushWhiteListSetting(isChecked, params.second, params.first, successCallBack = {
                    NotificationSettingUtil.updateOpenCount(parentView, parentModel)
                })
                // Tracking fires only for the child named "精选推送", with "1" when it is checked and
                // "0" when it is not, whatever the request's outcome.
                if (TextUtils.equals(params.second.zh_name, "精选推送")) {
                    EventTracker.trackEventWithParam(mContext,
                            "set_daliy_push",
                            if (isChecked) "1" else "0")
                }
            }
            params.first
        }

        /**
         * 主标题
         */
        val parentItem = CommonSettingItemView(mContext)
        // The parent row is added before its children so it sits above them. The same parentItem
        // is handed to every child binder, so each child's enabled state copies the switch.
        addView(executeBindSwitcher(Pair(parentItem, parentModel)))
        /**
         * 创建二级设置
         */
        parentModel.types?.takeIf { it.isNotEmpty() }?.run {
            // 记录每个主项下面的全部子项视图，供开关切换时统一更新
            val grouped: Pair<NotificationSettingModel.NotificationSettingGroupModel, List<CommonSettingItemView>> =
                    this@run.mapIndexed { index: Int, childModel: NotificationSettingModel.NotificationSettingGroupModel.NotificationSettingChildModel ->
                        val params = Triple(CommonSettingItemView(mContext), childModel, index == this@run.size - 1)
                        // The Triple's Boolean marks the last child. With three types, only index
                        // 2 gets bottom divider 1001 and the others get 1003.
                        executeBindCheckBox(parentItem, parentModel, params).run {
                            this@NotificationSecondarySettingItemLayout.addView(this)
                            return@mapIndexed this
                        }
                    }.let {
                        // Pairs the group model with its child views in list order, which is the
                        // form stored in mChildViewsMap below.
                        Pair(parentModel, it)
                    }
            grouped.let {
                mChildViewsMap.put(it.first, it.second)
            }
        }
    }

    /**
     * 更新子Item
     */
    internal fun postChildPushWhiteListSetting(isChecked: Boolean,
                                               childModel: NotificationSettingModel.NotificationSettingGroupModel.NotificationSettingChildModel?,
                                               checker: CommonSettingItemView,
                                               successCallBack: () -> Unit) {
        // Sends a one-element id list; a null childModel or a null id sends 0.
        mPresenter.requestPostPushWhiteList(isChecked,
                mutableListOf(childModel?.id ?: 0),
                object : DefaultHttpCallback<Any>() {
                    override fun onFailure(code: Int, msg: String?) {
                        super.onFailure(code, msg)
                        // The checkbox already shows the new value, so on failure it is set back
                        // to the opposite of isChecked.
                        checker.setRightCheckBoxEnable(!isChecked)
                    }

                    override fun onSuccess(model: Any?) {
                        super.onSuccess(model)
                        // The model changes only after success, so the count refresh in
                        // successCallBack sees the confirmed state.
                        childModel?.opened = isChecked
                        successCallBack()
                    }
                },
                null)
    }

    /**
     * 更新主Item
     */
    internal fun postParentPushWhiteListSettings(switchOn: Boolean,
                                                 notificationSettingModel: NotificationSettingModel.NotificationSettingGroupModel?,
                                                 switcher: CommonSettingItemView) {
        // Sets both the enabled flag and the checked state of every stored child row of this group
        // to the switch value.
        val updateChildSettingCheckStatus = { isOpen: Boolean,
                                              notificationSettingModel: NotificationSettingModel.NotificationSettingGroupModel? ->
            mChildViewsMap[notificationSettingModel]?.forEach {
                it.isEnabled = isOpen
                it.setRightCheckBoxEnable(isOpen)
            }
        }
        // A null group or null types list returns before any request is made, and nothing is
        // reverted.
        val types = notificationSettingModel?.types ?: return
        // Every child id is sent in one request, and null ids become 0.
        val ids = types.map { it.id ?: 0 }
        mPresenter.requestPostPushWhiteList(switchOn,
                ids,
                object : DefaultHttpCallback<Any>() {
                    override fun onFailure(code: Int, msg: String?) {
                        super.onFailure(code, msg)
                        // On failure the switch is set back to the opposite of switchOn.
                        switcher.setRightSwitcherEnable(!switchOn)
                    }

                    override fun onSuccess(model: Any?) {
                        /**
                         * 更新开关状态
                         */
                        updateChildSettingCheckStatus(switchOn, notificationSettingModel)
                        // Every child model takes the switch value, so the following count matches
                        // the checkboxes that were just updated.
                        types.forEach { it.opened = switchOn }
                        NotificationSettingUtil.updateOpenCount(switcher, notificationSettingModel)
                    }
                },
                null)
    }
}
