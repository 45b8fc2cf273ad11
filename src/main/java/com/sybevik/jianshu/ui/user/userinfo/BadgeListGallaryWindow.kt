/*
 * Shows badges as a full-screen dialog of sliding cards with the screen behind it dimmed. The
 * caller must call setBadges and setPosition before the dialog is shown, because onActivityCreated
 * reads both values to fill the CardSlideView and pick the first card. The close icon dismisses
 * the dialog.
 */
package com.sybevik.jianshu.ui.user.userinfo

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.sybevik.jianshu.common.view.cardslideview.CardSlideView
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.sybevik.jianshu.core.http.models.article.BadgeModel
import com.sybevik.jianshu.jsuser.R
import com.sybevik.jianshu.ui.user.userinfo.adapter.BadgeListGallaryAdatper

class BadgeListGallaryWindow: BaseDialogFragment() {

    /**
     * Index of the card to open on; it defaults to the first card.
     */
    private var mPosition: Int = 0

    private var mBadges: List<BadgeModel>? = null

    override fun getLayoutId(): Int = R.layout.activity_badge_list_gallary

    override fun onActivityCreated() {
        setGravity(Gravity.TOP)
        setAnim(R.style.PopupAnimationFadeInFast)
        setWidth(1f)
        setHeight(1f)
        // Dims the content behind the dialog to 0.8 of full darkness.
        dialog?.window?.apply {
            attributes.dimAmount = 0.8f
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        (view!!.findViewById<View>(R.id.cs_card_gallary) as CardSlideView<BadgeModel>).apply {
            // The cast on the line above is unchecked, and view!! throws if the fragment has no
            // view yet.
            setData(mBadges, BadgeListGallaryAdatper(activity as Context))
            // Passing false moves to the chosen card right away, with no scroll animation.
            setCurrentItem(mPosition, false)
        }
        view!!.findViewById<ImageView>(R.id.iv_close_window).setOnClickListener {
            dismiss()
        }
    }

    fun setBadges(badges: List<BadgeModel>?) {
        mBadges = badges
    }

    fun setPosition(currentBadgePosition: Int) {
        mPosition = currentBadgePosition
    }

    override fun initViews(rootView: View?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
