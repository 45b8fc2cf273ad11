package com.sybevik.jianshu.ui.user.settings.about.view

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.ClipboardManager
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.common.widget.dialogs.ListMenuDialog
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.ui.h5.BrowserActivity
import com.sybevik.jianshu.ui.user.settings.WeichatProfileFragmentActivity
import com.sybevik.jianshu.ui.user.settings.about.activity.AboutUsActivityNew.Companion.CONST_LABEL
import com.sybevik.jianshu.ui.user.settings.diagbisus.DiagnosisActivity
import com.sybevik.jianshu.ui.user.settings.licenses.RelevantLicensesActivity
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import com.obrovan.haruki.R

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.ChannelUtil
import jianshu.foundation.util.SettingsPrefs
import jianshu.foundation.util.SettingsUtil

class AboutUsMainItemLayout : BaseSettingLinearLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        // These note ids are sent as the payload of the article-detail route by the terms row and
        // the privacy row.
        const val NOTE_ID_PROTOCOL = "c44d171298ce"
        const val NOTE_ID_POLICY = "2ov8x3"
    }

    /**
     * Holds the value last written by a logo long press. It is recomputed from the stored setting
     * on each press, not read from this field.
     */
    private var isShowEventToast: Boolean = false

    override fun getUnSatisfiedItems(): MutableList<View> {
        return arrayListOf()
    }

    override fun getItemsWhenLogout(): MutableList<View> {
        return arrayListOf()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Listeners are bound here, after super has finished inflation, so that each findViewById
        // call finds the inflated children.
        initViewAction()
    }

    override fun updateExtraThemeView(v: ThemeBinding.Builder?) {
    }


    private fun initViewAction() {
        (findViewById<CommonSettingItemView>(R.id.aboutus_desc))
                .setOnClickListener {
                    // The contact URL from ApiUrls opens in the in-app browser, as the other web
                    // rows do.
                    BrowserActivity.launch(mContext, ApiUrls.contact)
                }
        // 官网
        (findViewById<CommonSettingItemView>(R.id.aboutus_web))
                .setOnClickListener {
                    BrowserActivity.launch(mContext, "https://www.sample.example");
                }
        // 官方账号
        (findViewById<CommonSettingItemView>(R.id.aboutus_account))
                .setOnClickListener {
                    // Copies a fixed account name to the clipboard, then opens the profile
                    // activity, which needs mContext to be an Activity.
                    val clipboardManager = mContext
                            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                            ?: throw NullPointerException()
                    clipboardManager.text = "sampleaccount"
                    WeichatProfileFragmentActivity.start(mContext as Activity)// 启动微信公众号的activity
                }
        // 新浪微博
        (findViewById<CommonSettingItemView>(R.id.aboutus_weibo))
                .setOnClickListener {
                    toSinaWeibo()
                }
        // 服务条款
        (findViewById<CommonSettingItemView>(R.id.aboutus_protocol))
                .setOnClickListener {
                    // The terms and privacy rows post the same route and differ only by note id.
                    // CONST_LABEL passes the about page title along with it.
                    BusinessBus.post(mContext,
                            "article/callArticleDetailActivity",
                            NOTE_ID_PROTOCOL,
                            CONST_LABEL)// 传service调用
                }
        // 隐私条款
        (findViewById<CommonSettingItemView>(R.id.aboutus_policy))
                .setOnClickListener {
                    BusinessBus.post(mContext,
                            "article/callArticleDetailActivity",
                            NOTE_ID_POLICY,
                            CONST_LABEL)
                }

        // 诊断页面
        (findViewById<CommonSettingItemView>(R.id.aboutus_diagnostic))
                .setOnClickListener {
                    // DiagnosisActivity.start takes an Activity, so this row also relies on
                    // mContext being one.
                    DiagnosisActivity.start(mContext as Activity)
                }

        // Licenses
        (findViewById<CommonSettingItemView>(R.id.text_tab_licenses))
                .setOnClickListener {
                    RelevantLicensesActivity.launch(mContext)
                }

        // Logo event toaster
        (findViewById<ImageView>(R.id.aboutus_logo)).setOnLongClickListener {
            // Toggles the stored event-toast setting. If the setting reads false, the flag becomes
            // true, the "opened" toast is shown and true is saved; a second press reverses this.
            // Returning false leaves the long press unconsumed.
            isShowEventToast = !SettingsUtil.isOpenEventToast(mContext)
            if (isShowEventToast) {
                SafeToast.showShort((mContext), "可视化埋点已打开")
            } else {
                SafeToast.showShort((mContext), "可视化埋点已关闭")
            }
            SettingsUtil.setOpenEventToast((mContext), isShowEventToast)
            false
        }
        findViewById<TextView>(R.id.aboutus_copyright).setOnLongClickListener {
                // A long press opens a two-entry menu. Entry 0 toasts the channel from
                // ChannelUtil, entry 1 stores tinker_test_device as true, and any other position
                // does nothing.
                val lists = arrayOf("渠道", "设置为tinker测试设备")
                ListMenuDialog(mContext, lists, object : ListMenuDialog.ItemClickListener {

                    override fun onItemClick(view: View?, pos: Int) {

                        when (pos) {
                            0 -> SafeToast.showShort(mContext, "渠道号：" + ChannelUtil.getChannel())
                            1 -> {
                                SettingsPrefs.setBoolean("tinker_test_device", true)
                                SafeToast.showShort(mContext, "设置成功")
                            }
                            else -> {
                            }
                        }
                    }
                }).show()
                false
            }
    }

    /**
     * Opens the Weibo profile in the installed app when its package is present, and otherwise in
     * the in-app browser.
     */
    private fun toSinaWeibo() {
        if (DeviceUiUtils.isPackageInstalled(mContext, "com.sina.weibo")) {
            val intent: Intent
            try {
                intent = Intent()
                val cmp = ComponentName("com.sina.weibo", "com.sina.weibo.page.ProfileInfoActivity")
                // NEW_TASK lets the explicit component start even when mContext is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.component = cmp
                intent.putExtra("uid", "1000000000")    //传入微博用户id以打开其微博主页
                mContext.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                BrowserActivity.launch(mContext, "https://weibo.com/sampleaccount")//改为打开网页版微博主页
            }

        } else {
            BrowserActivity.launch(mContext, "https://weibo.com/sampleaccount")
        }

    }
}
