/*
 * Pushes article and flow-type data into the FlowCoverPreviewView found by id flow_preview in the
 * host activity. initOperator fills in the title and author name from an ArticleDetailModel.
 * setBaseData routes a FlowTypeInofModel by its flow_type either to the single-image description
 * and image, or to the three image entries. Each update looks the view up again and does nothing
 * when the activity or the view is null.
 */
package com.obrovan.wireless.editor.flowcover.operator

import android.content.Intent
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.core.http.models.FlowTypeInofModel
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.sybevik.jianshu.jseditor.R
import com.obrovan.wireless.editor.flowcover.widget.FlowCoverPreviewView

class FlowCoverPreviewOperator(activity: BaseJianShuActivity?) : BaseOperator<FlowTypeInofModel>(activity) {
    var activity: BaseJianShuActivity? = activity

    override fun initOperator(any: Any?) {
        (any as? ArticleDetailModel)?.let {
            updatePreviewTitle(it.title)
            // A missing user or nickname falls back to the fixed placeholder text.
            updatePreviewSingleImgAuthorName(it.user?.nickname ?: "作者")
        }
    }

    fun updatePreviewSingleImgAuthorName(authorName: String) {
        this.activity?.findViewById<FlowCoverPreviewView>(R.id.flow_preview)?.updateSingleAuthorName(authorName)
    }

    fun updatePreviewTitle(title: String) {
        this.activity?.findViewById<FlowCoverPreviewView>(R.id.flow_preview)?.updateTitle(title)
    }

    fun updateSingleImg(img: String) {
        this.activity?.findViewById<FlowCoverPreviewView>(R.id.flow_preview)?.updateSingleImage(img)
    }

    fun updateSingleImgDesc(editStr: String) {
        this.activity?.findViewById<FlowCoverPreviewView>(R.id.flow_preview)?.updateSingleDesc(editStr)
    }

    /**
     * The first value is a code paired with an image string; setBaseData sends 2001, 2002 and 2003
     * with images 0, 1 and 2, in that order.
     */
    fun updateThreeImgRes(resParams: Pair<Int, String>) {
        this.activity?.findViewById<FlowCoverPreviewView>(R.id.flow_preview)?.updateThreeImageRes(resParams)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun clear() {}

    override fun setBaseData(data: FlowTypeInofModel?) {
        data?.run {
            // Only 14 and 16 change the preview; any other value leaves it untouched.
            when (flow_type) {
                14 -> {
                    // 更新描述
                    updateSingleImgDesc(abbr ?: "")
                    // 更新图片
                    updateSingleImg(cover_image_urls?.firstOrNull() ?: "")
                }

                16 -> {
                    cover_image_urls?.let {
                        // The three entries are filled only when exactly three URLs are present; a
                        // list of two or four updates nothing.
                        it.takeIf { it.isNotEmpty() && it.size == 3 }?.run {
                            updateThreeImgRes(Pair(2001, get(0)))
                            updateThreeImgRes(Pair(2002, this[1]))
                            updateThreeImgRes(Pair(2003, this[2]))
                        }
                    }
                }
                else -> {}
            }
        }
    }


}
