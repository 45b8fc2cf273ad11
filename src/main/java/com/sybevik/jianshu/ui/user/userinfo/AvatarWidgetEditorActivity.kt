/*
 * Shows the user's avatar widgets in a grid, previews one on the user's avatar, and lets the user
 * submit it as their widget. On create, views are wired with a placeholder widget, then the widget
 * list is fetched. Both list taps and the fetch response pass through updateWidgetInfo, which
 * stores mCurrentWidget and drives the preview and the submit button. Submitting sends
 * mCurrentWidget's key; on success the adapter is updated, the button switches to its selected
 * state, and the widget's image URL is posted on the event bus.
 */
package com.sybevik.jianshu.ui.user.userinfo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.rxjava.events.TextEvent
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.UserAvatarWidgetModel
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.AvatarWidgetModel
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.jsuser.R
import com.sybevik.jianshu.ui.user.userinfo.adapter.AvatarWidgetEditorAdapter
import com.obrovan.jshulib.widget.AvatarWidgetImageView
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.event.EventBus
import kotlinx.android.synthetic.main.activity_avatar_widget_editor.*

class AvatarWidgetEditorActivity : BaseJianShuActivity() {

    companion object {

        const val CONST_SPAN_COUNT = 3

        const val SUBMIT_STATUS_UNSELECTED = "设为头像挂件"
        const val SUBMIT_STATUS_SELECTED = "已设置"


        const val CONST_TITLE = "头像挂件"
        const val DEFAULT_NAME = "默认"
        const val DEFAULT_DESC = "你暂时没有头像挂件哦"
        const val DEFAULT_KEY = ""

        /**
         * The page-show event is tracked on every launch call, before the activity is started.
         */
        fun launch(activity: Activity) {
            EventTracker.trackEvent("avatar_decorations_page_show")
            val intent = Intent(activity, AvatarWidgetEditorActivity::class.java)
            activity.startActivity(intent)
        }
    }

    // Placeholder with an empty key, shown until the server response names a current widget.
    private val mDefaultWidgetModel: AvatarWidgetModel
    // Read once from the session when the activity is constructed, before onCreate; its avatar is
    // the base image of every preview.
    private val mUser: UserRB
    private var mCurrentWidget: AvatarWidgetModel? = null
    // Only ever appended to, so each requestData call adds the response's widgets after any
    // already held.
    private var mAvatarWidgetList = mutableListOf<AvatarWidgetModel>()
    var mAdapter: AvatarWidgetEditorAdapter? = null

    init {
        mDefaultWidgetModel = AvatarWidgetModel()
        mDefaultWidgetModel.key = DEFAULT_KEY
        mDefaultWidgetModel.name = DEFAULT_NAME
        mDefaultWidgetModel.desc = DEFAULT_DESC
        mUser = UserSessionManager.getInstance().currentUser
    }

    private fun initViews() {
        (findViewById<View>(R.id.titlebar_navigation_title) as TextView).text = CONST_TITLE
        (findViewById<View>(R.id.titlebar_navigation) as View).setOnClickListener { finish() }

        recycle_avatar_widget_list.layoutManager = GridLayoutManager(this, CONST_SPAN_COUNT)

        mAdapter = AvatarWidgetEditorAdapter(this)

        mAdapter?.run {
            setEnableEmptyView(true)
            setEmptyViewLayoutId(R.layout.view_avatar_widget_empty)

            // A tapped item replaces the previewed widget but does not submit it.
            mWidgetAdapterClickListener = {
                updateWidgetInfo(it)
            }
        }

        recycle_avatar_widget_list.adapter = mAdapter

        // Because the placeholder's selected flag is null, the button starts visible in its
        // unselected state.
        updateWidgetInfo(mDefaultWidgetModel)


        // isSelected is set only by switchSubmitButtonStatus, so a tap on the button in its
        // selected state sends nothing.
        tv_selected_status.setOnClickListener {
            if (!it.isSelected) {
                requestSubmitWidget()
            }
        }
    }

    private fun requestData() {
        HttpClientManager.getApiService().avatarWidgets
                .compose(HttpClientManager.wrapResponse<UserAvatarWidgetModel>())
                .subscribe(object : BaseResponseObserver<UserAvatarWidgetModel>() {

                    override fun onSuccess(userWidgetModel: UserAvatarWidgetModel?) {

                        userWidgetModel?.run {
                            updateWidgetInfo(userWidgetModel.current_avatar_widget)

                            userWidgetModel.avatar_widgets?.run {
                                mAvatarWidgetList.addAll(this)
                            }

                            // The second argument is true when there are no widgets, which pairs
                            // with the empty view enabled in initViews.
                            mAdapter?.setItems(mAvatarWidgetList, mAvatarWidgetList.isNullOrEmpty())
                            // This runs after updateWidgetInfo, so the button keeps the shown
                            // widget's selected state. It is hidden when the list is empty.
                            switchSubmitButtonStatus(!mAvatarWidgetList.isNullOrEmpty(), mCurrentWidget?.selected ?: false)
                        }
                    }
                })
    }

    fun requestSubmitWidget() {
        mCurrentWidget?.run {

            // True only if at least one adapter item has localSelected set to true. A null flag, a
            // null adapter or a null item list all count as false.
            val hasSelected = mAdapter?.allItems?.any { it.localSelected ?: false }
                    ?: false

            // The key sent is mCurrentWidget's, not the key of the flagged item. When no item is
            // flagged, only the toast is shown and no request is made.
            val selectedValue = if (hasSelected) this else null

            if (!hasSelected) {
                SafeToast.showShort(this@AvatarWidgetEditorActivity, "您还没有选择喔～")
            }

            selectedValue?.let { itSelected ->
                HttpClientManager.getApiService()
                        .selectAvatarWidget(itSelected.key)
                        .compose(HttpClientManager.wrapResponse<ResponseBean>())
                        .subscribe(object : BaseResponseObserver<ResponseBean>() {
                            override fun onSuccess(t: ResponseBean?) {
                                mAdapter?.updateSelectStatus(mCurrentWidget)
                                switchSubmitButtonStatus(true, true)


                                // The name falls back to a fixed placeholder when the current
                                // widget or its name is null.
                                EventTracker.trackListEvent("set_avatar_decorations",
                                    EventTracker.toStringList("name"),
                                    EventTracker.toList(mCurrentWidget?.name?:"空"))

                            // The image URL may be null; it is posted as-is inside a TextEvent.
                            EventBus.getInstance().post(TextEvent(mCurrentWidget?.image_url))
                            SafeToast.showShort(this@AvatarWidgetEditorActivity, "提交成功")
                        }
                    })
            }
        }
    }


    // GONE removes the button from the layout entirely, and its text always follows the selected
    // flag.
    private fun switchSubmitButtonStatus(visible: Boolean, selected: Boolean) {
        tv_selected_status.visibility =
                if (visible) View.VISIBLE else View.GONE
        tv_selected_status.isSelected = selected
        tv_selected_status.text = if (selected) SUBMIT_STATUS_SELECTED else SUBMIT_STATUS_UNSELECTED
    }

    // A null model is ignored, leaving the preview and button unchanged. Otherwise the button is
    // always made visible, which is why requestData adjusts its visibility afterwards.
    fun updateWidgetInfo(selectedModel: AvatarWidgetModel?) {
        selectedModel?.run {
            mCurrentWidget = this
            tv_widget_name.text = this.name
            tv_widget_got_time.text = this.desc
            aw_sample.renderData(mUser.avatar, this.image_url)
            switchSubmitButtonStatus(true, this.selected ?: false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because the synthetic view references resolve
        // against it. requestData runs last, so mAdapter exists before the response arrives.
        setContentView(R.layout.activity_avatar_widget_editor)
        initViews()
        requestData()
    }
}
