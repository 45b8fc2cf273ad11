/*
 * Lets the user pick interest categories from a tag flow layout, as one step of a user-info flow
 * run by the host activity. The host supplies the hobby list, receives every change to the
 * selected positions, and handles step navigation and final submission through the three
 * interfaces it is cast to in onActivityCreated. The flags isNewUser and isOnlyFroCategoryChosen
 * choose the button styling and which path the enter and close buttons take: follow hobbies over
 * the network, show recommended users, or submit the logged-out user's info. Tapping a parent
 * hobby expands or collapses its sub-hobbies inside the shared list, and the selected positions
 * are remapped to match.
 */
package com.sybevik.jianshu.ui.user.userinfo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.rxjava.events.OnCategoriesUpdateEvent
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.flowlayout.FlowLayout
import com.sybevik.jianshu.common.view.flowlayout.TagAdapter
import com.sybevik.jianshu.common.view.flowlayout.TagFlowLayout
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.HobbyModel
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.user.userinfo.other.ICompleteUserInfo
import com.obrovan.haruki.R
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.event.EventBus
import jianshu.foundation.util.LogUtil
import org.jetbrains.anko.textColor

class CategoryPickFragment : BaseJianShuFragment(), View.OnClickListener {

    private var completeUserInfo: ICompleteUserInfo? = null
    private var notLoginStep: ICompleteUserInfo.NotLoginStep? = null
    private var loginNewUserStep: ICompleteUserInfo.LoginNewUserStep? = null

    private var tvPreStep: TextView? = null
    private var tvEnter: TextView? = null
    /**
     * Both flags are read in initView, so they must be set before the view is created for the
     * button styling to follow them.
     */
    var isNewUser: Boolean = false
    var isOnlyFroCategoryChosen: Boolean = false
    private var categoryFlowLayout: TagFlowLayout? = null
    /**
     * Holds indices into hobbies, not models, so they go stale whenever the list is expanded or
     * collapsed and must be remapped.
     */
    private var mSelectPosSet: Set<Int>? = null
    /**
     * Taken from the host in showCategories, and expanded or collapsed in place by parent-tag
     * taps.
     */
    private var hobbies: MutableList<HobbyModel>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_pick_category
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)

        tvPreStep = rootView?.findViewById(R.id.tv_pre_step)
        tvEnter = rootView?.findViewById(R.id.tv_enter)

        tvPreStep?.setOnClickListener(this)
        tvEnter?.setOnClickListener(this)
        categoryFlowLayout = rootView?.findViewById(R.id.category_flow_layout)

        val ivClose = rootView?.findViewById<View>(com.welvodor.overseas.R.id.iv_close)
        if (ivClose != null) {
            ivClose.setOnClickListener(this)
        }

        // New users get an outlined red "next step" button, and everyone else gets a solid red
        // "enter" button.
        if (isNewUser) {
            tvEnter?.text = getString(R.string.next_step)
            tvEnter?.textColor = resources.getColor(com.welvodor.overseas.R.color.red_ea6f5a)
            tvEnter?.setBackgroundResource(com.sybevik.jianshu.R.drawable.shape_frame_red_round_corner)
        } else {
            tvEnter?.text = getString(R.string.enter_after_pick_finish)
            tvEnter?.textColor = resources.getColor(com.sybevik.jianshu.R.color.white)
            tvEnter?.setBackgroundResource(com.sybevik.jianshu.R.drawable.shape_solid_red_corner_30)
        }
        // In category-only mode there is no previous-step button, and back falls through to the
        // base handling.
        tvPreStep?.visibility = if (isOnlyFroCategoryChosen) View.GONE else View.VISIBLE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // These casts to nullable types throw if a non-null host activity does not implement all
        // three interfaces.
        completeUserInfo = activity as ICompleteUserInfo?
        notLoginStep = activity as ICompleteUserInfo.NotLoginStep?
        loginNewUserStep = activity as ICompleteUserInfo.LoginNewUserStep?
        showCategories()
    }

    /**
     * The three paths return different values: category-only mode defers to the base class, new
     * users go back to the new-user info step and return false, and others go back to gender
     * picking and return true.
     */
    override fun onBackPressed(): Boolean {
        if (isOnlyFroCategoryChosen) {
            return super.onBackPressed()
        } else {
            if (isNewUser) {
                loginNewUserStep?.showNewUserInfoFragment()
                return false
            } else {
                notLoginStep?.showGenderPickFragment()
                return true
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The previous-step button behaves exactly like back, and its return value is ignored.
            R.id.tv_pre_step -> {
                onBackPressed()
            }
            R.id.tv_enter -> {
                if (isOnlyFroCategoryChosen) {
                    forwardToSelectHobbies(false)
                } else {
                    if (isNewUser) {
                        forwardToSelectHobbies(true)
                    } else {
                        // Logged-out users submit with true from the enter button and false from
                        // close. Both paths log the selection count.
                        completeUserInfo?.submitNotLoginUserInfo(true)
                        setCategoryEvent()
                    }
                }
            }
            com.welvodor.overseas.R.id.iv_close -> {
                // In category-only mode and for new users, close only finishes the activity and
                // submits nothing.
                if (isOnlyFroCategoryChosen || isNewUser) {
                    completeUserInfo?.finishActivity()
                } else {
                    completeUserInfo?.submitNotLoginUserInfo(false)
                    setCategoryEvent()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Maps the selected positions to hobby keys and skips any position whose hobby or key is null.
     * For example, hobbies [A, B, C] with selection {0, 2} give [A.key, C.key].
     */
    private fun forwardToSelectHobbies(needToRecommendUser: Boolean) {
        val keys = arrayListOf<String>()
        mSelectPosSet?.forEach {
            hobbies?.get(it)?.key?.let { it1 -> keys.add(it1) }
        }

        // The elvis operator binds tighter than >, so this reads (size ?: 0) > 0, and a null set
        // counts as empty. An empty selection shows a toast and sends no request.
        if (mSelectPosSet?.size ?: 0 > 0) {
            if (needToRecommendUser) {
                loginNewUserStep?.showRecommendUser(keys)
                selectHobbies(keys, false)
            } else {
                selectHobbies(keys, true)
            }
        } else {
            SafeToast.showShort(context, "还没有选择分类哦")
        }
    }

    /**
     * Follows the given keys and blocks the page with a progress dialog until the response
     * arrives. Only success broadcasts a network category update and closes the page when asked
     * to; an error just dismisses the dialog.
     */
    private fun selectHobbies(keys: List<String>, needClosePage: Boolean) {
        showLargeProgress()
        HttpClientManager.getApiService().followHobbies(keys).compose(HttpClientManager.wrapResponse()).subscribe(object : BaseResponseObserver<Any>() {
            override fun onSuccess(t: Any?) {
                dismissLargeProgress()
                EventBus.getInstance().post(OnCategoriesUpdateEvent(OnCategoriesUpdateEvent.CONST_UPDATE_TYPE_NET))
                EventTracker.trackEvent("order_category_success")
                if (!isNewUser) {
                    EventTracker.trackListEvent("user_follow_multiple_category", EventTracker.toStringList("count", "usertype"), EventTracker.toList(keys.size.toString(), if (LoginChecker.isLoggedIn()) "已登录" else "未登录"))
                }
                if (needClosePage) {
                    completeUserInfo?.finishActivity()
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                dismissLargeProgress()
            }
        })

        // Sent unconditionally right after subscribing, so it fires on every attempt, whether or
        // not the request later succeeds.
        EventTracker.newAnalysisParams("new_user_follow_category").send()
    }

    /**
     * Installs a new adapter on every call, which rebuilds all tags from the current list.
     */
    private fun setCategoryData(hobbies: MutableList<HobbyModel>?) {
        if (categoryFlowLayout != null) {
            categoryFlowLayout?.adapter = object : TagAdapter<HobbyModel>(hobbies) {
                override fun getView(parent: FlowLayout?, position: Int, hobbyModel: HobbyModel?): View {
                    return (LayoutInflater.from(activity).inflate(R.layout.special_tag_layout,
                            categoryFlowLayout, false) as TextView).apply {
                        text = hobbyModel?.name
                    }
                }
            }
        }
        // The selection is applied again after the adapter is replaced, so the rebuilt tags keep
        // their selected state.
        categoryFlowLayout?.adapter?.setSelectedList(mSelectPosSet)
    }

    private fun showCategories() {
        hobbies = completeUserInfo?.hobbies
        setCategoryData(hobbies)
        categoryFlowLayout?.setOnTagClickListener { view, position, parent ->
            LogUtil.logInfo("CategoryPickFragment", "position:$position")
            val hobbyModel = hobbies?.get(position)
            // Only parent hobbies change the list. Taps on other tags leave everything here
            // unchanged.
            if (hobbyModel?.isParentHobby() == true) {
                // Records the selected models before the list changes, so their new indices can be
                // found afterwards.
                val selectedModels = mSelectPosSet?.mapNotNull { hobbies?.getOrNull(it) }
                if (mSelectPosSet?.contains(position) == true) { //选中
                    // A parent hobby's sub_hobbies must be non-null, or the !! throws. Example:
                    // with [A, P, B] and selection {0, 1, 2}, inserting S1 and S2 after P gives
                    // [A, P, S1, S2, B], and B moves from index 2 to 4.
                    hobbies?.addAll(position + 1, hobbyModel.sub_hobbies!!)
                } else { //取消选择
                    // Any selected sub-hobby removed here is not found again below, so it drops
                    // out of the selection.
                    hobbies?.removeAll(hobbyModel.sub_hobbies!!)
                }
                if (selectedModels != null) {
                    val newPosSet = HashSet<Int>()
                    selectedModels.forEach { model ->
                        hobbies?.indexOfFirst { it === model }?.takeIf { it >= 0 }?.let { newPosSet.add(it) }
                    }
                    mSelectPosSet = newPosSet
                    completeUserInfo?.pickHobbyPosSet(newPosSet)
                }
                // Rebuilding here re-applies the remapped selection, for example {0, 1, 4} from
                // the expansion example.
                setCategoryData(hobbies)
            }
            true
        }

        // This is the only place updateEnterText is called, so the enter button's enabled state
        // first changes on the first selection change.
        categoryFlowLayout?.setOnSelectListener { selectPosSet ->
            mSelectPosSet = selectPosSet
            completeUserInfo?.pickHobbyPosSet(selectPosSet)
            updateEnterText()
        }
    }

    /**
     * The enter button is enabled and opaque only when at least one tag is selected. Otherwise it
     * is disabled and half transparent.
     */
    private fun updateEnterText() {
        if (mSelectPosSet?.size ?: 0 > 0) {
            tvEnter?.alpha = 1f
            tvEnter?.setEnabled(true)
        } else {
            tvEnter?.alpha = 0.5f
            tvEnter?.setEnabled(false)
        }
    }

    private fun setCategoryEvent() {
        EventTracker.newAnalysisParams("unlogin_set_tag").apply {
            // A null selection is logged as a count of "0".
            putParam("count", (mSelectPosSet?.size ?: 0).toString())
        }.send()
    }

}
