/*
 * Stateless condition function that always returns true, whatever the state.
 */
package com.obrovan.jshulib.widget.comment

internal object TagExtraShowCondition : () -> Boolean {
    override fun invoke(): Boolean = true
}
