/*
 * Builds share data for a collection, where the URL is derived from the slug and the title wraps
 * the collection title. The share text depends on the channel stored by setChannel and on whether
 * the signed-in user owns the collection. setChannel must run before getContent for channel 10 to
 * get the short form, since mChannel starts at -1.
 */
package com.sybevik.jianshu.ui.sharecontent

import android.app.Activity
import android.text.TextUtils
import com.sybevik.jianshu.core.http.models.Collection
import com.sybevik.jianshu.core.user.UserSessionManager
import haruki.jianshu.com.jsshare.share.model.ShareData
import jianshu.foundation.util.SettingsUtil

class ShareCollectionContentImp(var mActicity: Activity, var collection: Collection):ShareData {


    override fun getContent(): Any {
        val sb = StringBuilder()
        // Channel 10 yields only "《title》" followed by the URL, without the download footer.
        if(mChannel ==10){
            sb.append("《"+collection.title+"》")
            sb.append(url)
        }else{
            // The owner's id is compared with the current user id. An owner gets a "created by me"
            // message, and anyone else gets a recommendation naming the owner.
            if(collection.owner.id == UserSessionManager.getInstance().currentUserId ){
                sb.append("我在墨页创建了专题《")
                sb.append(collection.title)
                sb.append("》，快来关注我的内容更新吧 ")
                sb.append(url)
            }else{
                sb.append("推荐墨页作者：")
                sb.append(collection.owner.nickname)
                // The Weibo name is read from settings and appended in parentheses only when it is
                // non-empty.
                if(!TextUtils.isEmpty(SettingsUtil.getUserWeiboName(mActicity))){
                    sb.append("（@")
                    sb.append(SettingsUtil.getUserWeiboName(mActicity))
                    sb.append("）")
                }
                sb.append("创建的墨页专题《")
                sb.append(collection.title)
                sb.append("》")
                sb.append(url)
            }
            // This footer is added on both non-10 branches.
            sb.append("（下载@墨页 App，创作你的创作 https://social.example/app）")
        }
        return sb.toString()
    }

    override fun setChannel(channel: Int) {
        mChannel = channel
    }

    override fun getDesc(): String {
        return collection.description
    }

    override fun getImage(): String {
        return collection.image
    }

    override fun getShareType(): String {
        return "share_type_url"
    }

    override fun getThumbImage(): String {
        return collection.image
    }

    override fun getTitle(): String {
        return "推荐专题 : "+"《"+collection.title+"》(分享自：@墨页)"
    }

    override fun getUrl(): String {
        return "https://www.app.example/c/"+collection.slug
    }

    /**
     * Defaults to -1, so getContent takes the long form until a channel is set.
     */
    var mChannel:Int =-1

    override fun getAnalysisType(): String {
        return "专题"
    }
}
