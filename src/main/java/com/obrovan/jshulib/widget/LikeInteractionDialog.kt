/*
 * Dialog fragment that shows a LikeEnergyInteractionView at the bottom of the screen on a
 * transparent background and passes it a view type and a progress value.
 */
package com.obrovan.jshulib.widget

import androidx.fragment.app.FragmentActivity
import android.view.Gravity
import android.view.View

import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.obrovan.jshulib.R

class LikeInteractionDialog : BaseDialogFragment() {

    var mInteractionView: LikeEnergyInteractionView? = null

    override fun getLayoutId(): Int = R.layout.dialog_like_interaction

    override fun initViews(rootView: View?) {
        rootView?.let {
            // Stays null if the root view is null or the layout has no view with this id.
            mInteractionView = it.findViewById(R.id.interaction_view) as LikeEnergyInteractionView?
        }
    }

    override fun onActivityCreated() {
        setGravity(Gravity.BOTTOM)
        setBackgroundTransparent()
        setAnim(R.style.PopupAnimationFadeIn)
        setWidth(1f)
    }

    /**
     * If mInteractionView is still null after show(activity), the ?.apply block is skipped and
     * viewType and progress are never passed on.
     */
    fun showDialog(activity: FragmentActivity, viewType: Int, progress: Int) {
        show(activity)
        (mInteractionView)?.apply {
            a(viewType)
            b(progress)
        }
    }
}
