/*
 * Integer type codes for interstitial placements, numbered from 1 to 4.
 */
package com.obrovan.jshulib.ad

const val IN_COLD_MAIN_TYPE = 1

const val IN_ARTICLE_MAIN_TYPE = 2

const val IN_TAB_MAIN_TYPE = 3

const val IN_REWARD_VIDEO_TYPE = 4
