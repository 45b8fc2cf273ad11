/*
 * Turns one reward notification into the fields a share sheet reads: title, description, link,
 * images and text. getTitle, getDesc and getUrl each rebuild the same lower-cased key from the
 * notification's source type, event and target type, and pick their output from four known keys.
 * getContent joins getTitle and getUrl, so its text depends on both. No getter changes the held
 * notification, so calls may come in any order.
 */
package com.sybevik.jianshu.ui.sharecontent

import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.RewardNotification
import haruki.jianshu.com.jsshare.share.model.ShareData
import jianshu.foundation.util.HeaderValueUtils
import java.util.Locale

class ShareUserRewardContentImp(mRewardItem: RewardNotification) : ShareData {
    /**
     * Set only in init, and every getter reads through it, so reassigning it changes all later
     * results.
     */
    var mRewardItem: RewardNotification

    init {
        this.mRewardItem = mRewardItem
    }

    override fun getUrl(): String {
        try {
            val notify: RewardNotification = mRewardItem
            val rewardNotification: RewardNotification = mRewardItem
            val notifiableObject = rewardNotification.notifiable?.`object`
            val targetObject = notifiableObject?.target
            val type = notify.notifiable?.`object`?.source?.type + '-'
            val event = notify.notifiable?.`object`?.event
            // For source type "User", event "reward_user" and target type "LineItem", the key
            // below becomes "user-reward_user-lineitem". A missing part is written as the text
            // "null", so that key matches no case.
            val type1 = notify.notifiable?.`object`?.target?.type
            // Key is "sourceType-event-targetType", lower-cased
            val key = ("$type" + "$event" + '-'.toString() + type1).lowercase(Locale.getDefault())
            // Without a target the method falls through to the empty string, even when the key
            // matches.
            if (targetObject != null) {
                val sourceObject = notifiableObject?.source?.`object`
                val merchandisableObject = targetObject.`object`?.merchandisable?.`object`
                val params = when (key) {
                    "user-reward_user-lineitem" -> "user_id=${merchandisableObject?.slug}&" + "type=user-reward_user-lineitem&"
                    "user-got_reward-lineitem" -> "id=${merchandisableObject?.slug}&" + "title=" + "${HeaderValueUtils.encode(merchandisableObject?.title)}&" + "type=user-got_reward-lineitem&"
                    "user-jsb_reward_user-lineitem" -> "user_id=${merchandisableObject?.slug}&" + "type=user-jsb_reward_user-lineitem&"
                    "user-jsb_reward_note-lineitem" -> "user_id=${merchandisableObject?.slug}&" + "type=user-jsb_reward_note-lineitem&"
                    else -> ""
                }
                // With an unknown key params is empty, but the link is still built with amount,
                // avatar and nickname.
                return "https://www.notes.example/mobile/notifications/share?" + params + "amount=${targetObject.`object`?.amount}&" + "avatar=${DeviceUiUtils.normalizeUrl(sourceObject?.avatar)}&" + "nickname=" + "${HeaderValueUtils.encode(sourceObject?.nickname)}"
            }
        } catch (e: Exception) {
            // Any exception while building the link is printed, and the method then returns the
            // empty string.
            e.printStackTrace()
        }
        return ""
    }

    override fun getShareType(): String {
        return "share_type_url"
    }

    override fun getAnalysisType(): String {
        return "赞赏和付费"
    }

    override fun getTitle(): String {
        val notify: RewardNotification = mRewardItem
        val notifiableObject = notify.notifiable?.`object`
        val sourceObject = notifiableObject?.source?.`object`
        val type= notifiableObject?.source?.type + '-'
        val event = notifiableObject?.event
        val type1 = notifiableObject?.target?.type
        // An unknown key falls past the when and gives an empty title.
        when (("$type" + "$event" + '-'.toString() + type1).lowercase(Locale.getDefault())) {
            "user-reward_user-lineitem" -> return "${sourceObject?.nickname}在【云笺】赞赏了我"
            "user-got_reward-lineitem" -> return "${sourceObject?.nickname}在【云笺】赞赏了我的文章"
            "user-jsb_reward_user-lineitem" -> return "${sourceObject?.nickname}在【云笺】用云笺贝赞赏了我"
            "user-jsb_reward_note-lineitem" -> return "${sourceObject?.nickname}在【云笺】用云笺贝赞赏了我的文章"
        }
        return ""
    }

    override fun getDesc(): String {
        val notifiableObject= mRewardItem.notifiable?.`object`
        val type = notifiableObject?.source?.type + '-'
        val event = notifiableObject?.event
        val type1 = notifiableObject?.target?.type
        // Only the article-reward case uses the target's title. A null title shows as "null"
        // inside the brackets.
        when (("$type" + "$event" + '-'.toString() + type1).lowercase(Locale.getDefault())) {
            "user-reward_user-lineitem" -> return "成就海报"
            "user-got_reward-lineitem" -> return "《${notifiableObject?.target?.`object`?.merchandisable?.`object`?.title}》"
            "user-jsb_reward_user-lineitem" -> return "成就海报"
            "user-jsb_reward_note-lineitem" -> return "成就海报"
        }
        return ""
    }

    override fun getContent(): Any {
        // When getUrl returns empty, the text is just the title followed by the fixed suffix.
        return getTitle()+getUrl()+ "（下载@云笺 App，创作你的创作 http://social.example/p/example ）"
    }

    override fun getImage(): String {
        // This returns the same avatar as getThumbImage, or an empty string if any link in the
        // chain is null.
        return mRewardItem.notifiable?.`object`?.source?.`object`?.avatar?:""
    }

    override fun getThumbImage(): String {
        return mRewardItem.notifiable?.`object`?.source?.`object`?.avatar?:""
    }

    /**
     * The channel is ignored.
     */
    override fun setChannel(channel: Int) {
    }

    companion object
}
