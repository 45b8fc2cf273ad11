package com.obrovan.wireless.post.fragment

import com.sybevik.jianshu.core.http.models.flow.TrackingData
import com.obrovan.wireless.tracker.TrackingReporter
import haruki.jianshu.com.jsshare.share.ShareDialog

/**
 * Reports a share of a post from the list, whichever channel was picked.
 */
class SharePostCallback(private val trackingData: TrackingData?) : ShareDialog.ShareCallback {
    override fun onShare(id: Int) {
        TrackingReporter.reportShare(trackingData)
    }
}
