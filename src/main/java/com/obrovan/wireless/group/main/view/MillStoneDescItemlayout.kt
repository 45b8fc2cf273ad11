/*
 * Shows a group's description panel from a GroupInfoResp: its creation date, category, this week's
 * and last week's activity bars, and its active-member counts. Two labels open a dialog that
 * explains the activity score. setData finds its views by id, so the children with these ids must
 * already be inside this layout when it is called.
 */
package com.obrovan.wireless.group.main.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.obrovan.group.R
import com.obrovan.wireless.group.main.widget.GroupAttentionDialog

import java.text.SimpleDateFormat

class MillStoneDescItemlayout @JvmOverloads constructor(
    var mContext: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
    ) : LinearLayout(mContext, attrs, defStyleAttr) {

    companion object {
        /**
         * Date pattern used only by dateFormat to render the creation date.
         */
        const val CONST_DATE_FORMATE = "yyyy年MM月dd日"
        const val CONST_ACTIVE_DEGREE_INTRO_TITLE = "活跃度说明"
        const val CONST_ACTIVE_DEGREE_INTRO_CONTENT = "小岛活跃度是衡量小岛有效活跃程度的综合指标，包括但不限于：成员活跃人数占比、成员访问时间和频率、有效的发帖回帖和喜欢帖子、组长和管理员的组内事物处理活跃程度。 \n\n与此同时，对于内容优质的帖子，或者可以引发有价值讨论的帖子，其拥有的活跃程度权重会更高，而过多的水贴则会降低小岛活跃度。" +
                " \n\n当周活跃度：初始值为上周活跃度，并参考当周活跃度进行加减。"
    }

    /**
     * Built lazily on the first setData call, using the device's default locale.
     */
    private val dateFormat: SimpleDateFormat by lazy{
        SimpleDateFormat(CONST_DATE_FORMATE)
    }

    fun setData(mGroupInfo: GroupInfoResp?){
        // If the response is null, nothing happens and the views keep their previous content.
        mGroupInfo?.let {
            // created_at is in seconds
            findViewById<TextView>(R.id.desc_create_at).text = dateFormat.format((it.created_at ?: 0L) * 1000)
            findViewById<TextView>(R.id.desc_category).text = it.category?.name ?: ""
            // A null activity value shows as progress 0.
            findViewById<GroupActivityProgressView>(R.id.desc_current_weekly_activity).setProgress(it.current_week_activity ?: 0)
            findViewById<GroupActivityProgressView>(R.id.desc_last_week_activity).setProgress(it.last_week_activity ?: 0)
            // Both labels get the same listener. Calling setData again replaces the listeners
            // instead of adding more.
            mutableListOf<TextView>(findViewById<TextView>(R.id.weekly_active_intro), findViewById<TextView>(R.id.last_week_active_info)).forEach {
                it.setOnClickListener {
                    // The context must be a BaseJianShuActivity, or this cast throws when a label
                    // is clicked.
                    val description = GroupAttentionDialog(mContext as BaseJianShuActivity)
                    description.setDialogTitle(CONST_ACTIVE_DEGREE_INTRO_TITLE)
                    description.setDialogContent(CONST_ACTIVE_DEGREE_INTRO_CONTENT)
                    description.setDialogPositiveBtnText("我知道了")
                    description.show()
                }
            }
            findViewById<TextView>(R.id.desc_activity_count).text = "本周${it.current_week_active_members_count}人/历史最高${it.highest_week_active_members_count}人"

        }
    }
}
