/*
 * Carries share data for the QQ channels: a type tag, text fields, a link, and either one
 * thumbnail URL, a list of thumbnail URLs or a local image file. The three companion factories
 * each fill only the fields their case needs and leave the rest at their empty defaults.
 */
package haruki.jianshu.com.jsshare.qq

import java.io.File

class QQInstanceModel {

    // 分享类型
    var shareType: String = ""

    // 标题
    var title: String = ""

    // 内容摘要
    var desc: String = ""

    // 分享的链接url
    var url: String = ""

    // 缩略图Url
    var image: String = ""

    // 缩略图多图Url
    var thumbUrls: MutableList<String> = mutableListOf()

    // 图片对象
    var imgFile: File = File("")
    
    companion object {

        // QQ好友
        const val QQ_SHARE_TYPE_QQ = "qq"

        // QQ空间
        const val QQ_SHARE_TYPE_QQZONE = "qqzone"


        fun toQQInstanceModel(shareTitle: String, shareUrl: String, shareDesc: String, shareThumbImage: String): QQInstanceModel {
            var qqInstance = QQInstanceModel()
            qqInstance.shareType = QQ_SHARE_TYPE_QQ
            qqInstance.title = shareTitle
            qqInstance.url = shareUrl
            qqInstance.desc = shareDesc
            qqInstance.image = shareThumbImage

            return qqInstance
        }


        // The parameter order differs from toQQInstanceModel because the description comes before
        // the URL. The caller's list is assigned by reference.
        fun toQZoneInstanceModel(shareTitle: String, shareDesc: String, shareUrl: String, shareThumbImgUrls: ArrayList<String>): QQInstanceModel {
            var qqZoneInstance = QQInstanceModel()
            qqZoneInstance.shareType = QQ_SHARE_TYPE_QQZONE
            qqZoneInstance.title = shareTitle
            qqZoneInstance.url = shareUrl
            qqZoneInstance.desc = shareDesc
            qqZoneInstance.thumbUrls = shareThumbImgUrls

            return qqZoneInstance
        }

        
        fun toQQInstanceImageModel(image: File): QQInstanceModel {
            var qqInstanceImage = QQInstanceModel()
            // Only the file is set, so shareType stays empty rather than taking either QQ type
            // constant.
            qqInstanceImage.imgFile = image

            return qqInstanceImage
        }
    }
    


}
