/*
 * Builds a StateProvider that inflates the given layout against the parent without attaching it.
 * It then hands the view and parent to a callback for setup.
 */
package com.obrovan.jshulib.flow.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.multistate.StateProvider

object HomeAdapterEndCreator {
    fun createEndCreator(
        context: Context,
        resId: Int,
        listener: (View, ViewGroup?) -> Unit
    ) = object : StateProvider {
        override fun create(parent: ViewGroup?): View {
            return LayoutInflater.from(context)
                .inflate(resId, parent, false)
                .apply { listener(this, parent) }
        }

        // Switching the theme does nothing to the view.
        override fun switchTheme(customView: View?) {}
    }
}
