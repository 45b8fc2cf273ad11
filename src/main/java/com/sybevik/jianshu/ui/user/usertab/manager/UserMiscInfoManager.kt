/*
 * Decides which misc-info subtitle entries get a red dot by comparing freshly fetched info with
 * the stored copy, then keeps the fetched copy. setMiscInfo runs this comparison against the
 * shared stored value and replaces it, and misInfo reads it back. Each subtitle type's clicked
 * state lives in two places, persisted preferences and an in-memory flag, and the comparison reads
 * and updates both. Only the member and activity types have a key and a flag: other types read as
 * not clicked and ignore writes.
 */
package com.sybevik.jianshu.ui.user.usertab.manager

import android.text.TextUtils
import com.sybevik.jianshu.common.util.AppPreferences
import com.sybevik.jianshu.core.http.models.MiscInfo
import jianshu.foundation.AppState

class UserMiscInfoManager {
    /**
     * In-memory clicked flag for the member type. It is seeded from preferences on the first data
     * load, and later comparisons read it when the text is unchanged.
     */
    var isMemberMutiItemClicked = false//会员多子项是否被点击过
    var isMemberActivityMutiItemClicked = false//会员活动多子项是否被点击过

    /**
     * Mutates the net entries in place and returns the same object. With no stored subtitles, the
     * red dot is the inverse of the persisted flag. Otherwise, an entry whose type matches a
     * stored one shows a dot when its text is non-empty and either differs from the stored text or
     * has no memory click. For example, stored "A" and new "B" show a dot and reset the clicked
     * state to false. Entries with no stored match keep needRedDot as received.
     */
    private fun buildNewData(localMiscInfo: MiscInfo?, netMiscInfo: MiscInfo?): MiscInfo? {
        // 红点处理
        if (netMiscInfo != null && netMiscInfo.sub_titles != null) {
            netMiscInfo.sub_titles!!
                    .takeIf { it.isNotEmpty() }
                    ?.forEach { subInfo ->
                        if (localMiscInfo?.sub_titles == null || localMiscInfo.sub_titles!!.isEmpty()) {
                            // 本地第一次拿到数据，默认显示红点
                            subInfo.needRedDot = !getLocalMiscItemClickedStatus(subInfo.type)
                            changeMemoryMiscClickedStatus(subInfo.type, !subInfo.needRedDot)
                            return@forEach
                        }
                        localMiscInfo.sub_titles?.takeIf { it.isNotEmpty() }?.firstOrNull { it.type == subInfo.type }?.let {
                            subInfo.needRedDot = !TextUtils.isEmpty(subInfo.text) && (!TextUtils.equals(it.text, subInfo.text) || !getMemoryMiscCLickedStatus(it.type))
                            if (!TextUtils.equals(it.text, subInfo.text)) {
                                //本地信息和服务器拿到的信息不一样，此时需要把点击状态置False
                                changeLocalMiscItemClickStatus(it.type, false)
                            }
                        }
                    }
        }
        return netMiscInfo
    }

    fun changeLocalMiscItemClickStatus(type: Int, value: Boolean) {
        val key = when (type) {
            SUBTITLE_TYPE_MEMBER -> IS_JIANSHU_MEMBER_NEW_STATUS_CLICKED_KEY
            SUBTITLE_TYPE_ACTIVITY -> IS_JIANSHU_ACTIVITY_NEW_STATUS_CLICKED_KEY
            else -> null
        }
        key?.let {
            AppPreferences.setDefaultBoolean(AppState.getContext(), it, value)
            changeMemoryMiscClickedStatus(type, value)
        }
    }

    private fun changeMemoryMiscClickedStatus(type: Int, clickedStatus: Boolean) {
        when (type) {
            SUBTITLE_TYPE_MEMBER -> isMemberMutiItemClicked = clickedStatus
            SUBTITLE_TYPE_ACTIVITY -> isMemberActivityMutiItemClicked = clickedStatus
        }
    }

    private fun getLocalMiscItemClickedStatus(type: Int): Boolean {
        val key = when (type) {
            SUBTITLE_TYPE_MEMBER -> IS_JIANSHU_MEMBER_NEW_STATUS_CLICKED_KEY
            SUBTITLE_TYPE_ACTIVITY -> IS_JIANSHU_ACTIVITY_NEW_STATUS_CLICKED_KEY
            else -> null
        }
        return key?.let { AppPreferences.getDefaultBoolean(AppState.getContext(), it, false) } ?: false
    }

    private fun getMemoryMiscCLickedStatus(type: Int): Boolean {
        return when (type) {
            SUBTITLE_TYPE_MEMBER -> isMemberMutiItemClicked
            SUBTITLE_TYPE_ACTIVITY -> isMemberActivityMutiItemClicked
            else -> false
        }
    }

    val misInfo: MiscInfo?
        get() = mMiscInfo

    /**
     * The previous value is compared before it is replaced, so red dots reflect what changed since
     * the last call.
     */
    fun setMiscInfo(netMiscInfo: MiscInfo?) {
        mMiscInfo = buildNewData(mMiscInfo, netMiscInfo)
    }

    companion object {
        const val SUBTITLE_TYPE_MEMBER = 1
        const val SUBTITLE_TYPE_ACTIVITY = 2
        private const val IS_JIANSHU_MEMBER_NEW_STATUS_CLICKED_KEY = "is_jianshu_member_new_status_clicked"
        private const val IS_JIANSHU_ACTIVITY_NEW_STATUS_CLICKED_KEY = "is_jianshu_activity_new_status_clicked"

        @Volatile
        private var mInstance: UserMiscInfoManager? = null
        @Volatile
        private var mMiscInfo: MiscInfo? = null

        fun getInstance(): UserMiscInfoManager {
            mInstance = mInstance ?: UserMiscInfoManager()
            return mInstance!!
        }
    }
}
