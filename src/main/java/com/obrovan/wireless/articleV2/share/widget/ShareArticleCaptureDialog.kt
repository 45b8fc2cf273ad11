/*
 * A full-screen dialog that renders an article as a picture, lets the user pick a theme and cover,
 * and saves or shares the captured image. initShareData must run before onActivityCreated, because
 * the content fragment is built from mShareData there. onActivityCreated wires the bottom bar
 * callbacks, adds the content fragment and calls requestData, which fetches covers and then loads
 * cloud templates through shareTemplateCallback. Saving and sharing both hide the camera button
 * when a cover is usable, wait 150 ms on the main-thread handler, then capture. onDestroyView
 * clears pending handler callbacks and the template listener.
 */
package com.obrovan.wireless.articleV2.share.widget

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.sybevik.jianshu.core.http.models.ShareArticleCoverModel
import com.sybevik.jianshu.core.http.models.ShareTemplateRespModel
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel
import com.obrovan.article.R
import com.obrovan.wireless.articleV2.share.fragment.DrawPictureFragment
import com.obrovan.wireless.articleV2.share.fragment.ShareArticleOrParagraphFragment
import com.obrovan.wireless.articleV2.share.sharecontent.ShareAsPicContentImp
import com.obrovan.wireless.articleV2.share.view.ShareArticleSencilBottomView
import com.obrovan.wireless.articleV2.template.ArticleTemplateManager
import com.obrovan.wireless.tracker.AnalysisParams
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.HandpickPushTracker
import com.obrovan.wireless.tracker.QianEventReporter
import com.obrovan.wireless.tracker.TrackingReporter
import haruki.jianshu.com.jsshare.share.ShareController
import haruki.jianshu.com.jsshare.share.ShareDialog
import haruki.jianshu.com.jsshare.share.ShareItemFactory
import jianshu.foundation.util.LogUtil
import java.io.File

class ShareArticleCaptureDialog : BaseDialogFragment() {

    /**
     * Stays null until initShareData runs; every use goes through a safe call, so missing data
     * turns save and share into no-ops and sends note id 0 in requestData.
     */
    var mShareData: ShareArticleModel? = null
    var mOriginalData: ArticleDetailModel? = null
    /**
     * Collects covers in order: the ones converted in initShareData come first, and the ones
     * fetched in requestData are appended. The list is handed to the fragment in requestData's
     * completion callback.
     */
    var imageModels: MutableList<ShareArticleCoverModel>? = ArrayList()
    /**
     * Runs the 150 ms capture delays on the main thread; onDestroyView drops anything still
     * pending so no capture runs after the view is gone.
     */
    val mHandler = Handler(Looper.getMainLooper())

    /**
     * Assigned while the content fragment is built, before the transaction commits, so it is
     * non-null even before that fragment attaches.
     */
    var mCurrentFragment: ShareArticleOrParagraphFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_article_capture
    }


    fun initOriginalData(originalData: ArticleDetailModel) {
        this.mOriginalData = originalData
    }

    /**
     * Example: cover URLs ["a", "", "b"] drop the empty entry and yield two models of type 3003
     * with normalized URLs, appended to imageModels; a null or empty list adds nothing.
     */
    fun initShareData(shareData: ShareArticleModel) {
        fun convert(models: List<String>?): List<ShareArticleCoverModel> {
            fun filterCoverModel(models: List<String>?): List<String>? {
                // An empty input becomes null, which makes the map below fall back to an empty
                // ArrayList.
                return if (!models.isNullOrEmpty()) models.filterNot { it.isNullOrEmpty() } else null
            }

            val validateModels = filterCoverModel(models)

            return validateModels?.map {
                val model = ShareArticleCoverModel()
                model.url = DeviceUiUtils.normalizeUrl(it)
                model.modelType = 3003
                model
            } ?: ArrayList()
        }

        //convert server model to client model
        imageModels?.addAll(convert(shareData.coverimageModels))
        mShareData = shareData
    }

    override fun onActivityCreated() {
        setGravity(Gravity.CENTER)
        setWidth(1.0f)
        setHeight(1.0f)

        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        //以下语句要放在webview初次创建之前才生效，否则在不同版本机器上会出现webview初次截图空白的现象
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw()
        }

        fun addAnalysis(action: String?, label: String?) {
            // Tracking fires only when both action and label are non-empty; otherwise nothing is
            // recorded.
            if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(label)) {
                EventTracker.trackPictureShare(activity, action, label)
                EventTracker.trackEventMap(activity, "share", AnalysisParams.buildObjParams(label))
            }
        }

        fun processSaveAction() {
            // The toast reports success only for a successful capture with a non-empty path, and
            // the path is logged only in debug builds.
            mCurrentFragment?.generateImage(object : DrawPictureFragment.ImagePathListener {
                override fun onGetImagePath(isSuccess: Boolean, path: String) {
                    if (isSuccess && !TextUtils.isEmpty(path)) {
                        if (LogUtil.isDebug()) {
                            LogUtil.logFor(this, "path:$path")
                        }
                        SafeToast.showShort(activity, getString(R.string.save_screenshot_success))
                    } else {
                        SafeToast.showShort(activity, getString(R.string.save_screenshot_failed))
                    }

                    // The camera button is restored only when cover use is allowed, matching
                    // startSavePicture, which hides it only in that case.
                    if (mShareData?.isCanUseCover == true) {
                        //重置一下相机按扭状态
                        mCurrentFragment?.updateCameraStatus(true)
                    }
                }
            })
        }

        fun startSavePicture() {
            if (mShareData?.isCanUseCover == true) {
                //把相机按扭影藏掉
                mCurrentFragment?.updateCameraStatus(false)
                // Waiting 150 ms gives the hidden camera button time to leave the screen before
                // the capture, as in the share path.
                mHandler.postDelayed({
                    processSaveAction()
                }, 150L)
            } else {
                processSaveAction()
            }
        }

        fun uploadGenerateEvent(action: String?) {
            // The template name is read from the bottom bar when the event fires, so it reflects
            // the theme selected at that moment.
            val bottomView = requireView().findViewById<ShareArticleSencilBottomView>(R.id.dialog_share_bottom)
            EventTracker.trackContextListEvent(activity, "generate_picture_share",
                    EventTracker.toStringList("origin", "type", "title"),
                    EventTracker.toList("文章图片", action, bottomView.mCurrentTemplateName))
        }

        fun uploadShareEvent(channelType: Int) {
            mShareData?.apply {
                // All three reports use the same channel name from getShareTypeName, and nothing
                // is sent while mShareData is null.
                QianEventReporter.upload(QianEventReporter.QianEventBuilder.shareNote(noteId, ShareItemFactory.getShareTypeName(channelType), "IMAGE").build())
                TrackingReporter.reportShareChannel(noteId, ShareItemFactory.getShareTypeName(channelType), TrackingReporter.NOTE_TYPE)
                HandpickPushTracker.reportShare(noteId, slug, ShareItemFactory.getShareTypeName(channelType))
            }

        }

        fun showShareWindow() {
            val items = ShareItemFactory.getAllItemsA()
            val shareDialog = ShareDialog.newInstance()
            shareDialog.setItems(items)
            // The callback gets the original article, the share data and a fixed content label.
            shareDialog.setCallback(ShareAsPicContentImp(mOriginalData, mShareData, "文章"))
            shareDialog.setItemClickListener { itemType ->
                shareDialog.shareHandler?.shareToChannel(itemType)
                uploadShareEvent(itemType)
            }

            //异步生成分享图片
            shareDialog.setShareCompleteListener(activity, object : ShareController.AsyncImageCreator {
                // Runs when the share dialog needs its image: it shows loading, hides the camera,
                // waits, then captures. On success the file goes to the dialog through setFile. In
                // both branches the camera button is shown again.
                override fun createImage() {
                    val fragment = mCurrentFragment
                    fragment?.apply {
                        fragment.showLoadingDialog()

                        fragment.updateCameraStatus(false)
                        // Same hide-then-wait-150-ms order as saving, so the camera button stays
                        // out of the shared image. It is shown again once the capture reports back.
                        mHandler.postDelayed({
                            fragment.generateImage(object : DrawPictureFragment.ImagePathListener {
                                override fun onGetImagePath(isSuccess: Boolean, path: String?) {
                                    if (isSuccess && !TextUtils.isEmpty(path)) {
                                        shareDialog.setFile(File(path))
                                        fragment.updateCameraStatus(true)
                                    } else {
                                        SafeToast.showShort(activity, getString(R.string.save_screenshot_failed))
                                        fragment.updateCameraStatus(true)
                                    }
                                }
                            })
                        }, 150)
                    }
                }
            })
            shareDialog.show(activity)
        }

        requireView().findViewById<ShareArticleSencilBottomView>(R.id.dialog_share_bottom).apply {
            // The code 1002 is the same one passed to the content fragment and to
            // loadTemplateForNote.
            this.mViewType = 1002

            //保存按扭
            mBottomSaveClick = {
                addAnalysis("保存", "文章截图分享")
                startSavePicture()
                uploadGenerateEvent("保存")
            }
            //分享按扭
            mBottomShareClick = {
                addAnalysis("分享", "文章截图分享")
                uploadGenerateEvent("分享")
                showShareWindow()
            }

            // A theme picked in the bottom bar is forwarded unchanged to the content fragment.
            mOnThemeClickListener = {
                mCurrentFragment?.switchBottomTheme(it)
            }

            //关闭弹窗
            mOnPayTypeWindowDismissListener = {
                dismiss()
            }
        }

        //添加截图内容页
        childFragmentManager.beginTransaction().add(R.id.dialog_share_container,
                ShareArticleOrParagraphFragment.newInstance(this.mShareData, 1002)
                        .apply {
                            mCurrentFragment = this
                            setWebViewLoadListener(object : ShareArticleOrParagraphFragment.WebViewLoadListener {
                                override fun onWebViewLoadFinished() {
                                    val bottomView = this@ShareArticleCaptureDialog.requireView().findViewById<ShareArticleSencilBottomView>(R.id.dialog_share_bottom)
                                    // Re-clicking the currently selected stencil once the page has
                                    // loaded applies that choice to the freshly loaded web view.
                                    bottomView.onItemClicked(bottomView.mCurrentSelectSencilPosition)

                                    getHttpClient()
                                }
                            })
                        },
                "ShareParagraphOrArticleFragment").commit()

        // Runs right after commit and does not wait for the web view to finish loading.
        requestData()
    }

    override fun initViews(rootView: View?) {
    }

    fun requestData() {
        try {
            // The first lambda handles the fetched cover list; the second runs afterwards and
            // pushes imageModels and the cover callback into the fragment.
            requireView().findViewById<ShareArticleSencilBottomView>(R.id.dialog_share_bottom)?.apply {

                // A missing note id sends 0.
                requestSencilCoverImage(this@ShareArticleCaptureDialog.mShareData?.noteId?.toLong() ?: 0L,
                        {
                            val imageList = if (!it.isNullOrEmpty()) it else null
                            // An empty result returns early, leaving imageModels and the current
                            // cover unchanged.
                            if (imageList.isNullOrEmpty()) {
                                return@requestSencilCoverImage
                            }

                            //首次初始化默认的背景
                            if (TextUtils.isEmpty(mShareData?.cover_image)) {
                                // The first fetched cover becomes the default only when no cover
                                // image is set yet.
                                mShareData?.cover_image = it.get(0).url
                            }

                            imageModels?.addAll(imageList)
                        },
                        {

                            //设置封面
                            mCurrentFragment?.setCoverList(imageModels)

                            //动态设置弹出框回调, 更新封面回调
                            mCurrentFragment?.setPopupCallback(object : ShareArticleCoverDialog.CoverImageListener {
                                override fun onCoverImageChanged(imageUrl: String?) {
                                    mCurrentFragment?.setCoverImage(imageUrl)
                                }
                            })
                        })
            }

            //sencil 更新检测
            checkSencilUpdate()
        } catch (e: Exception) {
            // Failures are printed and swallowed; an exception thrown before checkSencilUpdate
            // skips the template load.
            e.printStackTrace()
        }
    }

    /**
     * The listener is registered before loadTemplateForNote, so the result has somewhere to go.
     */
    private fun checkSencilUpdate() {
        //云主题设置数据
        ArticleTemplateManager.getInstance().setListener(shareTemplateCallback)
        mShareData?.apply {
            ArticleTemplateManager.getInstance().loadTemplateForNote(1002, noteId, isCanUseCover)
        }
    }

    override fun onDestroyView() {
        // Pending delayed captures are dropped before the view goes away, and the manager stops
        // calling back into this dialog.
        mHandler.removeCallbacksAndMessages(null)
        ArticleTemplateManager.getInstance().setListener(null)
        super.onDestroyView()
    }

    private val shareTemplateCallback = object : ArticleTemplateManager.ShareTemplateListener {
        override fun onShareTemplateInitFinished(sencilModel: ShareTemplateRespModel) {
            requireView().findViewById<ShareArticleSencilBottomView>(R.id.dialog_share_bottom).apply bottomView@{
                //上次选择结果
                sencilModel.apply {
                    // The last theme is taken by the bottom view's current selection index before
                    // setItemsData replaces the list; that theme's name and availability are then
                    // applied to the fragment.
                    val lastThemeModel = themes[this@bottomView.mCurrentSelectSencilPosition]
                    this@bottomView.setItemsData(themes)
                    //应用主题
                    mCurrentFragment?.applyTheme(lastThemeModel.name, lastThemeModel.isAvailable)
                }
            }
        }
    }
}
