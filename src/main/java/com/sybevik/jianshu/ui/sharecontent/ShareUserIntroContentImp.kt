package com.sybevik.jianshu.ui.sharecontent

import com.sybevik.jianshu.core.http.models.IntroDetailModel
import haruki.jianshu.com.jsshare.share.model.ShareData

/**
 * Picture share whose text fields are all empty. Only analysisType depends on the intro data.
 */
class ShareUserIntroContentImp(var mIntroDetail: IntroDetailModel): ShareData {
    override val content: Any
        get() = ""

    override val url: String
        get() =""

    override val title: String
        get() = ""

    override val image: String
        get() =""

    override val thumbImage: String
        get() = ""


    override val desc: String
        get() =""

    override val shareType: String
        get() = "share_type_pic"

    override fun setChannel(channel: Int) {

    }

    override val analysisType: String
        get() {
            var type = "用户卡片"
            // Any cardType other than 1002, 1003 and 1004 keeps the default user-card label.
            when (mIntroDetail.cardType) {
                1002 -> type = "专题卡片"
                1003 -> type = "连载卡片"
                1004 -> type = "小岛卡片"
            }
            return type
        }

}
