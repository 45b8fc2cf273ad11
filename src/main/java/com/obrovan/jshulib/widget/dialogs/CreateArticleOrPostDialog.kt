/*
 * A bottom-sheet dialog fragment offering four creation entries and a close icon. Each entry opens
 * its target, either through UrlRouter with an ApiUrls address or through a BusinessBus route. It
 * then logs the same click_pubulish_type event with its own type value and dismisses the dialog.
 * For three of the entries the icon and the text view share one handler. onActivityCreated applies
 * the bottom style and width.
 */
package com.obrovan.jshulib.widget.dialogs

import android.view.View
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.sybevik.jianshu.core.utils.ApiUrls
import com.obrovan.jshulib.R
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.bus.BusinessBus

class CreateArticleOrPostDialog : BaseDialogFragment() {

    companion object {
        const val FROM_TAG = "首页创建帖子"
        /**
         * Passed unchanged as the first route argument when opening the group detail page.
         */
        const val PUBLIC_GROUP_GROUP_SLUG = "6187f99def472f5e"

        fun newInstance(): CreateArticleOrPostDialog {
            return CreateArticleOrPostDialog()
        }
    }

    override fun getLayoutId() = R.layout.dialog_create_article_or_dialog

    override fun initViews(rootView: View?) {
        rootView?.let {
            // Unlike the other entries, this handler passes activity without a null check and does
            // not depend on the fragment being attached.
            rootView.findViewById<View>(R.id.tv_to_daily_diary)?.setOnClickListener {
                UrlRouter.openUrl(activity, ApiUrls.dayByDayJoin)
                EventTracker.trackListEvent("click_pubulish_type", EventTracker.toStringList("type"), EventTracker.toList("日更活动"))
                dismiss()
            }

            // The action runs only while the fragment has an activity; a click after detachment
            // does nothing and leaves the dialog open.
            arrayOf<View>(rootView.findViewById<View>(R.id.iv_template), rootView.findViewById<View>(R.id.tv_template)).forEach {
                it.setOnClickListener {
                    activity?.let {
                        UrlRouter.openUrl(it, ApiUrls.morningDiary)
                        EventTracker.trackListEvent("click_pubulish_type", EventTracker.toStringList("type"), EventTracker.toList("用模板创作"))
                        dismiss()
                    }
                }
            }


            arrayOf<View>(rootView.findViewById<View>(R.id.iv_create_article), rootView.findViewById<View>(R.id.tv_create_article)).forEach {
                it.setOnClickListener {
                    activity?.let {
                        // The editor is started by a route key string, so this class holds no
                        // compile-time reference to the editor.
                        BusinessBus.post(it, "editor/launch_for_new_article")
                        EventTracker.trackListEvent("click_pubulish_type", EventTracker.toStringList("type"), EventTracker.toList("写文章"))
                        dismiss()
                    }
                }
            }


            arrayOf<View>(rootView.findViewById<View>(R.id.iv_create_post), rootView.findViewById<View>(R.id.tv_create_post)).forEach {
                it.setOnClickListener {
                    activity?.let {
                        // The group slug and FROM_TAG are passed in that order as the route's
                        // arguments.
                        BusinessBus.post(it, "group/startGroupDetail/", PUBLIC_GROUP_GROUP_SLUG, FROM_TAG)
                        EventTracker.trackListEvent("click_pubulish_type", EventTracker.toStringList("type"), EventTracker.toList("发动态"))
                        dismiss()
                    }
                }
            }

            // Not null-safe here, so the layout must contain the close icon.
            rootView.findViewById<View>(R.id.iv_close_icon).setOnClickListener {
                dismiss()
            }
        }
    }

    override fun onActivityCreated() {
        // Applies the bottom-dialog style first and then sets the width to 1f.
        setBottomDialogStyle()
        setWidth(1f)
    }

    override fun onDestroyView() {
        // Only delegates to the superclass.
        super.onDestroyView()
    }

}
