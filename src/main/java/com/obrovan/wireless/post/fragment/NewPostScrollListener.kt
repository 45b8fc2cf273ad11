package com.obrovan.wireless.post.fragment

import androidx.recyclerview.widget.RecyclerView
import com.obrovan.wireless.topic.contract.StartNewPostView

/**
 * Hides the new-post button while the list scrolls down and shows it again on scrolling up.
 */
class NewPostScrollListener(private val startNewPostView: StartNewPostView) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0) {
            startNewPostView.hideStartNewPostBtn()
        } else if (dy < 0) {
            startNewPostView.showStartNewPostBtn()
        }
    }
}
