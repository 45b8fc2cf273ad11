/*
 * Binds one recommended group to a list row: name, member and post counts, avatar, up to two hot
 * posts, and a join button. renderView fills the views and stores both the item and a callback.
 * When a logged-in user taps the join button, the button is swapped for a spinner and the
 * requested subscription state goes to that callback. joinGroupSuccessful later brings the button
 * back with the matching label. Tapping anywhere else on the row opens the group's page.
 */
package com.obrovan.wireless.group.recommend.viewholder

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView
import com.sybevik.jianshu.core.http.models.group.GroupRecommendModel
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.group.R
import com.obrovan.jshulib.utils.TextFormatUtils
import com.obrovan.wireless.group.main.activity.GroupMainPageActivity
import fr.castorflex.android.circularprogressbar.CircularProgressBar
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.callback.SingleCallback
import jianshu.foundation.util.ImageUrlUtil

class GroupRecommendItemViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

    private var groupIcon: RoundedImageView? = null
    private var groupTitle: TextView? = null
    private var groupMembers: TextView? = null
    private var tv_latest_post1: TextView? = null
    private var tv_latest_post2: TextView? = null
    private var tv_group_join: TextView? = null
    private var pb_join_group: CircularProgressBar? = null
    /**
     * Replaced on each renderView with a non-null item and read only when the join button is
     * tapped, so a rebound row reports to its latest callback.
     */
    private var mJoinedGroupCallback: SingleCallback<Boolean>? = null
    /**
     * 45dp converted to pixels once per holder; used for both the width and the height of the
     * avatar URL request.
     */
    private val dp45 = DeviceUiUtils.dpToPx(45f)
    private var mRecommendGroupItemData: GroupRecommendModel? = null

    init {
        groupIcon = itemView.findViewById<RoundedImageView>(R.id.group_recommend_item_avatar)
        groupTitle = itemView.findViewById<TextView>(R.id.tv_group_recommend_item_name)
        groupMembers = itemView.findViewById<TextView>(R.id.tv_group_desc)
        tv_latest_post1 = itemView.findViewById<TextView>(R.id.tv_latest_post1)
        tv_latest_post2 = itemView.findViewById<TextView>(R.id.tv_latest_post2)
        tv_group_join = itemView.findViewById<TextView>(R.id.tv_group_join)
        pb_join_group = itemView.findViewById<CircularProgressBar>(R.id.pb_join_group)
    }

    /**
     * Changes only the label text and its color. Callers handle the button and spinner visibility.
     */
    private fun setGroupJoinTextView(isSubscribed: Boolean) {
        tv_group_join?.text = if (isSubscribed) "已加入" else "+ 加入"
        tv_group_join?.setTextColor(Color.parseColor(if (isSubscribed) "#999999" else "#49BE38"))
    }

    /**
     * Ends the waiting state that a join tap starts: hides the spinner, shows the button again and
     * sets its label from isSubscribed.
     */
    fun joinGroupSuccessful(isSubscribed: Boolean) {
        tv_group_join?.visibility = View.VISIBLE
        pb_join_group?.visibility = View.GONE
        setGroupJoinTextView(isSubscribed)
    }

    /**
     * A null itemData leaves every view and the stored item and callback as the previous binding
     * left them.
     */
    fun renderView(itemData: GroupRecommendModel?, joinedGroupCallback: SingleCallback<Boolean>) {
        itemData?.apply {
            mRecommendGroupItemData = itemData
            mJoinedGroupCallback = joinedGroupCallback
            groupTitle?.text = name
            groupMembers?.text = String.format(itemView.context.getString(R.string.group_members_and_post_count, members_count, posts_count))
            groupIcon?.setOval(false)
            groupIcon?.setCornerRadius(R.dimen.dp_4)
            // A row rebound while an earlier join was waiting shows its own button again; the
            // adapter no longer reports that earlier reply to this row.
            tv_group_join?.visibility = View.VISIBLE
            pb_join_group?.visibility = View.GONE
            setGroupJoinTextView(itemData.isSubscribed)
            ImageLoader.loadRoundedImageSimple(itemView.context, groupIcon, ImageUrlUtil.widthLimitedUrl(image, dp45, dp45))
            // Shows at most two hot posts, each by its title or, when the title is empty, by its
            // content. For example, three posts show the first two, and an empty list hides both
            // lines.
            if (hotest_posts.size == 1) {
                tv_latest_post1?.text = TextFormatUtils.formatText(if (TextUtils.isEmpty(hotest_posts[0].title)) hotest_posts[0].content else hotest_posts[0].title)
                tv_latest_post1?.visibility = View.VISIBLE
                tv_latest_post2?.visibility = View.GONE
            } else if (hotest_posts.size >= 2) {
                tv_latest_post1?.text = TextFormatUtils.formatText(if (TextUtils.isEmpty(hotest_posts[0].title)) hotest_posts[0].content else hotest_posts[0].title)
                tv_latest_post2?.text = TextFormatUtils.formatText(if (TextUtils.isEmpty(hotest_posts[1].title)) hotest_posts[1].content else hotest_posts[1].title)
                tv_latest_post1?.visibility = View.VISIBLE
                tv_latest_post2?.visibility = View.VISIBLE
            } else {
                tv_latest_post1?.visibility = View.GONE
                tv_latest_post2?.visibility = View.GONE
            }
            itemView.setOnClickListener {
                GroupMainPageActivity.launch(itemView.context, slug, "小岛广场推荐")
            }

            tv_group_join?.setOnClickListener {
                // Not logged in: open the login screen instead of joining
                if (!LoginChecker.isLoggedIn()) {
                    BusinessBus.post(itemView.context, "login/callCommonLoginActivity")
                    return@setOnClickListener
                }
                // Hiding the button here also blocks repeat taps until joinGroupSuccessful or a
                // new renderView shows it again.
                tv_group_join?.visibility = View.GONE
                pb_join_group?.visibility = View.VISIBLE
                // Sends the opposite of the model's isSubscribed as read at tap time, so a row
                // with false asks for true. The spinner stays visible until joinGroupSuccessful
                // runs.
                mJoinedGroupCallback?.onCallback(!isSubscribed)
            }
        }
    }

    /**
     * Adds nothing beyond the base holder's theme switch.
     */
    override fun switchTheme(typedValue: TypedValue) {
        super.switchTheme(typedValue)
    }
}
