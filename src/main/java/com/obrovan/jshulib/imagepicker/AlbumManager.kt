/*
 * Opens an image picker after a one-time notice dialog and a storage permission request, then
 * turns the picker's activity result back into a file path or an image list for a listener. The
 * pick entry points all go through pickImage, then requestPermissions, then
 * ImagePickerActivity.start with REQUEST_CODE_PICK_IMAGE. The caller's onActivityResult must then
 * forward the result to onPickSingleResult or onPickMultiImagesResult. The comment-image path
 * first asks the server whether the user may attach images. If so it opens the multi picker for
 * the remaining slots, and if not it shows a membership dialog. A single pick's crop type is kept
 * in the shared IntStateHolder and is reset to 0 when the single result is handled.
 */
package com.obrovan.jshulib.imagepicker

import android.annotation.SuppressLint
import com.sybevik.jianshu.core.http.error.Error
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.util.UriUtil
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.CanUsePicCommentModel
import com.sybevik.jianshu.core.http.models.ImageEntity
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.jshulib.R
import com.obrovan.jshulib.manager.IntStateHolder
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.wireless.tracker.EventTracker
import com.tbruyelle.rxpermissions2.RxPermissions
import jianshu.foundation.AppState
import jianshu.foundation.util.SettingsPrefs

/**
 * @description 在 Activity Result 之后处理结果，调用 onPickSingleResult 或 onPickMultiImagesResult
 *
 */
@SuppressLint("CheckResult")
class AlbumManager {


    companion object {
        /**
         * The same code is used to start the picker and is checked by both result handlers, so
         * results that carry any other request code are ignored.
         */
        const val REQUEST_CODE_PICK_IMAGE = 1150

        /**
         * 选取单张图片
         */
        fun pickSingleImage(activity: Activity) {
            pickImage(activity, 1, false)
        }

        /**
         * 选取单张图片，并设置裁剪类型
         */
        fun pickSingleImage(activity: Activity, cropType: Int) {
            pickImage(activity, 1, false)
            // The crop type goes into shared IntStateHolder state rather than the intent, and
            // onPickSingleResult clears it back to 0 when a result with this request code arrives.
            IntStateHolder.getInstance().value = cropType
        }


        /**
         * 选取封面图片
         */
        fun toPicCover(activity: BaseJianShuActivity) {
            // Cover images are picked singly with crop type 3.
            pickSingleImage(activity, 3)
        }


        /**
         * 多选图片
         */
        fun pickMultiImage(activity: Activity, imageCount: Int) {
            pickImage(activity, imageCount, true)
        }

        /**
         * 判断是否有评论发图权限，然后进行下一步操作
         */
        fun pickMultiImageWithAssertMemberConditon(activity: BaseJianShuActivity?, currentPicCount: Int, maxPicCount: Int) {
            // Every branch of the observer below dismisses this progress indicator, including
            // error and null-model responses.
            activity?.showLargeProgress()
            HttpClientManager.getApiService().getCanUsePicComment()
                    .compose(HttpClientManager.wrapResponse())
                    .compose(activity?.bindUntilDestroy())
                    .subscribe(object : BaseResponseObserver<CanUsePicCommentModel>() {
                        override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error?>?) {
                            super.onError(errorCode, errorMsg, errorList)
                            activity?.dismissLargeProgress()
                        }

                        override fun onSuccess(model: CanUsePicCommentModel?) {
                            // A null model hides the progress and opens neither the picker nor the
                            // dialog.
                            if (model == null) {
                                activity?.dismissLargeProgress()
                                return
                            }
                            // Both a logged-in user and the server's can_comment_with_image flag
                            // are required; otherwise the dialog explains the level given by
                            // need_jsd_level.
                            if (LoginChecker.isLoggedIn() && model.can_comment_with_image) {
                                EventTracker.trackContextListEvent(activity, "click_comment_pic",
                                        EventTracker.toStringList("result"),
                                        EventTracker.toList("有权限"))
                                toPicComment(activity, currentPicCount, maxPicCount)
                            } else {
                                EventTracker.trackContextListEvent(activity, "click_comment_pic",
                                        EventTracker.toStringList("result"),
                                        EventTracker.toList("无权限"))
                                toMemberDialog(activity, model.need_jsd_level)
                            }
                            activity?.dismissLargeProgress()
                        }
                    })
        }

        /**
         * 前往添加评论图片
         */
        fun toPicComment(activity: BaseJianShuActivity?, currentPicCount: Int, maxPicCount: Int) {
            // The picker is limited to the remaining slots: with currentPicCount 2 and maxPicCount
            // 9 it allows 7 more images, while at 9 of 9 only a toast is shown.
            if (currentPicCount < maxPicCount) {
                pickMultiImage(activity as Activity, maxPicCount - currentPicCount)
            } else {
                SafeToast.showShort(activity, "最多只能选择" + maxPicCount + "张评论图片哦～")
            }
        }

        internal fun toMemberDialog(activity: BaseJianShuActivity?, minLevelModel: CanUsePicCommentModel.LevelModel?) {
            // The threshold in the message is min_score / 1000 with integer division, so 30000 or
            // 30999 both show 30, and a null level model falls back to 30. The positive button
            // opens the club page and the negative one opens the fpIntro page, and each click is
            // tracked first.
            DialogUtils.showConfirmDialog(activity,
                    "",
                    "评论发图，目前仅针对云笺会员或者云笺钻大于" + (if (minLevelModel != null) minLevelModel.min_score / 1000 else 30) + "的用户开放哦，你可以直接开通会员，也可以通过在云笺上积极互动（点赞文章）等方式增加云笺钻。",
                    "了解持钻特权",
                    object : DialogUtils.PositiveCallback {
                        override fun onPositiveClicked() {
                            EventTracker.trackEventAndLog(activity, "click_comment_pic_vip")
                            UrlRouter.openUrl(activity, ApiUrls.club)
                        }
                    }, object : DialogUtils.NegativeCallback {
                override fun onNegativeCallback() {
                    EventTracker.trackEventAndLog(activity, "click_comment_pic_jsz")
                    UrlRouter.openUrl(activity, ApiUrls.fpIntro)
                }
            })
        }

        /**
         * 选择图片入口，校验权限
         */
        private fun pickImage(activity: Activity, imageCount: Int, multi: Boolean) {
            // The notice dialog keeps appearing until the user confirms it once, because the flag
            // is written only on confirm. Cancelling shows a toast, skips the permission request,
            // and the dialog will appear again on the next pick.
            if (!SettingsPrefs.getBoolean("first_open_readPhone_permission", false)) {
                DialogUtils.showConfirmDialog(activity,
                        activity.getString(R.string.dialog_title_tv),
                        activity.getString(R.string.dialog_read_phone_tv),
                        activity.getString(R.string.que_ren),
                        activity.getString(R.string.qu_xiao),
                        object : DialogUtils.PositiveCallback {
                            override fun onPositiveClicked() {
                                SettingsPrefs.setBoolean("first_open_readPhone_permission", true)
                                requestPermissions(activity, imageCount, multi)
                            }
                        }, object : DialogUtils.NegativeCallback {
                    override fun onNegativeCallback() {
                        SafeToast.showShort(activity, activity.getString(R.string.open_camera))
                    }
                })
            } else {
                requestPermissions(activity, imageCount, multi)
            }

        }

        /**
         * 请求权限，获得权限之后打开 ImagePickerActivity
         */
        private fun requestPermissions(activity: Activity, imageCount: Int, multi: Boolean) {
            // Both storage permissions are requested together, and the subscriber receives true
            // only when all requested permissions are granted.
            RxPermissions(activity)
                    .request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                    .subscribe {
                        if (it) {
                            ImagePickerActivity.start(activity, REQUEST_CODE_PICK_IMAGE, imageCount, multi)
                        } else {
                            // On denial the user gets a toast and is sent to the app's permission
                            // settings, and no picker is started.
                            SafeToast.showShort(activity, activity.getString(R.string.open_camera))
                            DeviceUiUtils.openPermissionSettings(activity)
                        }
                    }
        }

        /**
         * 解析图片路径
         */
        fun onPickSingleResult(requestCode: Int, resultCode: Int, data: Intent?, listener: OnPickOneImageListener) {
            // This early return skips the crop-type reset at the end of the method, so
            // IntStateHolder keeps its value for results that belong to other requests.
            if (requestCode != REQUEST_CODE_PICK_IMAGE) {
                return
            }
            // Non-OK results such as a cancel never call the listener, but they still fall through
            // to the reset below.
            if (resultCode == Activity.RESULT_OK) {
                val imageUri = data?.getParcelableExtra<Uri>("resultImage")
                if (imageUri != null) {
                    // A null path is turned into an empty string, so both null and empty paths
                    // lead to the failure toast instead of a listener call.
                    val filePathFromUri = UriUtil.getFilePathFromUri(imageUri) ?: ""
                    if (!TextUtils.isEmpty(filePathFromUri)) {
                        listener.onPickOneImage(filePathFromUri)
                    } else {
                        SafeToast.showShort(AppState.getContext(), "获取图片路径失败，请换一张图片！")
                    }
                }
            }
            // Every result with this request code clears the crop type, so the next single pick
            // starts from 0 unless a crop type is set again.
            IntStateHolder.getInstance().value = 0
        }

        /**
         * 解析返回的图片列表
         */
        fun onPickMultiImagesResult(requestCode: Int, resultCode: Int, data: Intent?, listener: OnPickMultiListener) {
            // This handler leaves IntStateHolder untouched, unlike the single-pick handler.
            if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
                val imageList = data?.getParcelableArrayListExtra<ImageEntity>("resultImageList")
                // If the intent is missing, the original-image flag defaults to false.
                val resultUseOriginalImage = data?.getBooleanExtra("resultUseOriginalImage", false) ?: false
                if (imageList != null) {
                    // Anything thrown by the listener is caught and printed here, so it does not
                    // reach the caller's onActivityResult.
                    try {
                        listener.onPickMulti(resultUseOriginalImage, imageList)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * 选取图片
     */
    interface OnPickOneImageListener {
        /**
         * When called from onPickSingleResult, the path passed in is never empty, because empty
         * paths are filtered out before the call.
         */
        fun onPickOneImage(imagePath: String?)
    }

    /**
     * 选取图片
     */
    interface OnPickMultiListener {
        /**
         * When called from onPickMultiImagesResult, the list is never null, and isUseOriginal
         * carries the picker's resultUseOriginalImage flag.
         */
        fun onPickMulti(isUseOriginal: Boolean, imageList: ArrayList<ImageEntity>?)
    }
}
