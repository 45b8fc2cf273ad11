/*
 * Supplies picture-type share data for an intro card; every text field is empty, and only the
 * analysis label depends on the model.
 */
package com.sybevik.jianshu.ui.sharecontent

import com.sybevik.jianshu.core.http.models.IntroDetailModel
import haruki.jianshu.com.jsshare.share.model.ShareData

class ShareUserIntroContentImp(var mIntroDetail: IntroDetailModel): ShareData {
    override fun getContent(): Any = ""

    override fun getUrl(): String =""

    override fun getTitle(): String = ""

    override fun getImage(): String =""

    override fun getThumbImage(): String = ""


    override fun getDesc(): String =""

    override fun getShareType(): String = "share_type_pic"

    override fun setChannel(channel: Int) {

    }

    override fun getAnalysisType(): String {
            var type = "用户卡片"
            // Card types 1002, 1003 and 1004 each set their own label; any other value keeps the
            // user-card default.
            when (mIntroDetail.cardType) {
                1002 -> type = "专题卡片"
                1003 -> type = "连载卡片"
                1004 -> type = "小岛卡片"
            }
            return type
        }

}
