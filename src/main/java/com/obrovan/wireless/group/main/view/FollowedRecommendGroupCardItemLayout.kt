/*
 * Renders one recommended-group card. bindData draws a blurred, rounded background and an avatar
 * from the group image, shows the name and member count, and wires a join/leave button plus a
 * whole-card click that opens the group detail route through BusinessBus. The join state lives in
 * group.isSubscribed. The updateJoinStatus lambda both writes that flag and renders it, so the
 * model and the button label stay in step after each successful request. Child views are looked up
 * with findViewById on every bind, so they must already be inflated inside this layout.
 */
package com.obrovan.wireless.group.main.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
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
import com.obrovan.group.R
import jianshu.foundation.bus.BusinessBus
import jp.wasabeef.glide.transformations.BlurTransformation

class FollowedRecommendGroupCardItemLayout @JvmOverloads constructor(private val mContext: Context, var attrs: AttributeSet?, defStyleAttr: Int) : RelativeLayout(mContext, attrs, defStyleAttr) {


    fun bindData(group: GroupRecommendModel?, traceEvent: FeedTraceEvent? = null) {
        // The lambda stores isJoined back into the model before updating the label and the
        // selected state. Later toggles read that stored flag to choose between leave and join.
        val updateJoinStatus = { isJoined: Boolean ->
            val tvJoin = findViewById<TextView>(R.id.tv_join_group)
            group?.isSubscribed = isJoined
            tvJoin.text = if (isJoined) "已加入" else "加入"
            tvJoin.isSelected = isJoined
        }

        group?.let {
            //set background with image url
            val bgImageRequest = Glide.with(mContext).load(group.image)
            // The transformations run in order: blur, then centre-crop, then 6dp rounded corners
            // on all sides. Rounding last keeps the corners visible at the cropped bounds.
            bgImageRequest.transform(
                    MultiTransformation<Bitmap>(
                            BlurTransformation(23, 4),
                            CenterCrop(),
                            RoundedCornersTransformation(mContext, DeviceUiUtils.dpToPx(6f), 0, RoundedCornersTransformation.CornerType.ALL)
                    ))
            // DATA caches only the original source bytes, so the blur and crop are recomputed from
            // the cached source on each load.
            bgImageRequest.diskCacheStrategy(DiskCacheStrategy.DATA)
            // placeholder(0) shows no placeholder drawable, and dontAnimate skips the fade-in, so
            // the blurred background appears in a single step.
            bgImageRequest.placeholder(0)
            bgImageRequest.dontAnimate()
            bgImageRequest.into(findViewById<ImageView>(R.id.iv_group_blur))
            ImageLoader.loadImageWithPlaceholder(group.image, findViewById<ImageView>(R.id.iv_group_avatar), DeviceUiUtils.dpToPx(5f))

            val tvTitle = findViewById<TextView>(R.id.tv_group_title)
            val tvMemberCount = findViewById<TextView>(R.id.tv_group_member_count)
            val tvJoin = findViewById<TextView>(R.id.tv_join_group)

            tvTitle.text = group.name
            // The raw count is joined to the suffix without any number formatting.
            tvMemberCount.text = "${group.members_count}成员"
            updateJoinStatus(group.isSubscribed)
            // Setting the listener on every bind replaces the previous one, so a reused view acts
            // only for the group bound last.
            tvJoin.setOnClickListener {
                // A logged-out user is sent to the login route. No request is made and the button
                // stays enabled.
                if (!LoginChecker.isLoggedIn()) {
                    BusinessBus.post(mContext, "login/callCommonLoginActivity")
                } else {
                    // Disabling the button blocks repeat taps while a request is in flight. Both
                    // onSuccess and onError enable it again.
                    tvJoin.isEnabled = false
                    (if (group.isSubscribed) HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java).requestLeaveGroup(group.slug)
                    else HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java).requestJoinGroup(group.slug))
                            .compose(HttpClientManager.wrapResponse())
                            .subscribe(object : BaseResponseObserver<ResponseBean?>() {
                                override fun onSuccess(t: ResponseBean?) {
                                    // The new state is the opposite of the flag read at response
                                    // time. For example, with isSubscribed true a leave request is
                                    // sent, and success calls updateJoinStatus(false).
                                    updateJoinStatus(!group.isSubscribed)
                                    tvJoin.isEnabled = true
                                }

                                // On failure the subscription flag and the label stay unchanged,
                                // and only the button is enabled again.
                                override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                                    super.onError(errorCode, errorMsg, errorList)
                                    tvJoin.isEnabled = true
                                }

                            })
                }
            }
        }


        // This click handler is set even when group is null, in which case it posts a null slug.
        // The trace source falls back to a fixed label when traceEvent or its source is null.
        setOnClickListener { BusinessBus.post(this@FollowedRecommendGroupCardItemLayout.mContext, "group/startGroupDetail/", group?.slug, traceEvent?.source ?: "其他") }
    }


    /**
     * Both secondary constructors delegate to the primary one, with null attributes and style 0
     * where they are not given.
     */
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attributes: AttributeSet) : this(context, attributes, 0)

}
