/*
 * Renders a feed group card in one of two modes chosen by mCurrentViewType: a recommended card
 * with a join toggle, or a joined card with a notice count. bindData lays out the mode first, then
 * loads a blurred banner and an avatar from the same image, fills the title and member count, and
 * wires that mode's controls. The join toggle calls the group API and flips the model's shared
 * isSubscribed flag only after the request succeeds.
 */
package com.obrovan.jshulib.flow.itemview

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.glide.RoundedCornersTransformation
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.group.GroupRecommendModel
import com.sybevik.jianshu.core.utils.LoginChecker
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.obrovan.jshulib.R
import jianshu.foundation.bus.BusinessBus
import jp.wasabeef.glide.transformations.BlurTransformation

class FlowGroupCardItemLayout @JvmOverloads constructor(private val mContext: Context, var attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(mContext, attrs, defStyleAttr) {
    /**
     * Codes for mCurrentViewType; any other value matches no branch, so neither the layout switch
     * nor the mode wiring runs.
     */
    companion object {
        const val CONST_VIEW_TYPE_RECOMMENDED = 1001
        const val CONST_VIEW_TYPE_JOINED = 1002
    }


    /**
     * Must be set before bindData, which reads it both to lay out the card and to pick which
     * controls to wire.
     */
    var mCurrentViewType = CONST_VIEW_TYPE_RECOMMENDED

    /**
     * The group most recently passed to bindData; the join callback compares against it by
     * identity to detect that this view was rebound.
     */
    private var mBoundGroup: GroupRecommendModel? = null

    /**
     * Each branch sets both badges' visibility and all four margins of the member-count text, so a
     * reused view fully drops its previous mode; only the bottom margin differs (0 versus 15dp).
     */
    private fun switchViewType(currentType: Int) {
        when (currentType) {
            CONST_VIEW_TYPE_RECOMMENDED -> {
                findViewById<TextView>(R.id.tv_join_group).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_notice_count).visibility = View.GONE

                findViewById<TextView>(R.id.tv_group_member_count).apply {
                    layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply { setMargins(0, DeviceUiUtils.dpToPx(4f), 0, 0) }
                }
            }
            CONST_VIEW_TYPE_JOINED -> {
                findViewById<TextView>(R.id.tv_join_group).visibility = View.GONE
                findViewById<TextView>(R.id.tv_notice_count).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_group_member_count).apply {
                    layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply { setMargins(0, DeviceUiUtils.dpToPx(4f), 0, DeviceUiUtils.dpToPx(15f)) }
                }
            }
        }
    }

    fun bindData(group: GroupRecommendModel?, traceEvent: FeedTraceEvent?) {


        mBoundGroup = group
        switchViewType(mCurrentViewType)

        // With a null group only the mode layout and the card click listener apply; text and
        // images from an earlier bind stay in place.
        if (group != null) {

            // The banner is the group image blurred, center-cropped and rounded 8dp on the top
            // corners only, with no placeholder image or animation.
            var thumbRequest = Glide.with(mContext).load(group.image)
            thumbRequest.transform(MultiTransformation<Bitmap>(BlurTransformation(23, 4), CenterCrop(),
                    RoundedCornersTransformation(mContext, DeviceUiUtils.dpToPx(8f), 0, RoundedCornersTransformation.CornerType.TOP)))
            thumbRequest.diskCacheStrategy(DiskCacheStrategy.DATA)
            thumbRequest.placeholder(0)
            thumbRequest.dontAnimate()


            thumbRequest.into(findViewById<ImageView>(R.id.iv_group_blur))

            ImageLoader.loadImageWithPlaceholder(group.image, findViewById<ImageView>(R.id.iv_group_avatar), DeviceUiUtils.dpToPx(4f))

            findViewById<TextView>(R.id.tv_group_title).text = group.name
            findViewById<TextView>(R.id.tv_group_member_count).text = "${group.members_count}成员"
        }

        if (group != null) {

            when (mCurrentViewType) {
                CONST_VIEW_TYPE_RECOMMENDED -> {

                    // Stores the subscription state and shows it on the join button
                    var updateJoinStatus = { subscribed: Boolean ->

                        findViewById<TextView>(R.id.tv_join_group).apply {
                            // Writing the flag into the model keeps later rebinds of this group
                            // consistent with the button.
                            group.isSubscribed = subscribed
                            text = if (subscribed) "已加入" else "+ 加入"
                            isSelected = subscribed
                        }

                    }
                    // Applies the model's current flag so a reused view does not keep the previous
                    // group's text and selected state.
                    updateJoinStatus(group.isSubscribed)

                    findViewById<TextView>(R.id.tv_join_group).setOnClickListener {
                        if (!LoginChecker.isLoggedIn()) {
                            BusinessBus.post(mContext, "login/callCommonLoginActivity");
                        } else {
                            // The request is chosen from the flag at click time, e.g. isSubscribed
                            // true sends the leave request for group.slug.
                            val action = if (group.isSubscribed) HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java).requestLeaveGroup(group.slug)
                            else HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java).requestJoinGroup(group.slug)
                            // Disabled until the request ends, so a second tap cannot send an
                            // overlapping join or leave.
                            findViewById<TextView>(R.id.tv_join_group).isEnabled = false
                            action.compose(HttpClientManager.wrapResponse()).subscribe(object : BaseResponseObserver<ResponseBean>() {
                                override fun onError(errorCode: Int, errorMsg: String?, errors: List<Error>?) {
                                    super.onError(errorCode, errorMsg, errors)
                                    findViewById<TextView>(R.id.tv_join_group).isEnabled = true
                                }

                                override fun onSuccess(data: ResponseBean?) {
                                    // If the view still shows this group, the button and flag
                                    // update together; if it was rebound, only the captured
                                    // model's flag flips, leaving the other group's button alone.
                                    if (mBoundGroup === group) updateJoinStatus(!group.isSubscribed)
                                    else group.isSubscribed = !group.isSubscribed
                                    findViewById<TextView>(R.id.tv_join_group).isEnabled = true
                                }

                            })
                        }
                    }
                }
                CONST_VIEW_TYPE_JOINED -> {
                    // A null count counts as zero: null or 0 hides the badge that switchViewType
                    // made visible, while 3 shows it with text 3.
                    var count = group.notice_count
                    findViewById<TextView>(R.id.tv_notice_count)?.apply {
                        visibility = if ((count ?: 0) == 0) View.GONE else View.VISIBLE
                        text = "${group.notice_count}"
                    }
                }
            }
        }

        // Set on every bind, including a null group; the trace source falls back to a fixed label
        // when traceEvent or its source is null.
        setOnClickListener { BusinessBus.post(mContext, "group/startGroupDetail/", group?.slug, traceEvent?.source ?: "其他") }
    }

}
