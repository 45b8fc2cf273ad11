/*
 * Builds styled SpannableStringBuilder text for list items. The first group of helpers finds the
 * first occurrence of a target string and puts a colour, size, bold or click span on it. The title
 * helpers turn flags into drawable ids and pass them to getFeatureTag, which pads the text with
 * two spaces per tag and puts an image span on one space of each pair. getInteractionData builds a
 * stats line that can start with a jewel amount carrying an icon and a click span. All image spans
 * take their context from FoundationContextHolder.
 */
package com.obrovan.jshulib.utils

import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.View
import com.sybevik.jianshu.common.widget.ColorClickableSpan
import com.sybevik.jianshu.core.http.models.flow.FlowNoteV2
import com.sybevik.jianshu.core.utils.ApiUrls
import com.obrovan.jshulib.R
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.jshulib.widget.CenterAlignImageBitmapSpan
import com.obrovan.jshulib.widget.CenterAlignImageResSpan
import jianshu.foundation.FoundationContextHolder
import jianshu.foundation.util.NumberFormatUtil

object SpanUtils {

    const val PLACEHOLDER_IMAGE = " "
    private const val EMPTY = ""
    private const val TWO_SPACE = "  "
    private const val ONE_SPACE = " "
    /**
     * Marker values that the getFeatureTag lambdas compare against to choose padding and positions
     * at the front or at the end.
     */
    private const val TAG_TYPE_FRONT = 1001
    private const val TAG_TYPE_BEHIND = 1002

    /**
     * Wraps fullStr in a new builder, so the span offsets match fullStr exactly.
     */
    fun formatColorAndSize(fullStr: String, targetStr: String?, colorId: Int,
                           textSize: Int): SpannableStringBuilder {
        return formatColorAndSize(SpannableStringBuilder(fullStr), fullStr, targetStr, colorId, textSize)
    }

    /**
     * targetStr must occur in fullStr, because indexOf gives the start of its first occurrence and
     * that start becomes a span offset. A null target returns the builder unchanged.
     */
    fun setBold(span: SpannableStringBuilder, fullStr: String, targetStr: String?): SpannableStringBuilder {
        if (targetStr == null) {
            return span
        }
        val start = fullStr.indexOf(targetStr)
        return setBold(span, targetStr, start)
    }

    /**
     * Bolds the range startIndex up to startIndex plus the target length. With
     * SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the end of the range extends the span, but text
     * inserted at its start does not.
     */
    fun setBold(span: SpannableStringBuilder, targetStr: String?, startIndex: Int): SpannableStringBuilder {
        if (targetStr != null) {
            val end = startIndex + targetStr!!.length
            span.setSpan(StyleSpan(Typeface.BOLD), startIndex, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        }
        return span
    }

    /**
     * colorId goes straight into ForegroundColorSpan, so it is a colour int, not a resource id.
     * The size span is added only when textSize is above zero, and AbsoluteSizeSpan(int) reads
     * that value as pixels.
     */
    fun formatColorAndSize(span: SpannableStringBuilder, fullStr: String, targetStr: String?, colorId: Int,
                           textSize: Int): SpannableStringBuilder {
        if (targetStr != null) {
            val start = fullStr.indexOf(targetStr)
            val end = start + targetStr.length
            span.setSpan(ForegroundColorSpan(colorId), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            if (textSize > 0) {
                span.setSpan(AbsoluteSizeSpan(textSize), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }
        }
        return span
    }

    /**
     * Three overloads chained together: the first creates the builder, the second finds the start
     * with indexOf, the third sets the span over the target's length.
     */
    fun setClickable(fullStr: String, targetStr: String?, span: ClickableSpan):
            SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder(fullStr)
        return setClickable(spannableStringBuilder, fullStr, targetStr, span)
    }

    fun setClickable(span: SpannableStringBuilder, fullStr: String, targetStr: String?, span1: ClickableSpan):
            SpannableStringBuilder {
        if (targetStr == null) {
            return span
        }
        val start = fullStr.indexOf(targetStr)
        return setClickable(span, targetStr, start, span1)
    }

    fun setClickable(span: SpannableStringBuilder, targetStr: String?, startIndex: Int, span1: ClickableSpan):
            SpannableStringBuilder {
        if (targetStr != null) {
            val end = startIndex + targetStr!!.length
            span.setSpan(span1, startIndex, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        return span
    }

    /**
     * Same chain for ColorClickableSpan, with the lookup and the span range done in one step.
     */
    fun setClickable(fullStr: String, targetStr: String?, clickableSpan: ColorClickableSpan): SpannableStringBuilder {
        val builder = SpannableStringBuilder(fullStr)
        return setClickable(builder, fullStr, targetStr, clickableSpan)
    }

    fun setClickable(builder: SpannableStringBuilder, fullStr: String, targetStr: String?, clickableSpan: ColorClickableSpan)
            : SpannableStringBuilder {
        if (targetStr != null) {
            val start = fullStr.indexOf(targetStr)
            builder.setSpan(clickableSpan, start, start + targetStr.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        return builder
    }

    /**
     * A top post shows only the top tag; otherwise best, hot and new tags stack in that order. For
     * example, best and new with title "abc" give "    abc", with images on ranges [0,1) and
     * [2,3).
     */
    fun getPostFeatureTag(title: String?, is_top: Boolean?, is_best: Boolean?, is_hot: Boolean?,
                          is_new: Boolean?): SpannableStringBuilder {
        var title = title
        val context = FoundationContextHolder.getContext()
        val idList = ArrayList<Int>()
        if (is_top == true) {
            idList.add(R.drawable.tag_top)
        } else {
            if (is_best == true) {
                idList.add(R.drawable.tag_highquality)
            }
            if (is_hot == true) {
                idList.add(R.drawable.tag_hot)
            }
            if (is_new == true) {
                idList.add(R.drawable.tag_new)
            }
        }
        if (title == null) {
            title = ""
        }
        // Each tag gets a two-character slot in front of the title. Only the first space of each
        // slot carries the image; the second one spaces it from the next item.
        for (i in idList.indices) {
            title = "  $title"
        }
        val spanStr = SpannableStringBuilder(title)
        for (i in idList.indices) {
            val id = idList[i]
            val span = CenterAlignImageResSpan(context, id)
            val start = i * 2 + 0
            val end = start + 1
            spanStr.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        return spanStr
    }

    /**
     * Each tag entry is either an Int drawable id or a Bitmap. Any other entry still adds two
     * spaces of padding but gets no image.
     */
    fun getFeatureTag(spanStr: String?, frontTagsId: List<Any> = ArrayList(),
                      behindTagsId: List<Any> = ArrayList()): SpannableStringBuilder {
        val tagTypeFront = TAG_TYPE_FRONT
        val tagTypeBehind = TAG_TYPE_BEHIND
        // Adds two spaces per tag. Front padding is inserted at index 0; end padding is appended.
        val buildFullTitleStr = { stringBuilder: StringBuilder, tagType: Int, tagsId: List<Any> ->
            for (i in tagsId.indices) {
                when (tagType) {
                    tagTypeFront -> stringBuilder.insert(0, TWO_SPACE)
                    tagTypeBehind -> stringBuilder.append(TWO_SPACE)
                }
            }
            stringBuilder
        }

        // Front tag i sits at [2i, 2i+1), so the first front tag is leftmost. End tag i takes the
        // second space of the i-th pair counted back from the end. For "ab" with one end tag, the
        // text "ab  " has length 4 and the image goes on [3,4).
        val addTagSpan = { stringBuilder: SpannableStringBuilder, tagType: Int, tagsId: List<Any> ->
            val position = arrayListOf<Pair<Int, Int>>()
            tagsId.forEachIndexed { index, _ ->
                when (tagType) {
                    tagTypeFront -> {
                        val start = index * 2
                        val end = start + 1
                        position.add(Pair(start, end))
                    }

                    tagTypeBehind -> {
                        val start = stringBuilder.length - (index + 1) * 2
                        val end = start + 1
                        // The +1 moves the image onto the second space of its pair, so one space
                        // separates it from the title.
                        position.add(Pair(start + 1, end + 1))
                    }
                }
            }
            tagsId.forEachIndexed { index, any ->
                val tag: ImageSpan? = when (any) {
                    is Int -> CenterAlignImageResSpan(FoundationContextHolder.getContext(), any)
                    is Bitmap -> CenterAlignImageBitmapSpan(FoundationContextHolder.getContext(), any)
                    else -> null
                }
                tag?.let {
                    stringBuilder.setSpan(it,
                            position[index].first,
                            position[index].second, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                }
            }
            stringBuilder
        }

        // With no tags, the text is copied unchanged and gets no padding.
        if (frontTagsId.isEmpty() && behindTagsId.isEmpty()) {
            return SpannableStringBuilder(spanStr)
        } else {
            // All padding must be in place before any span is set, because the span positions come
            // from the final length and from fixed front offsets.
            val tempTitle = StringBuilder(spanStr)
            // title 前部
            buildFullTitleStr(tempTitle, tagTypeFront, frontTagsId)
            // title 后部
            buildFullTitleStr(tempTitle, tagTypeBehind, behindTagsId)

            val title = tempTitle.toString()
            val spanTitle = SpannableStringBuilder(title)

            // title添加前置span
            addTagSpan(spanTitle, tagTypeFront, frontTagsId)
            // title添加后置span
            addTagSpan(spanTitle, tagTypeBehind, behindTagsId)

            return spanTitle
        }
    }

    /**
     * The lock icon comes before the top icon when both flags are set.
     */
    fun getStatusTag(title: String?, isTop: Boolean, isLocked: Boolean): SpannableStringBuilder {
        val list = ArrayList<Int>()
        if (isLocked) {
            list.add(R.drawable.icon_lock_article)
        }
        if (isTop) {
            list.add(R.drawable.icon_up_list)
        }
        return getFeatureTag(title ?: "", list)
    }

    /**
     * Paid comes before audio. A null title becomes empty, so the result contains only the tags.
     */
    fun getFriendCircleFeedsTitle(title: String?, isPaid: Boolean, isAudio: Boolean): SpannableStringBuilder {
        var title = title
        val list = ArrayList<Int>()
        if (isPaid) {
            list.add(R.drawable.icon_feed_paid_note)
        }
        if (isAudio) {
            list.add(R.drawable.icon_feed_audio)
        }
        if (title == null) {
            title = ""
        }
        return getFeatureTag(title, list)
    }

    fun getNoteTitle(flowNote: FlowNoteV2): SpannableStringBuilder {
        val list = ArrayList<Int>()
        if (flowNote.isTop) {
            list.add(R.drawable.icon_up_list)
        }
        if (flowNote.isPaid) {
            list.add(R.drawable.icon_feed_paid_note)
        }

        return getFeatureTag(flowNote.title ?: "", list)
    }

    /**
     * hotTag values 1 to 4 pick specific badges; any other non-null value gets the generic hot
     * badge. The badge is followed by the lock, top and paid icons.
     */
    fun getNoteTitle(flowNote: FlowNoteV2, hotTag: Int?): SpannableStringBuilder {
        val list = ArrayList<Int>()

        if (hotTag != null) {
            when (hotTag) {
                1 -> list.add(R.drawable.ic_flow_24hot)
                2 -> list.add(R.drawable.ic_flow_weekhot)
                3 -> list.add(R.drawable.ic_flow_editorpick)
                4 -> list.add(R.drawable.ic_flow_masterpick)
                else -> list.add(R.drawable.ic_flow_hot)
            }
        }

        if (flowNote.locked) {
            list.add(R.drawable.icon_lock_article)
        }
        if (flowNote.isTop) {
            list.add(R.drawable.icon_up_list)
        }
        if (flowNote.isPaid) {
            list.add(R.drawable.icon_feed_paid_note)
        }

        return getFeatureTag(flowNote.title ?: "", list)

    }

    /**
     * Shows the nick name and hides the reward count by default.
     */
    fun <T : FlowNoteV2> getInteractionData(flowNote: T): SpannableStringBuilder {
        return getInteractionData(flowNote, true, false)
    }

    fun <T : FlowNoteV2> getInteractionData(flowNote: T, isShowNickName: Boolean, isShowReward: Boolean):
            SpannableStringBuilder {
        // Passing null as the nick name or the reward count leaves that part out of the line.
        val nickName = if (isShowNickName) flowNote.nickName else null
        val rewardCount = if (isShowReward) flowNote.total_rewards_count else null
        return getInteractionData(flowNote.getTotal_fp_amount(), nickName, flowNote.views_count, flowNote.comments_count, flowNote.likes_count,
                rewardCount)
    }

    fun getInteractionData(
            diamond: Long,
            nickName: String?,
            viewCount: Int,
            commentCount: Int,
            likeCount: Int,
            rewardCount: Int?): SpannableStringBuilder {

        // diamond is divided by 1000 to get the displayed jewel amount. For example, 2500 gives
        // 2.5, shown as "  2.5  ". The two leading spaces hold the icon and keep it apart from the
        // number.
        val jewel = diamond.toFloat() / 1000
        var jewelStr: String = ""
        if (jewel > 0) {
            jewelStr = "$TWO_SPACE$jewel$TWO_SPACE"
        }
        var userNameString: String = ""
        var finalNickName: String? = nickName
        if (!TextUtils.isEmpty(finalNickName)) {
            val nickNameLength = finalNickName!!.length
            // The nick name is cut to six characters plus an ellipsis only when a jewel amount is
            // also shown. For example, "abcdefgh" becomes "abcdef…  ".
            if (nickNameLength > 6 && jewel > 0) {
                val sub = finalNickName!!.substring(0, 6)
                finalNickName = sub + "…$TWO_SPACE"
            } else {
                finalNickName = finalNickName + TWO_SPACE
            }
            userNameString = finalNickName

        }
        val view = NumberFormatUtil.formatCount(viewCount.toLong()) + " 阅读" + TWO_SPACE
        val comment = NumberFormatUtil.formatCount(commentCount.toLong()) + " 评论" + TWO_SPACE
        // The like part gets trailing spacing only when a reward part follows it, so the line
        // never ends in spaces.
        val like = NumberFormatUtil.formatCount(likeCount.toLong()) + " 赞" + if (isNeedShowRewardCount(rewardCount)) TWO_SPACE else EMPTY

        var reward = EMPTY

        if (isNeedShowRewardCount(rewardCount)) {
            reward = NumberFormatUtil.formatCount(rewardCount!!.toLong()) + " 赞赏"
        }
        val context = FoundationContextHolder.getContext()
        // The order is jewel, nick name, views, comments, likes, then reward. The jewel spans
        // below rely on jewelStr being at offset 0.
        val builder = SpannableStringBuilder("$jewelStr$userNameString$view$comment$like$reward")

        if (jewel > 0) {
            val spanIcon = CenterAlignImageResSpan(context, R.drawable.icon_jewel)
            // The icon replaces the first padding space of jewelStr.
            builder.setSpan(spanIcon, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    UrlRouter.openUrl(widget.context, ApiUrls.articlePageOne)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.color = context.resources.getColor(R.color.red_ea6f5a)
                }
            }
            // The click span covers the whole jewel part, including its padding. Its draw state
            // removes the underline and uses the red colour resource.
            builder.setSpan(clickableSpan, 0, jewelStr.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        return builder
    }

    /**
     * Null, zero and negative counts are all hidden.
     */
    private fun isNeedShowRewardCount(rewardCount: Int?): Boolean {
        return rewardCount != null && rewardCount > 0
    }
}
