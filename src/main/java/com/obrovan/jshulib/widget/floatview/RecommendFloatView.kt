package com.obrovan.jshulib.widget.floatview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.obrovan.jshulib.urlroute.UrlRouter
import com.sybevik.jianshu.core.utils.ApiUrls

/**
 * 首页推荐页右下角的新人礼包浮窗：未登录时显示，列表上滑时收到屏幕边缘，下滑时移回
 */
class RecommendFloatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    private var isFloatShown = true

    init {
        initImgRes()
        setOnClickListener {
            UrlRouter.openUrl(context, ApiUrls.newbieGift)
            NewUserGiftABTesting.traceEvent("click_newcomer_package", "首页")
        }
    }

    fun initImgRes() {
        setImageResource(NewUserGiftABTesting.getNewUserGiftSmallImage())
    }

    fun switchVisibilityStatus(visible: Boolean) {
        visibility = if (visible) VISIBLE else GONE
        if (visible) {
            NewUserGiftABTesting.traceEvent("display_newcomer_package", "首页")
        }
    }

    /**
     * @param dy 列表纵向滚动距离，大于 0 为上滑
     */
    fun switchShownStatus(dy: Int) {
        if (dy > 0 && isFloatShown) {
            isFloatShown = false
            animate().translationX(width / 2f).alpha(0.5f).setDuration(ANIM_DURATION).start()
        } else if (dy < 0 && !isFloatShown) {
            isFloatShown = true
            animate().translationX(0f).alpha(1f).setDuration(ANIM_DURATION).start()
        }
    }

    companion object {
        private const val ANIM_DURATION = 200L
    }
}
