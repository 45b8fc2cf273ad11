/*
 * Shows an ad's downloadable app in a dialog: its name, version, publisher, size and icon, confirm
 * and cancel buttons, and links to permission, privacy and introduction pages. Callers set data,
 * title, message and listener through chained setters, then call show(). On the first show,
 * onCreate inflates the layout, binds the views, fills them and wires the clicks. show() then
 * fills the views again, so values set after creation still appear. Button taps go to the
 * listener, and link taps post a URL to "mainApps/startAdxBrowser" through BusinessBus.
 */
package com.welvodor.overseas.ad.impl.bradsdk.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.welvodor.overseas.R
import com.welvodor.overseas.ad.Trace
import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel
import com.welvodor.overseas.ad.impl.bradsdk.utils.setVisible
import jianshu.foundation.bus.BusinessBus

/**
 * The Activity is kept because it is also the context for image loading and bus posts.
 */
class DownLoadDialog(private val mContext: Activity) : Dialog(mContext, R.style.CustomDialog) {
    private var privacyTv: TextView? = null
    private var authorityTv: TextView? = null
    private var introduceTv: TextView? = null
    private var timeTv: TextView? = null
    private var developerTv: TextView? = null
    private var nameVersionTv: TextView? = null
    private var cancelBtn: TextView? = null
    private var positiveBtn: TextView? = null
    private var titleTv: TextView? = null
    private var messageTv: TextView? = null
    private var imageIv: ImageView? = null
    private var columnLineView: View? = null
    private var sizeTv: TextView? = null
    private var title: String? = null
    private var message: String? = null
    private var isSingle: Boolean = false

    private var mAdsModel: AdsModel? = null

    /**
     * Until this runs from onCreate, every view field is null, so the safe calls elsewhere do
     * nothing.
     */
    private fun initView() {
        privacyTv = findViewById(R.id.privacyTv)
        authorityTv = findViewById(R.id.authorityTv)
        introduceTv = findViewById(R.id.introduceTv)
        timeTv = findViewById(R.id.timeTv)
        developerTv = findViewById(R.id.developerTv)
        nameVersionTv = findViewById(R.id.nameVersionTv)
        cancelBtn = findViewById(R.id.cancelBtn)
        positiveBtn = findViewById(R.id.positiveBtn)
        titleTv = findViewById(R.id.titleTv)
        messageTv = findViewById(R.id.messageTv)
        imageIv = findViewById(R.id.imageIv)
        columnLineView = findViewById(R.id.columnLineView)
        sizeTv = findViewById(R.id.sizeTv)
    }

    /**
     * On the first show this runs twice, once from onCreate and once from show(), and it gives the
     * same result each time.
     */
    private fun refreshView() {

        if (!TextUtils.isEmpty(title)) {
            titleTv?.text = title
            titleTv?.setVisible(true)
        } else {
            titleTv?.setVisible(false)
        }

        // When an ads model is set, showData later replaces this text with the app name.
        // Visibility still depends only on whether message is empty.
        if (!TextUtils.isEmpty(message)) {
            messageTv?.text = message
            messageTv?.setVisible(true)
        } else {
            messageTv?.setVisible(false)
        }

        // When true, the dialog hides the cancel button and the divider beside it, leaving a
        // single button.
        if (isSingle) {
            columnLineView?.visibility = View.GONE
            cancelBtn?.visibility = View.GONE
        } else {
            cancelBtn?.visibility = View.VISIBLE
            columnLineView?.visibility = View.VISIBLE
        }
        mAdsModel?.apply {
            showData()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showData() {
        // Logs the raw size, the size divided by 1024, and the whole number after dividing by 1024
        // twice.
        Trace.d("size : ${mAdsModel?.packageSize ?: 0}")
        Trace.d("size : ${(mAdsModel?.packageSize ?: 0) / 1024}")
        Trace.d("size : ${((mAdsModel?.packageSize ?: 0) / 1024 / 1024f).toInt()}")

        messageTv?.text = mAdsModel?.appName
        nameVersionTv?.text =
            "应用名称：${mAdsModel?.appName} | 应用版本：${mAdsModel?.appVersion}"
        developerTv?.text = "开发者：${mAdsModel?.publisher}"

        // The first division is an integer one, then a float division, then truncation. For
        // example, 5,500,000 / 1024 = 5371, and 5371 / 1024f ≈ 5.25, which becomes 5 and reads
        // "大小：5M". Any value below 1,048,576 gives 0, and the size line is hidden.
        val size = ((mAdsModel?.packageSize ?: 0) / 1024 / 1024f).toInt()
        sizeTv?.visibility = if (size == 0) View.GONE else View.VISIBLE
        sizeTv?.text = "大小：" + size + "M"

        // Loads the icon into imageIv with corners rounded by 4 dp.
        ImageLoader.loadRoundedCornerImage(
            mContext,
            mAdsModel?.creative?.iconUrl,
            DeviceUiUtils.dpToPx(4.0f),
            imageIv
        )
    }


    interface OnClickBottomListener {
        /**
         * 点击确定按钮事件
         */
        fun onPositiveClick()

        /**
         * 点击取消按钮事件
         */
        fun onCancelClick()
    }

    fun setData(adsModel: AdsModel?): DownLoadDialog {
        mAdsModel = adsModel
        return this
    }

    fun setMessage(message: String?): DownLoadDialog {
        this.message = message
        return this
    }

    fun setTitle(title: String?): DownLoadDialog {
        this.title = title
        return this
    }

    /**
     * super.show() is called first because on the first show it triggers onCreate, which binds the
     * views that refreshView fills.
     */
    override fun show() {
        super.show()
        refreshView()
    }


    /**
     * While this is null, the confirm and cancel taps do nothing.
     */
    var onClickBottomListener: OnClickBottomListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_down)
        // Taps outside the dialog do not close it. The user has to use the buttons or the back
        // key.
        setCanceledOnTouchOutside(false)
        initView()
        refreshView()
        initEvent()
    }

    fun setOnClickBottomListener_2(onClickBottomListener: OnClickBottomListener?): DownLoadDialog {
        this.onClickBottomListener = onClickBottomListener
        return this
    }

    private fun initEvent() {
        positiveBtn?.setOnClickListener {
            if (null != onClickBottomListener) {
                onClickBottomListener?.onPositiveClick()
            }
        }

        cancelBtn?.setOnClickListener {
            if (null != onClickBottomListener) {
                onClickBottomListener?.onCancelClick()
            }
        }

        authorityTv?.setOnClickListener {
            // Uses permisson when it is not empty and falls back to permissionList otherwise. If
            // both are empty, the tap is only logged.
            var url = if (!TextUtils.isEmpty(mAdsModel?.permisson)){
                mAdsModel?.permisson
            }else{
                mAdsModel?.permissionList
            }
            if (TextUtils.isEmpty(url)) {
                Trace.d("BRAdSDK", "权限列表url为空")
                return@setOnClickListener
            }
            BusinessBus.post(mContext, "mainApps/startAdxBrowser", url)
        }
        privacyTv?.setOnClickListener {
            // If privacyUrl is empty, the tap only logs and posts nothing. The introduction link
            // below works the same way.
            if (TextUtils.isEmpty(mAdsModel?.privacyUrl)) {
                Trace.d("BRAdSDK", "隐私政策url为空")
                return@setOnClickListener
            }
            BusinessBus.post(mContext, "mainApps/startAdxBrowser", mAdsModel?.privacyUrl)
        }
        introduceTv?.setOnClickListener {
            if (TextUtils.isEmpty(mAdsModel?.introduceUrl)) {
                Trace.d("BRAdSDK", "介绍url为空")
                return@setOnClickListener
            }
            BusinessBus.post(mContext, "mainApps/startAdxBrowser", mAdsModel?.introduceUrl)
        }
    }
}
