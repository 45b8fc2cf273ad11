/*
 * Declares an adapter over SerialRespModel items that adds nothing to its
 * AutoFlipOverRecyclerViewAdapter base.
 */
package com.sybevik.jianshu.ui.serial.adapter

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.novel.SerialRespModel

class SerialListAdapter : AutoFlipOverRecyclerViewAdapter<SerialRespModel>()
