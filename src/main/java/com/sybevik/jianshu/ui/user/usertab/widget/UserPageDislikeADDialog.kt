/*
 * Bottom-anchored dislike dialog for an ad. It fills its options list with the given filter words
 * through an adapter, and any row tap runs the click callback and then closes the dialog.
 */
package com.sybevik.jianshu.ui.user.usertab.widget

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ListView
import com.sybevik.jianshu.R
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView
import com.obrovan.haruki.R as HarukiR

class UserPageDislikeADDialog(activity: Activity, var mOptions: List<FilterWord>?) : TTDislikeDialogAbstract(activity, R.style.MySimpleDialog) {
    /**
     * Called on each row tap, before the dialog closes. The default does nothing, so a caller that
     * needs the tap must assign it first.
     */
    var mOnOptionClickListener: () -> Unit = {}
    var activity: Activity = activity

    override fun getTTDislikeListViewIds(): IntArray {
        return intArrayOf(R.id.ttlistview_options)
    }

    override fun getLayoutParams(): ViewGroup.LayoutParams? {
        return ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun getLayoutId(): Int {
        return HarukiR.layout.dialog_user_page_ad
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pins the dialog to the bottom of the screen.
        window?.setGravity(Gravity.BOTTOM)

        val listView: ListView = findViewById<TTDislikeListView>(HarukiR.id.ttlistview_options)
        // The adapter gets mOptions as it stands when onCreate runs. A null list is passed through
        // unchanged.
        listView.adapter = UserPageADDislikeOptionAdapter(activity, mOptions)
        listView.setOnItemClickListener { parent, view, position, id ->
            mOnOptionClickListener.invoke()
            dismiss()
        }
    }
}
