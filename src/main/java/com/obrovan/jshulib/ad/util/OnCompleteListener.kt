/*
 * Single callback signalling that some ad flow has completed.
 */
package com.obrovan.jshulib.ad.util

interface OnCompleteListener {
    fun onComplete()
}
