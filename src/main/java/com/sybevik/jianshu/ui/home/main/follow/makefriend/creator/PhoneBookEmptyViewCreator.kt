/*
 * Supplies the view a multi-state layout shows when the phone book has no contacts. It inflates
 * view_phonebook_empty_contacts, and switchTheme leaves the view unchanged.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.creator

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sybevik.jianshu.common.multistate.BaseStateProvider
import com.obrovan.haruki.R

class PhoneBookEmptyViewCreator(var mContext: Context, var listener: ((Boolean) -> Unit)) : BaseStateProvider() {

    override fun create(parent: ViewGroup?): View {
        // Not attached here; the multi-state container adds it.
        return LayoutInflater.from(mContext).inflate(R.layout.view_phonebook_empty_contacts, parent, false)
    }

    override fun switchTheme(customView: View?) {

    }
}
