/*
 * Converts a comment's attached images into share models and previewer URL lists, and renders the
 * comment text with an image-count marker. setContent appends a suffix, colours its label blue and
 * draws a photo icon over its start before setting the text on the emoji-aware view.
 */
package com.obrovan.jshulib.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.sybevik.jianshu.common.view.EmojiImageGetter
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume
import com.sybevik.jianshu.common.widget.CenteredImageSpan
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.PreViewImgListModel
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel
import com.obrovan.jshulib.R
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.ScreenUtils

//评论文章里面包含的图片

class CommentImgUtil {

    companion object {

        fun convertToShareAsPicModels(statusImageModels: List<ArticleComment.MutiStatusImageModel>?): List<ShareArticleModel.ShareAsImgPicModel> {
            val imgPics = ArrayList<ShareArticleModel.ShareAsImgPicModel>()
            // A null or empty list yields an empty list, never null. Only each image's url is
            // copied.
            if (statusImageModels == null || statusImageModels.isEmpty())
                return imgPics

            val size = statusImageModels.size
            for (i in 0 until size) {
                val shareAsImgPicModel = ShareArticleModel.ShareAsImgPicModel()
                shareAsImgPicModel.url = statusImageModels[i].url
                imgPics.add(shareAsImgPicModel)

            }
            return imgPics


        }

        fun buildUrlsForPreview(statusImageModels: List<ArticleComment.MutiStatusImageModel>?): PreViewImgListModel {

            val preViewImgListModel = PreViewImgListModel()
            val screenWidth = ScreenUtils.getScreenWidth()
            val screenHeight = ScreenUtils.getScreenHeight()
            // The ratio is height over width. For example, a 1080 by 2160 screen gives 2, which
            // scales images that are narrower or shorter than the screen.
            val screenRatio = screenHeight / screenWidth


            // 大图Url模型
            val originalImgUrls= statusImageModels?.map {
                PreViewImgListModel.ImageModel().also {imageModel ->
                    imageModel.url = it.url
                    // imgSize is used when positive, otherwise img_size.
                    imageModel.size = if (it.imgSize > 0 ) it.imgSize else it.img_size
                    imageModel.width = it.width
                    imageModel.height = it.height
                }
            }

            // 预览图Urls模型
            val resizzeImgUrls = statusImageModels?.map {
              PreViewImgListModel.ImageModel().also {imageModel ->
                  val toImgWidth = if (it.width > screenWidth) screenWidth else (it.width * screenRatio)
                  val toImgheight = if (it.height > screenHeight) screenHeight else (it.height * screenRatio)
                  imageModel.url = ImageUrlUtil.fittedImageUrl(it.url, toImgWidth, toImgheight)
                  imageModel.width = it.width
                  imageModel.height = it.height
              }
            }

            // A null input leaves both lists null. The resized models keep the original dimensions
            // but carry no size.
            preViewImgListModel.originalImgUrls = originalImgUrls

            preViewImgListModel.resizzeImgUrls = resizzeImgUrls


            return preViewImgListModel
        }

        fun checkHasLargeImg( imgModels: List<ArticleComment.MutiStatusImageModel>) : Boolean {
            imgModels.let {
                return it.any { it.isLargeImg }
            }
        }


         fun setContent(contentView: EmojiTextViewFixTouchConsume?, imgCount: Int, content: String) {

            contentView?.let {

                var spanContent:String? = null
                // One image adds " (图) 查看图片", and several add " (图) " followed by the count and
                // 张图片. A count of zero or less leaves spanContent null, so the plain fallback at
                // the end runs.
                if (imgCount == 1) {
                    spanContent = content + " (图) " + "查看图片"
                } else if (imgCount > 1) {
                    spanContent = content + " (图) " + imgCount + "张图片"
                }
                val needAddSpanner = !TextUtils.equals(spanContent, content)
                if (!needAddSpanner) {
                    spanContent = null
                }

                //设置重新拼接的文本

                spanContent?.let {

                    val htmlText = contentView.buildHtmlText(it, EmojiImageGetter(contentView, contentView.context))
                    htmlText?.let {

                        // The span offsets below are counted back from the end of the converted
                        // text. They assume the nine-character suffix for a one-digit count
                        // survives HTML conversion as the final characters.
                        val spannableBuilder = SpannableStringBuilder(it)
                        EmojiTextViewFixTouchConsume.linkifyUrlSpans(spannableBuilder)

                        // With that suffix, the last five characters are the space and the
                        // four-character label, which are coloured blue.
                        spannableBuilder.setSpan(ForegroundColorSpan(contentView.resources.getColor(R.color.color_blue_49689B)),
                                it.length - 5, it.length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        // Length minus 9 to length minus 6 covers the leading " (图" of the suffix,
                        // which is drawn as the photo icon.
                        spannableBuilder.setSpan(CenteredImageSpan(contentView.context, R.drawable.icon_comment_photo_blue),
                                it.length - 9, it.length - 6,
                                1)

                        //处理完成设置内容
                        contentView.text = spannableBuilder
                        // Returning here skips the setHtmlWithImages fallback. That fallback runs
                        // when no suffix was built or buildHtmlText returned null.
                        return
                    }
                }

                contentView.setHtmlWithImages(content, EmojiImageGetter(contentView, contentView.context))
            }
        }
    }

}
