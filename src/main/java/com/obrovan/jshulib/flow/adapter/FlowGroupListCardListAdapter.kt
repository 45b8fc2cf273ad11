/*
 * Shows a horizontally sized list of cards, each presenting recommended groups three at a time,
 * with a control that pages through the rest and buttons that send join requests. The adapter
 * creates and sizes each card, and binding goes to the holder's bindData. bindData resets the
 * holder's page and computes groupTotalPage, then showGroupItems fills the three fixed slots for
 * the current page. Each change click calls changeGroupItems, which advances page cyclically and
 * refills the slots. joinGroup updates a button only if its tag still holds the group the request
 * was sent for, because a recycled holder may be showing other groups by then.
 */
package com.obrovan.jshulib.flow.adapter

import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.flow.FlowGroupListModel
import com.sybevik.jianshu.core.http.models.flow.TrackingData
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.jshulib.R
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.TrackingReporter

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.ScreenUtils

class FlowGroupListCardListAdapter(var traceEvent: FeedTraceEvent?) : BaseRecyclerViewAdapter<FlowGroupListModel>() {
    /**
     * The base class binds first; only GroupListCardViewHolder instances receive the model and
     * position.
     */
    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        if (holder is GroupListCardViewHolder) {
            holder.bindData(getItem(position), position)
        }
    }

    /**
     * Width is fixed once, when the holder is created, from itemCount at that moment. Holders
     * created earlier keep their width if the count later changes.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_flow_group_list_card, parent, false)
        // 动态修改宽度，根据屏幕宽度动态修改
        if (itemCount > 1) {
            val lp = view.layoutParams
            lp.width = ScreenUtils.getScreenWidth() - DeviceUiUtils.dpToPx(71f)

        } else {
            val lp = view.layoutParams
            lp.width = ScreenUtils.getScreenWidth() - DeviceUiUtils.dpToPx(22f)
        }

        // The holder copies traceEvent into its own property, so reassigning the adapter's
        // traceEvent afterwards does not reach holders already created.
        return GroupListCardViewHolder(view, traceEvent)
    }

    /**
     * Shows one card: a title, a background picture, three group slots (avatar, name, join button)
     * and a change control for paging.
     */
    class GroupListCardViewHolder(itemView: View, traceEvent: FeedTraceEvent?) : ThemeViewHolder(itemView) {
        private val tvTitle: TextView
        private val ivChangeGroups: ImageView
        private val tvChangeGroups: TextView
        private val ivBg: ImageView

        private val ivGroupAvatar1: ImageView
        private val ivGroupAvatar2: ImageView
        private val ivGroupAvatar3: ImageView

        private val tvGroupName1: TextView
        private val tvGroupName2: TextView
        private val tvGroupName3: TextView

        private val btnJoinGroup1: TextView
        private val btnJoinGroup2: TextView
        private val btnJoinGroup3: TextView

        private val layoutGroup1: RelativeLayout
        private val layoutGroup2: RelativeLayout
        private val layoutGroup3: RelativeLayout

        /**
         * Zero-based index of the page of three groups now shown. bindData resets it to 0 and
         * changeGroupItems advances it.
         */
        private var page: Int = 0
        /**
         * Created on the first change click and reused for every later click.
         */
        private var changeAnim: ObjectAnimator? = null

        /**
         * Parallel lists indexed by slot 0..2, so the same index addresses one group's layout,
         * avatar, name and button.
         */
        private val ivGroupAvatarList: List<ImageView>
        private val tvGroupNameList: List<TextView>
        private val btnJoinGroupList: List<TextView>
        private val layoutGroupList: List<RelativeLayout>

        /**
         * Number of three-group pages, that is the group count divided by 3 and rounded up. It is
         * set in bindData.
         */
        private var groupTotalPage: Int = 0

        private var defaultImageResId: Int

        var traceEvent: FeedTraceEvent? = traceEvent

        /**
         * Each setId is followed by build, whose result is cast to the widget type the layout is
         * expected to hold. Styling calls such as setGray700Text sit between the two.
         */
        init {
            mViewBuilder.setId(R.id.tv_group_list_category)
            tvTitle = mViewBuilder.build() as TextView

            mViewBuilder.setId(R.id.iv_change_groups)
            ivChangeGroups = mViewBuilder.build() as ImageView

            mViewBuilder.setId(R.id.tv_change_groups)
            mViewBuilder.setGray700Text()
            tvChangeGroups = mViewBuilder.build() as TextView

            mViewBuilder.setId(R.id.iv_recommend_group_bg)
            ivBg = mViewBuilder.build() as ImageView

            mViewBuilder.setId(R.id.iv_group_avatar1)
            ivGroupAvatar1 = mViewBuilder.build() as ImageView

            mViewBuilder.setId(R.id.iv_group_avatar2)
            ivGroupAvatar2 = mViewBuilder.build() as ImageView

            mViewBuilder.setId(R.id.iv_group_avatar3)
            ivGroupAvatar3 = mViewBuilder.build() as ImageView

            mViewBuilder.setId(R.id.tv_group_name1)
            tvGroupName1 = mViewBuilder.build() as TextView

            mViewBuilder.setId(R.id.tv_group_name2)
            tvGroupName2 = mViewBuilder.build() as TextView

            mViewBuilder.setId(R.id.tv_group_name3)
            tvGroupName3 = mViewBuilder.build() as TextView

            mViewBuilder.setId(R.id.btn_join_group1)
            btnJoinGroup1 = mViewBuilder.build() as TextView

            mViewBuilder.setId(R.id.btn_join_group2)
            btnJoinGroup2 = mViewBuilder.build() as TextView

            mViewBuilder.setId(R.id.btn_join_group3)
            btnJoinGroup3 = mViewBuilder.build() as TextView

            mViewBuilder.setId(R.id.rl_group_layout1)
            layoutGroup1 = mViewBuilder.build() as RelativeLayout

            mViewBuilder.setId(R.id.rl_group_layout2)
            layoutGroup2 = mViewBuilder.build() as RelativeLayout

            mViewBuilder.setId(R.id.rl_group_layout3)
            layoutGroup3 = mViewBuilder.build() as RelativeLayout

            ivGroupAvatarList = mutableListOf(ivGroupAvatar1, ivGroupAvatar2, ivGroupAvatar3)
            tvGroupNameList = mutableListOf(tvGroupName1, tvGroupName2, tvGroupName3)
            btnJoinGroupList = mutableListOf(btnJoinGroup1, btnJoinGroup2, btnJoinGroup3)
            layoutGroupList = mutableListOf(layoutGroup1, layoutGroup2, layoutGroup3)

            // The results of these two builds are discarded. They are made for the background
            // attributes set just before them.
            mViewBuilder.setId(R.id.rl_title_bar)
            mViewBuilder.setBackgroundAttr(R.attr.bg_title_bar_top_corner)
            mViewBuilder.build<View>()

            mViewBuilder.setId(R.id.item_root_layout)
            mViewBuilder.setBackgroundAttr(R.attr.bg_card_view_style)
            mViewBuilder.build<View>()

            // Resolves the theme's placeholder image for avatars. showGroupItems passes it to
            // ImageLoader.
            itemView.context.theme.resolveAttribute(R.attr.default_corner_image, mGlobalTypedValue, true)
            defaultImageResId = mGlobalTypedValue.resourceId
        }

        /**
         * Returns without effect when there is at most one page. Otherwise page wraps: with 7
         * groups (3 pages) it goes 0, 1, 2, 0.
         */
        fun changeGroupItems(groups: List<GroupInfoResp>) {
            if (groupTotalPage <= 1) {
                return
            }
            page += 1
            if (page == groupTotalPage) {
                page = 0
            }
            hideGroupItems()
            showGroupItems(groups)
            // A 300 ms full turn of the change icon, restarted on every successful page change.
            if (changeAnim == null) {
                val animator = ObjectAnimator.ofFloat(ivChangeGroups, "rotation", 0f, 360f)
                changeAnim = animator.setDuration(300)
            }
            changeAnim?.start()
            val props = EventTracker.newAnalysisParams("click_flow_island_change")
            props.type(39.toString())
            props.send()
        }

        private fun hideGroupItems() {
            layoutGroupList.forEach {
                it.visibility = View.INVISIBLE
            }
        }

        /**
         * A logged-out user is sent to the login route and no request is made. Otherwise the
         * button is disabled until the response, so repeated taps cannot send duplicate requests.
         * A null slug is sent as an empty string.
         */
        private fun joinGroup(btnJoin: TextView, groupInfo: GroupInfoResp) {
            if (!LoginChecker.isLoggedIn()) {
                BusinessBus.post(itemView.context, "login/callCommonLoginActivity")
            } else {
                btnJoin.isEnabled = false
                val groupApiService = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                groupApiService.requestJoinGroup(groupInfo.slug ?: "")
                        .compose(HttpClientManager.wrapResponse())
                        .subscribe(object : BaseResponseObserver<ResponseBean>() {
                            override fun onSuccess(bean: ResponseBean?) {
                                // group_role is rewritten before updateJoinState so that the
                                // button follows the new isGuest() result.
                                groupInfo.group_role = if (groupInfo.isGuest()) 3 else 0
                                // The tag check stops a recycled button that now shows another
                                // group from being changed. The follow data is reported whether or
                                // not the button still matches.
                                if (btnJoin.tag === groupInfo) {
                                    btnJoin.isEnabled = true
                                    updateJoinState(btnJoin, groupInfo)
                                }
                                // 加入圈子后上报跟踪数据
                                TrackingReporter.reportFollowData(TrackingData.createForGroup(
                                        "group_square:page", groupInfo.id ?: -1L))
                            }

                            override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                                super.onError(errorCode, errorMsg, errorList)
                                // On failure the button is enabled again only if it still shows
                                // the same group. The base observer handles the error itself.
                                if (btnJoin.tag === groupInfo) {
                                    btnJoin.isEnabled = true
                                }
                            }
                        })
            }
        }

        /**
         * The slots shown are those from start up to end. end is the list size on the last page
         * and start + 3 otherwise. With 7 groups on page 2, start is 6 and end is 7, so only slot
         * 0 is filled. Slots 1 and 2 stay invisible from hideGroupItems.
         */
        private fun showGroupItems(groupList: List<GroupInfoResp>) {
            val start = page * 3
            val end = if (page + 1 == groupTotalPage) groupList.size else start + 3

            groupList.forEachIndexed { index, groupInfo ->
                if (index in start until end) {
                    // start is a multiple of 3, so index % 3 maps the page's groups to slots 0, 1
                    // and 2.
                    val cycleIndex = index % 3
                    layoutGroupList[cycleIndex].visibility = View.VISIBLE
                    ImageLoader.loadImageWithSizes(ImageUrlUtil.tinyAvatarUrl(groupInfo.image), ivGroupAvatarList[cycleIndex], DeviceUiUtils.dpToPx(2f), defaultImageResId)
                    tvGroupNameList[cycleIndex].text = groupInfo.name ?: ""
                    updateJoinState(btnJoinGroupList[cycleIndex], groupInfo)
                    // The tag records which group this button now stands for. joinGroup's
                    // callbacks compare it by identity.
                    btnJoinGroupList[cycleIndex].tag = groupInfo
                    btnJoinGroupList[cycleIndex].setOnClickListener {
                        joinGroup(it as TextView, groupInfo)
                    }
                    layoutGroupList[cycleIndex].setOnClickListener {
                        // Opens the group detail by slug. When no trace source is known, the fixed
                        // fallback source string is sent.
                        BusinessBus.post(itemView.context, "group/startGroupDetail/", groupInfo.slug,
                                traceEvent?.source ?: "其他")
                    }
                }
            }
        }

        /**
         * The button stays tappable only while the user is a guest of the group, and its text and
         * colour follow the same state.
         */
        private fun updateJoinState(btnJoin: TextView, groupInfo: GroupInfoResp) {
            btnJoin.isEnabled = groupInfo.isGuest()
            btnJoin.text = if (groupInfo.isGuest()) "+ 加入" else "已加入"
            btnJoin.setTextColor(Color.parseColor(if (groupInfo.isGuest()) "#49BE38" else "#999999"))
        }

        /**
         * The background rotates by position % 3: 0 gives img_recommend_group3, 1 gives
         * img_recommend_group2, 2 gives img_recommend_group1.
         */
        fun bindData(groupListModel: FlowGroupListModel, position: Int) {
            val cycleIndex = position % 3
            ivBg.setImageResource(when (cycleIndex) {
                1 -> R.drawable.img_recommend_group2
                2 -> R.drawable.img_recommend_group1
                else -> R.drawable.img_recommend_group3
            })

            tvTitle.text = groupListModel.title ?: ""
            // A recycled holder may still show the previous card's page and change controls, so
            // both are reset before the new groups are shown.
            hideGroupItems()
            page = 0
            ivChangeGroups.visibility = View.GONE
            tvChangeGroups.visibility = View.GONE
            groupListModel.groups?.let { groupList ->
                groupTotalPage = if (groupList.size % 3 == 0) groupList.size / 3 else groupList.size / 3 + 1
                showGroupItems(groupList)
                // More than 3 groups means at least two pages. The click listeners capture this
                // groupList, so paging always works on the list bound here.
                if (groupList.size > 3) {
                    ivChangeGroups.visibility = View.VISIBLE
                    tvChangeGroups.visibility = View.VISIBLE
                    ivChangeGroups.setOnClickListener {
                        changeGroupItems(groupList)
                    }
                    tvChangeGroups.setOnClickListener {
                        changeGroupItems(groupList)
                    }
                } else {
                    ivChangeGroups.visibility = View.GONE
                    tvChangeGroups.visibility = View.GONE
                }
            }
        }
    }
}
