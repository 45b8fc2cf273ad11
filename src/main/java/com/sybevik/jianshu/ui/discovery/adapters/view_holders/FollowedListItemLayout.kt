/*
 * Sizes one tile in a horizontal row of followed sources and fills it from a PushingEntity. The
 * fields computed at construction feed onFinishInflate, which sets the tile width to a share of
 * the screen and makes the icon a slightly smaller square. Sizing runs only there, so it applies
 * only when the tile is inflated from layout XML. bindData picks a branch by the kind found in
 * source_identity. Each branch loads the icon, sets a border width and attaches a click handler
 * that opens the source and reports the click. bindData then colours the border by has_update and
 * sets the title.
 */
package com.sybevik.jianshu.ui.discovery.adapters.view_holders

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView
import com.sybevik.jianshu.core.http.models.PushingListEntity
import com.sybevik.jianshu.ui.subscribe.main.UserPushingDetailActivity
import com.obrovan.haruki.R
import com.obrovan.jshulib.manager.NotebookOpener
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.ScreenUtils

class FollowedListItemLayout(val mContext: Context, var attributes: AttributeSet?, defStyleAttr: Int) : LinearLayout(mContext, attributes, defStyleAttr) {
    /**
     * Padding is subtracted before dividing: with a 1080 px screen and 18 px padding, itemWidth is
     * (1080 - 18) / 5.5 = 193.09, truncated to 193.
     */
    private val paddingWidth: Int = DeviceUiUtils.dpToPx(6f)
    private val screenWidth: Int = ScreenUtils.getScreenWidth()
    // About 5.5 items fit across the screen
    private val itemWidth: Int = ((screenWidth - paddingWidth) / 5.5).toInt()
    /**
     * The icon side is 8 dp narrower than the tile; if the tile is 193 px and 8 dp is 24 px, the
     * icon is 169 px.
     */
    private val picWidth: Int = itemWidth - DeviceUiUtils.dpToPx(8f)
    /**
     * Border colour for sources that still have updates; all others get the theme-dependent colour
     * from getClickedColor.
     */
    private val mRedBorderColor = mContext.resources.getColor(com.welvodor.overseas.R.color.red_ea6f5a)

    companion object {
        // Source label handed to every destination opened from this tile.
        const val TAG_READ_NOTE_SUBSCRIBE = "关注"
    }

    /**
     * The secondary constructors default to no attributes and style 0, so every instance goes
     * through the primary constructor.
     */
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attributes: AttributeSet) : this(context, attributes, 0)

    /**
     * Fills the tile from one entity. A null entity refreshes only the background and leaves the
     * icon, border, listener and title from any earlier bind.
     */
    fun bindData(entityData: PushingListEntity.PushingEntity?) {
        // The colour is resolved on each call, not stored, so it follows the day or night theme
        // active at bind or click time.
        fun getClickedColor(): Int {
            return mContext.resources.getColor(
                if (ThemeManager.isDayTheme())
                    com.sybevik.jianshu.R.color.gray300
                else
                    com.sybevik.jianshu.R.color.gray500_dark
            )
        }

        val value = TypedValue()
        // findViewById checks this view's own id first, so this gives the tile itself when it
        // carries follow_list_ly, otherwise a descendant with that id.
        val layout = this.findViewById<FollowedListItemLayout>(R.id.follow_list_ly)
        // Resolving the themed attribute on every bind lets the background follow the current
        // theme; the same TypedValue is reused below for the title colour.
        layout.mContext.getTheme().resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, value, true)
        layout.setBackgroundResource(value.resourceId)

        if (entityData != null) {
            val user_icon_rl = this.findViewById<RoundedImageView>(R.id.user_icon)
            user_icon_rl?.let {
                // Branches are tried in order with contains, so an identity holding several
                // keywords takes the first match. An identity matching none gets no image or
                // listener but still gets the border colour below.
                when {
                    entityData.source_identity.contains("user") -> {
                        it.setBorderWidth(com.sybevik.jianshu.R.dimen.spacing_3dp)
                        ImageLoader.loadRoundedImageWithPlaceholderSize(mContext, it.findViewById<RoundedImageView>(R.id.user_icon), entityData.image, com.sybevik.jianshu.R.drawable.tx_image)

                        user_icon_rl.setOnClickListener {

                            // The id passed on is the part of source_identity before the first
                            // colon, for example "12:user" gives "12", or the whole string if
                            // there is no colon; the last argument is true when unread items
                            // exist.
                            UserPushingDetailActivity.start(mContext,
                                    entityData.source_identity.split(":").get(0),
                                    entityData.name,
                                    TAG_READ_NOTE_SUBSCRIBE,
                                    entityData.unread_count > 0
                            )
                            // Only this branch clears has_update and greys the border on click, so
                            // the tile shows the change at once; the entity object itself is
                            // modified.
                            entityData.has_update = false
                            user_icon_rl.setBorderColor(getClickedColor())

                            EventTracker.trackSubscriptionClick(mContext, "user", entityData.name)
                        }
                    }
                    entityData.source_identity.contains("notebook") -> {
                        it.setBorderWidth(com.sybevik.jianshu.R.dimen.dp_2_5)

                        ImageLoader.loadRoundedImageResource(mContext, it.findViewById<RoundedImageView>(R.id.user_icon), com.sybevik.jianshu.R.drawable.wj_image)

                        user_icon_rl.setOnClickListener {
                            // The cast requires the view's context to be an Activity; otherwise
                            // the click throws ClassCastException. Both the id prefix and the full
                            // source_identity are passed.
                            NotebookOpener.openNotebookWithParams(
                                    mContext as Activity,
                                    entityData.source_identity.split(":").get(0),
                                    entityData.source_identity,
                                    TAG_READ_NOTE_SUBSCRIBE,
                                    entityData.unread_count > 0
                            )

                            EventTracker.trackSubscriptionClick(mContext, "notebook", entityData.name)
                        }
                    }
                    entityData.source_identity.contains("collection") -> {
                        it.setBorderWidth(com.sybevik.jianshu.R.dimen.dp_2_5)

                        ImageLoader.loadRoundedImageWithPlaceholderSize(mContext, it.findViewById<RoundedImageView>(R.id.user_icon), entityData.image, com.sybevik.jianshu.R.drawable.zt_image)

                        user_icon_rl.setOnClickListener {
                            // The collection is opened through a route string on the bus; the last
                            // argument here is true when unread_count is zero or negative.
                            BusinessBus.post(
                                    mContext as Activity, "mainApps/callCollectionActivityExt",
                                    entityData.source_identity.split(":").get(0),
                                    TAG_READ_NOTE_SUBSCRIBE,
                                    entityData.unread_count.compareTo(0) <= 0
                            )

                            EventTracker.trackSubscriptionClick(mContext, "collection", entityData.name)
                        }
                    }
                }
                // Runs after whichever branch was taken: red while has_update is true, otherwise
                // the theme gray.
                user_icon_rl.setBorderColor(
                    if (!entityData.has_update) {
                        getClickedColor()
                    } else {
                        mRedBorderColor
                    }
                )
            }

            val title = this@FollowedListItemLayout.findViewById<TextView>(R.id.follow_title)
            // The title colour comes from the gray500 theme attribute, so it also tracks the
            // current theme.
            mContext.theme.resolveAttribute(com.sybevik.jianshu.R.attr.gray500, value, true)
            title.setTextColor(
                title.context.resources.getColor(
                    value.resourceId
                )
            )
            title.text = entityData.name
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // onFinishInflate runs after the children are inflated, so user_icon can be found here.
        fun applyItemSize() {
            this@FollowedListItemLayout.let {
                it.layoutParams.let {
                    // Reassigning layoutParams after changing the width makes the view request a
                    // new layout with it.
                    it.width = itemWidth
                    this@FollowedListItemLayout.layoutParams = it
                }
            }

            val userIcon = this@FollowedListItemLayout.findViewById<RoundedImageView>(R.id.user_icon)
            userIcon.layoutParams.let {
                // Both sides are set to picWidth, so the icon stays square.
                it.width = picWidth
                it.height = picWidth
                userIcon.layoutParams = it
            }
        }

        applyItemSize()
    }
}
