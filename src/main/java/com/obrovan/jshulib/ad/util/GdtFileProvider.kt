/*
 * Another FileProvider subclass with no added behaviour, distinct only by class.
 */
package com.obrovan.jshulib.ad.util

import androidx.core.content.FileProvider

class GdtFileProvider : FileProvider()
