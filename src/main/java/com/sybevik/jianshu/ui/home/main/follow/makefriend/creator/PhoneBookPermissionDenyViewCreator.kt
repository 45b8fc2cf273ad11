/*
 * Supplies the view shown when phone book access is missing. Tapping cover_request_permisson asks
 * for read permission through PhoneBookUtil and passes the Boolean result on to listener.
 * switchTheme changes nothing.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.creator

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sybevik.jianshu.common.multistate.BaseStateProvider
import com.sybevik.jianshu.common.util.PhoneBookUtil
import com.obrovan.haruki.R

class PhoneBookPermissionDenyViewCreator(var mContext: Context, var listener: ((Boolean) -> Unit)) : BaseStateProvider() {

    override fun create(parent: ViewGroup?): View {
        // Inflated with no parent, so the root's layout_ attributes from the XML get no parent
        // params here.
        val view = LayoutInflater.from(mContext).inflate(R.layout.view_phonebook_acesss_warnning, null, false)
        view.findViewById<View>(R.id.cover_request_permisson).setOnClickListener {
            // The safe cast hands over null rather than throwing when mContext is not an Activity.
            PhoneBookUtil.requestReadPhoneBookPermission(mContext as? Activity) {
                listener.invoke(it)
            }
        }
        return view
    }

    override fun switchTheme(customView: View?) {

    }
}
