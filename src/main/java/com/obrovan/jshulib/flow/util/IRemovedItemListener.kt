/*
 * Callback with no arguments, fired after an item is removed.
 */
package com.obrovan.jshulib.flow.util

interface IRemovedItemListener
{
    fun onItemRemoved()
}
