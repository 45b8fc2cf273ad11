/*
 * Builds the "other" section of a settings screen. After inflation it wires click handlers onto
 * the fixed XML items: recycle bin, cache cleaning, version info, the personal-info and
 * third-party-sharing pages, app sharing, store rating and about. It also fills in values that
 * arrive asynchronously, such as the cache size and whether an update exists. Server-configured
 * items are loaded only through update(), only for logged-in users, and are inserted after the
 * first two children; later calls rewrite their text in place. mCurrentCacheSize is shared by the
 * size callback, the clear dialog and the clear callback.
 */
package com.sybevik.jianshu.ui.user.settings.main.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.sybevik.jianshu.appstate.CacheManager
import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.SettingsConfigModelResp
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.h5.BrowserActivity
import com.sybevik.jianshu.ui.h5.H5Activity2
import com.sybevik.jianshu.ui.sharecontent.ShareAppContentImp
import com.sybevik.jianshu.ui.user.recyclenotes.RecycleNotesActivity
import com.sybevik.jianshu.ui.user.settings.about.activity.AboutUsActivityNew
import com.obrovan.haruki.R
import com.obrovan.wireless.tracker.AnalysisParams
import com.obrovan.wireless.tracker.EventTracker
import haruki.jianshu.com.jsshare.share.ShareController
import haruki.jianshu.com.jsshare.share.ShareDialog
import haruki.jianshu.com.jsshare.share.ShareItemFactory
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.bus.BusinessBusObject
import jianshu.foundation.util.ChannelUtil
import jianshu.foundation.util.ScreenUtils

class SettingOtherItemLayout @JvmOverloads constructor(
        context: Context,
        attributes: AttributeSet? = null,
        defStyleAttr: Int = 0,
) : BaseSettingLinearLayout(context, attributes, defStyleAttr) {

    companion object {
        /**
         * Compared against ChannelUtil.getChannel() to decide whether the version item is reported
         * as unsatisfied.
         */
        const val GOOGLE_VERSION = "googleplay"
        /**
         * Child index where the first server item goes; with three entries they land at indices 2,
         * 3 and 4, pushing later XML items down.
         */
        const val DYNAMIC_START_POSITION = 2
    }

    /**
     * Text shown on the cache item and reused as the clear dialog's message; stays "0Kb" until
     * calculateCacheSize reports a value.
     */
    private var mCurrentCacheSize = "0Kb"
    /**
     * Created on the first channel click in the share dialog and reused by every later click.
     */
    private var mShareExcutor: ShareController? = null

    //动态设置列表
    private var mDynamicSettings = mutableListOf<CommonSettingItemView>()

    /**
     * 接口返回的动态设置
     */
    private fun addDynamicSettingItems(datas: List<SettingsConfigModelResp>) {
        // Builds one item per entry using the given divider and content type codes, sharing
        // mViewBuilder with the rest of the section.
        datas.forEach { itemData ->
            val settingItem = CommonSettingItemView(mContext).apply {
                // 分隔线与左侧内容的样式类型
                setTopDividerType(1002)
                setBottomDividerType(1006)
                setLeftContentType(2001)
                setLeftMainContentText(itemData.text)
                setRightText(itemData.status)
                setViewBuilder(mViewBuilder)
                // Entries whose url is null or empty get no click listener, so tapping them does
                // nothing.
                itemData.url?.takeIf { it.isNotEmpty() }?.let {
                    setOnClickListener { _ ->
                        BrowserActivity.launchForResult(mContext as Activity, itemData.url, 10000)
                        // Opens the url for a result with request code 10000; the cast needs the
                        // host context to be an Activity.
                        EventTracker.trackContextListEvent(mContext, "click_configurable_setting", EventTracker.toStringList("title"), EventTracker.toList(itemData.text))
                    }
                }
            }

            // The position comes from indexOf, so entry 0 goes to index 2, entry 1 to index 3, and
            // so on.
            addView(settingItem, DYNAMIC_START_POSITION + datas.indexOf(itemData))
            // Remembering the views lets a later update() edit them instead of adding a second
            // set.
            mDynamicSettings.add(settingItem)
        }
    }

    /**
     * Every call issues a new request; nothing happens while logged out.
     */
    fun update() {
        initDynamicSetting()
    }


    private fun initDynamicSetting() {
        if (LoginChecker.isLoggedIn()) {
            bindDynamicSettingConfig()
        }
    }

    private fun bindDynamicSettingConfig() {
        // Failures and empty lists are ignored, so any items already shown keep their old text.
        ApiManager.getInstance().getSettingsConfig(object : DefaultHttpCallback<List<SettingsConfigModelResp>>() {
            override fun onSuccess(datas: List<SettingsConfigModelResp>) {
                if (datas.isNotEmpty()) {
                    bindDynamicSettingItem(datas)
                }
            }

            override fun onFailure(code: Int, msg: String) {
            }
        })
    }

    /**
     * Tries an in-place update first and adds views only when none were added before.
     */
    private fun bindDynamicSettingItem(datas: List<SettingsConfigModelResp>?) {
        datas?.let {
            datas.takeIf { it.isNotEmpty() }?.let {
                if (!updateDynamicSettingItems(it)) {
                    addDynamicSettingItems(it)
                }
            }
        }
    }

    /**
     * 更新动态设置列表。
     * 如果原有设置列表不为空且长度与新列表等长，则更新列表
     */
    private fun updateDynamicSettingItems(datas: List<SettingsConfigModelResp>): Boolean {
        // Returns false only when no server items exist yet, which makes the caller add them. When
        // the counts match, text and status are rewritten by position. When the counts differ, the
        // views are left untouched and true is still returned, so nothing is added.
        return mDynamicSettings.takeIf { it.isNotEmpty() }?.let {
            if (mDynamicSettings.size == datas.size) {
                datas.forEachIndexed { index, setting ->
                    mDynamicSettings[index].setLeftMainContentText(setting.text)
                    mDynamicSettings[index].setRightText(setting.status)
                }
            }
            true
        } ?: false
    }

    /**
     * Runs after the XML children exist, which is why the findViewById lookups in initViewAction
     * are done here rather than in the constructor.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initViewAction()
    }

    private fun initViewAction() {
        initRecycleBinAction()
        // Also starts the asynchronous cache-size calculation.
        initCleanCache()
        // Also fires a silent update check.
        initVersionInfo()
        initPersonalInfoList()
        initThirdInfoShareList()
        initShareJianshu()
        initLoveJianshu()
        initAboutUs()
    }

    override fun updateExtraThemeView(builder: ThemeBinding.Builder?) {

    }

    override fun getItemsWhenLogout(): List<View> {
        // Only the recycle bin item is reported for the logged-out state.
        return mutableListOf<View>(findViewById<CommonSettingItemView>(R.id.other_recyclebin))
    }

    // Google Play 渠道下返回版本信息项
    override fun getUnSatisfiedItems(): List<View> {
        // Holds the version item only on the Google Play channel and is otherwise empty;
        // filterNotNull drops the item if the layout lacks that id.
        return mutableListOf<View>().also { items ->
            listOf(findViewById<CommonSettingItemView>(R.id.other_versioninfo)).takeIf { GOOGLE_VERSION == ChannelUtil.getChannel() }?.let {
                it.filterNotNull().run { items.addAll(this) }
            }
        }
    }

    //回收站
    private fun initRecycleBinAction() {
        val recycleBin = findViewById<CommonSettingItemView>(R.id.other_recyclebin)
        // Opens RecycleNotesActivity and logs the click.
        recycleBin.setOnClickListener {
            val intent = Intent(mContext, RecycleNotesActivity::class.java)
            mContext.startActivity(intent)
            EventTracker.trackEventAndLog(mContext, "click_recyle_bin")
        }
    }

    //关于我们
    private fun initAboutUs() {
        val aboutUs = findViewById<CommonSettingItemView>(R.id.other_aboutus)
        aboutUs.setOnClickListener { AboutUsActivityNew.launch(mContext) }
    }

    //分享应用
    private fun initShareJianshu() {
        val shareJianshu = findViewById<CommonSettingItemView>(R.id.other_share_jianshu)
        // Each tap builds a fresh poster item list, share content and dialog.
        shareJianshu.setOnClickListener {
            var params = AnalysisParams.buildObjParams("客户端")
            EventTracker.trackEventMap(context, "share", params)

            val items = ShareItemFactory.getPosterItems()
            val content = ShareAppContentImp(mContext as Activity, null, "客户端")
            val dialog = ShareDialog.newInstance()
            dialog.setItems(items)
            dialog.setShareHandler(content)
            dialog.setItemClickListener(object : ShareDialog.ItemClickListener {
                override fun onShareItemClick(type: Int) {
                    // The controller is built with the content from the first tap and kept for
                    // later taps.
                    mShareExcutor ?: run {
                        mShareExcutor = ShareController(mContext as Activity, content)
                    }
                    mShareExcutor?.shareToChannel(type)
                }
            })

            // Needs the host to be a FragmentActivity, otherwise the cast throws.
            dialog.show(mContext as FragmentActivity)
        }
    }

    //喜欢应用
    private fun initLoveJianshu() {
        val loveJianshu = findViewById<CommonSettingItemView>(R.id.other_stars)
        loveJianshu.setOnClickListener {
            // The market scheme is handled by whatever store app is installed.
            val marketUri = Uri.parse("market://details?id=" + mContext.packageName)
            val intent = Intent(Intent.ACTION_VIEW, marketUri)
            // NEW_TASK allows the start even if mContext is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Checking resolveActivity avoids ActivityNotFoundException on devices without a
            // store; a toast is shown instead, and the event is logged either way.
            if (intent.resolveActivity(mContext.packageManager) != null) {
                mContext.startActivity(intent)
            } else {
                SafeToast.showShort(mContext, "您的手机未安装市场应用")
            }
            EventTracker.trackEventAndLog(mContext, "review_app")
        }
    }

    private fun initCleanCache() {
        val cleanCache = findViewById<CommonSettingItemView>(R.id.other_cleancache)
        // The size arrives in a callback; onClearCache is a no-op because this call only measures.
        CacheManager.getInstance().calculateCacheSize(object : CacheManager.CacheCallback {
            override fun onGetCacheSize(cacheSize: Long) {
                // The text is the current_cache label followed by the formatted byte count.
                mCurrentCacheSize = mContext.getString(R.string.current_cache) + DeviceUiUtils.formatFileSize(cacheSize.toDouble())
                cleanCache.setRightText(mCurrentCacheSize)
            }

            override fun onClearCache() {
            }
        })

        cleanCache.setOnClickListener {
            EventTracker.trackEventAndLog(mContext, "clear_cache")
            promptUserToClearCache()
        }
    }

    private fun initVersionInfo() {
        // The subtitle is set only when a non-empty version name is available.
        ScreenUtils.getVersionName()?.takeIf { it.isNotEmpty() }?.let {
            findViewById<CommonSettingItemView>(R.id.other_versioninfo)
                .setLeftSubContentText(mContext.getString(R.string.current_version) + ": " + it)
        }

        findViewById<CommonSettingItemView>(R.id.other_versioninfo).setOnClickListener {
            // User taps pass true, while the check at init passes false.
            checkForUpdate(true)
            EventTracker.trackEventAndLog(mContext, "check_version")
        }

        checkForUpdate(false)
    }

    private fun checkForUpdate(startByUser: Boolean) {
        // Sends the request over the bus with startByUser as its argument; the first result object
        // is cast to the new version name and shown on the version item.
        BusinessBus.postByCallback(mContext, "appUpdate/checkSettingUpdate", BusinessBusObject.AsyncCallResultListener { s, objects -> setVersionUpdatable(objects[0] as String) }, startByUser)
    }

    private fun initPersonalInfoList() {
        findViewById<CommonSettingItemView>(R.id.personal_info_list)
                .setOnClickListener {
                    // Logged-out users are sent to login through the bus instead of the page.
                    if (!LoginChecker.isLoggedIn()) {
                        BusinessBus.post(mContext, "login/callCommonLoginActivity")
                    } else {
                        H5Activity2.launch(context, "https://www.site.example/mobile/u/userInfoCollect")
                    }
                }
    }

    private fun initThirdInfoShareList() {
        findViewById<CommonSettingItemView>(R.id.third_info_share_list)
                .setOnClickListener {
                    // Opens the fixed page whatever the login state.
                    H5Activity2.launch(context, "https://www.site.example/p/27e963c5f02a")
                }
    }

    @SuppressLint("SetTextI18n")
    private fun setVersionUpdatable(newVersionName: String) {
        // Marks the version item with a reminder icon, a "found version" subtitle and the theme
        // color.
        findViewById<CommonSettingItemView>(R.id.other_versioninfo).run {
            setRightImageRes(com.sybevik.jianshu.R.drawable.image_tixing)
            setLeftSubContentText("发现版本: $newVersionName")
            setLeftSubContentTextColor(resources.getColor(com.sybevik.jianshu.R.color.theme_color))
        }
    }

    @SuppressLint("SetTextI18n")
    private fun promptUserToClearCache() {
        // Uses the current size text as the message. Confirming clears all caches and then resets
        // the text to the label plus "0KB"; cancelling does nothing.
        DialogUtils.showConfirmDialog(mContext,
                mContext.getString(R.string.qing_cu_huan_cun),
                mCurrentCacheSize,
                mContext.getString(R.string.sure_clean_cache),
                mContext.getString(R.string.not_now_clean),
                object : DialogUtils.PositiveCallback {
                    override fun onPositiveClicked() {
                        CacheManager.getInstance().clearAllCaches(mContext, object : CacheManager.CacheCallback {
                            override fun onGetCacheSize(cacheSize: Long) {}
                            override fun onClearCache() {
                                mCurrentCacheSize = mContext.getString(R.string.current_cache) + "0KB"
                                findViewById<CommonSettingItemView>(R.id.other_cleancache).setRightText(mCurrentCacheSize)
                            }
                        })
                    }
                }, object : DialogUtils.NegativeCallback {
            override fun onNegativeCallback() {}
        })
    }
}
