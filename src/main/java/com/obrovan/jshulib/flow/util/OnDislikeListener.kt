/*
 * Callback that reports a dislike by parent position and inner position.
 */
package com.obrovan.jshulib.flow.util

interface OnDislikeListener {
    fun onDislike(parentPosition: Int, position: Int)
}
