/*
 * Shows a group's editable profile as rows built from TextLayout views, filled from the
 * GroupInfoResp passed in the launching intent. Tapping the intro or rule row opens
 * CommonGroupEditActivity, and its result is written back into mGroupInfo, shown in the row and
 * broadcast as an OnEditGroupInfoEvent. Tapping the avatar row creates an AvatarUploader on first
 * use, which picks an image that onActivityResult previews. The uploader then calls
 * onUploadSuccess, which saves the uploaded key to the group through
 * GroupApiService.editGroupInfo. Post-placeholder changes arrive only through the event bus
 * subscription in registerRxBusEvents.
 */
package com.obrovan.wireless.group.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.rxjava.events.OnEditGroupInfoEvent
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.sybevik.jianshu.jspay.widget.TextLayout
import com.obrovan.group.R
import com.obrovan.jshulib.imagepicker.AlbumManager
import com.obrovan.jshulib.utils.AvatarUploader
import com.obrovan.wireless.tracker.EventTracker
import com.sybevik.jianshu.core.http.models.QiniuImageToken
import io.reactivex.Observable
import jianshu.foundation.event.EventBus
import jianshu.foundation.event.SafeConsumer

class EditGroupInfoActivity : BaseJianShuActivity(), View.OnClickListener,
    AvatarUploader.OnUploadImageListener {

    /**
     * Working copy of the group, read from the intent in onCreate and updated in place by each
     * edit so later screens get the latest values.
     */
    private lateinit var mGroupInfo: GroupInfoResp

    /**
     * Stays null until the avatar row is first tapped, so onActivityResult skips onPickResult
     * until then.
     */
    private var mAvatarUploader: AvatarUploader? = null

    private lateinit var textGroupAvatar: TextLayout
    private lateinit var textGroupIntro: TextLayout
    private lateinit var textGroupRule: TextLayout
    private lateinit var textPublishPostTips: TextLayout

    /**
     * Falls back when the value is null or empty: getText(null, "Edit") and getText("", "Edit")
     * return "Edit", while getText("Rules", "Edit") returns "Rules".
     */
    private fun getText(text: String?, defaultText: String): String {
        return if (!text.isNullOrEmpty()) {
            text
        } else {
            defaultText
        }
    }

    /**
     * Builds the uploader only once and reuses it, so the token request and listener registration
     * happen a single time per activity instance.
     */
    private fun uploadAvatar() {
        if (mAvatarUploader == null) {
            val groupApiService = HttpClientManager.getDefaultRetrofit()
                .create(GroupApiService::class.java)
            val qiniuTokenResponseObservable = groupApiService.requestGroupAvatarToken(
                mGroupInfo.slug ?: "", 1
            )

            // The cast asserts that the token request emits a list of QiniuImageToken.
            @Suppress("UNCHECKED_CAST")
            mAvatarUploader = AvatarUploader(this, qiniuTokenResponseObservable as Observable<MutableList<QiniuImageToken>>)
            (mAvatarUploader ?: return).onUploadImageListener = this
        }
        (mAvatarUploader ?: return).pickAvatar()
    }

    /**
     * Handles both edit-page results and avatar-picker results, because both come back through
     * this callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any non-OK result returns here, so a cancelled pick never reaches the uploader.
        if (resultCode != android.app.Activity.RESULT_OK) {
            return
        }

        // 8003: result of the group info edit page
        if (requestCode == 8003) {
            // A missing extra gives -1 for the type, which matches neither branch below, but the
            // event is still posted with that type.
            val editType = data?.getIntExtra("KEY_DATA", -1)
            val editTypeContent = data?.getStringExtra("KEY_DATA2")

            // edit types: 4 = intro, 3 = rule
            if (editType != null && editType == OnEditGroupInfoEvent.EDIT_INTRO) {
                mGroupInfo.intro = editTypeContent
                textGroupIntro.setRightText(getText(mGroupInfo.intro, getString(R.string.go_edit)))
            } else if (editType != null && editType == OnEditGroupInfoEvent.EDIT_RULE) {
                mGroupInfo.regulation = editTypeContent
                textGroupRule.setRightText(getText(mGroupInfo.regulation, getString(R.string.go_edit)))
            }
            EventBus.getInstance().post(OnEditGroupInfoEvent(editType, editTypeContent))
        }

        // Passes every OK result to the uploader, which must tell its own request codes apart from
        // 8003.
        mAvatarUploader?.onPickResult(
            requestCode,
            resultCode,
            data,
            object : AlbumManager.OnPickOneImageListener {
                override fun onPickOneImage(imagePath: String?) {
                    // A null path means nothing was picked, so the current avatar image stays.
                    imagePath ?: return
                    val size = resources.getDimensionPixelSize(R.dimen.spacing_4dp)
                    ImageLoader.loadImageWithPlaceholder(
                        imagePath,
                        textGroupAvatar.customView as ImageView,
                        size
                    )
                }
            })
    }

    /**
     * The name and category rows only show a short toast. The intro and rule rows pass the same
     * type codes that onActivityResult later checks.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.text_group_avatar -> {
                uploadAvatar()
            }
            R.id.text_group_name -> {
                SafeToast.showShort(this, "\u6682\u4e0d\u80fd\u4fee\u6539\u5c0f\u5c9b\u540d\u79f0\u54e6")
            }
            R.id.text_group_category -> {
                SafeToast.showShort(this, "\u6682\u4e0d\u80fd\u4fee\u6539\u5c0f\u5c9b\u5206\u7c7b\u54e6")
            }
            R.id.text_group_intro -> {
                CommonGroupEditActivity.start(this, 4, mGroupInfo)
            }
            R.id.text_group_rule -> {
                CommonGroupEditActivity.start(this, 3, mGroupInfo)
            }
            R.id.text_publish_post_tips -> {
                GroupPostHintActivity.start(this, mGroupInfo)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_group_info)

        // The cast throws if the extra is missing, which is why start refuses a null group.
        mGroupInfo = intent.getSerializableExtra("KEY_DATA") as GroupInfoResp

        setToolbarTitle(R.string.title_edit_group_info)
        findViewById<View>(R.id.iv_nav)?.setOnClickListener { onBackPressed() }

        // Each setUnusedAttr, setPressBackground, build triple yields one row for the given id.
        // The cast requires that id to be a TextLayout in the layout.
        mViewBuilder.setUnusedAttr(R.id.text_group_avatar)
        mViewBuilder.setPressBackground()
        textGroupAvatar = mViewBuilder.build() as TextLayout

        mViewBuilder.setUnusedAttr(R.id.text_group_name)
        mViewBuilder.setPressBackground()
        val textGroupName = mViewBuilder.build() as TextLayout

        mViewBuilder.setUnusedAttr(R.id.text_group_category)
        mViewBuilder.setPressBackground()
        val textGroupCategory = mViewBuilder.build() as TextLayout

        mViewBuilder.setUnusedAttr(R.id.text_group_intro)
        mViewBuilder.setPressBackground()
        textGroupIntro = mViewBuilder.build() as TextLayout

        mViewBuilder.setUnusedAttr(R.id.text_group_rule)
        mViewBuilder.setPressBackground()
        textGroupRule = mViewBuilder.build() as TextLayout

        mViewBuilder.setUnusedAttr(R.id.text_publish_post_tips)
        mViewBuilder.setPressBackground()
        textPublishPostTips = mViewBuilder.build() as TextLayout

        // Name and category show their raw values with no fallback text, unlike the editable rows
        // below.
        textGroupName.setRightText(mGroupInfo.name)
        textGroupCategory.setRightText(mGroupInfo.category?.name)
        textGroupIntro.setRightText(getText(mGroupInfo.intro, getString(R.string.go_edit)))
        textGroupRule.setRightText(getText(mGroupInfo.regulation, getString(R.string.go_edit)))
        textPublishPostTips.setRightText(getText(mGroupInfo.post_placeholder, getString(R.string.default_text)))

        textGroupAvatar.setOnClickListener(this)
        textGroupName.setOnClickListener(this)
        textGroupCategory.setOnClickListener(this)
        textGroupIntro.setOnClickListener(this)
        textGroupRule.setOnClickListener(this)
        textPublishPostTips.setOnClickListener(this)

        // The avatar is drawn only when the row's custom view is an ImageView. onPickOneImage
        // casts it without this check.
        if (textGroupAvatar.customView is ImageView) {
            val size = resources.getDimensionPixelSize(R.dimen.spacing_4dp)
            ImageLoader.loadImageWithPlaceholder(
                mGroupInfo.image,
                textGroupAvatar.customView as ImageView,
                size
            )
        }
    }

    /**
     * Returning false opts out of the base navigation icon. Back navigation instead comes from the
     * iv_nav listener set in onCreate.
     */
    override fun showNavigationIcon(): Boolean {
        return false
    }

    /**
     * Runs after the uploader has stored the image. The key it receives is sent as image_key to
     * attach that image to this group's slug.
     */
    override fun onUploadSuccess(key: String) {
        val groupApiService = HttpClientManager.getDefaultRetrofit()
            .create(GroupApiService::class.java)
        val groupInfoRespObservable = groupApiService.editGroupInfo(
            mGroupInfo.slug ?: "",
            mapOf("image_key" to key)
        )

        // bindUntilDestroy ends the subscription with the activity, so these callbacks never touch
        // a destroyed screen.
        groupInfoRespObservable
            .compose(bindUntilDestroy())
            .compose(HttpClientManager.wrapResponse())
            .subscribe(object : BaseResponseObserver<GroupInfoResp>() {
                override fun onSuccess(t: GroupInfoResp?) {
                    dismissLargeProgress()
                    SafeToast.showShort(
                        this@EditGroupInfoActivity,
                        getString(R.string.tips_upload_group_avatar_successful)
                    )

                    // edit type 2 = avatar
                    EventBus.getInstance().post(
                        OnEditGroupInfoEvent(
                            OnEditGroupInfoEvent.EDIT_AVATAR, t?.image
                        )
                    )
                    EventTracker.newAnalysisParams("set_island_avatar")
                        .createAnalysisParams()
                }

                // Calls the base handler first for its own error handling, then hides the progress
                // as the success path does.
                override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                    super.onError(errorCode, errorMsg, errorList)
                    dismissLargeProgress()
                }
            })
    }

    override fun registerRxBusEvents() {
        super.registerRxBusEvents()

        // Only the post-hint type is applied here. Other edit types, including the intro, rule and
        // avatar events this class posts, change nothing on this screen.
        registerRxBusEvent(OnEditGroupInfoEvent::class.java, object : SafeConsumer<OnEditGroupInfoEvent?>() {
            override fun consume(t: OnEditGroupInfoEvent?) {
                // edit type 1 = post placeholder
                if (t?.editType != null && t.editType == OnEditGroupInfoEvent.EDIT_POST_HINT) {
                    mGroupInfo.post_placeholder = t.editContent
                    textPublishPostTips.setRightText(getText(mGroupInfo.post_placeholder, getString(R.string.default_text)))
                }
            }
        })
    }

    companion object {

        /**
         * Silently does nothing when either argument is null, so callers get no error for a
         * missing group.
         */
        fun start(context: Context?, groupInfo: GroupInfoResp?) {
            if (context == null || groupInfo == null) {
                return
            }
            val intent = Intent(context, EditGroupInfoActivity::class.java)
            intent.putExtra("KEY_DATA", groupInfo)
            context.startActivity(intent)
        }
    }
}
