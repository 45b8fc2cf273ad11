/*
 * Shows a short bottom-anchored popup after a like, reporting the remaining energy and how much
 * heat the action added or removed. Callers go through showCostEnergyDialog, which copies a
 * LikeArticleRB into the fields with chained setters before show. onActivityCreated then reads
 * those fields once to fill the text views bound in initViews, so every setter must run before the
 * dialog is shown. A posted runnable dismisses the popup two seconds after it is set up.
 */
package com.obrovan.jshulib.widget.like.commonwidget

import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.sybevik.jianshu.core.http.models.LikeArticleRB
import com.sybevik.jianshu.core.user.UserManager
import com.obrovan.jshulib.R
import org.jetbrains.anko.textColor
import java.math.BigDecimal

/**
 * 【打赏 & 点赞】点赞弹窗
 */

class LikeEnergyCostDialog : BaseDialogFragment() {

    /**
     * Remaining energy; it picks both the label wording and the color band of the displayed
     * number.
     */
    var mRemainingPoint: Int = 0
    var mCostPoint: Int = 0
    var mDialogType: Int = 0
    /**
     * When false, the labels switch to the no-diamond wording before any energy check is made.
     */
    var mHasFTN = true
    /**
     * Raw heat value; it is divided by 10^18 (1e18) before being displayed.
     */
    var mHeatDegree: BigDecimal = BigDecimal("0")

    var mNumEnergy: TextView? = null
    var mRemainEnergy: TextView? = null
    var mCostEnergy: TextView? = null
    var mCostHeat: TextView? = null
    var mNumHeat: TextView? = null

    /**
     * Created when the dialog object is built, so the delayed dismiss runs on that thread's
     * looper.
     */
    var mHandler = Handler()

    override fun getLayoutId(): Int {
        return R.layout.dialog_like_energy_cost
    }

    override fun initViews(rootView: View?) {
        rootView?.apply {
            mRemainEnergy = findViewById(R.id.reamin_energy)
            mCostHeat = findViewById(R.id.cost_num_heat)
            mNumEnergy = findViewById(R.id.cost_energy_text)
            mNumHeat = findViewById(R.id.cost_heat_text)
        }
    }

    override fun onActivityCreated() {
        setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.verticalMargin = 0.1f
        setAnim(R.style.PopupAnimationFadeInFast)
        setWidth(1.0f)
        // 取消背景阴影
        dialog?.window?.apply {
            this.attributes.dimAmount = 0.0f
            this.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        mNumEnergy?.apply {
            text = if (!mHasFTN) {
                "没有简书钻"
            } else if (mRemainingPoint == 0) {
                "能量用完啦"
            } else {
                "能量剩余"
            }
        }

        mRemainEnergy?.apply {
            val currentUser = UserManager.getInstance().currentUser
            // The number is blanked only when a signed-in user reports a total of zero; with no
            // current user the number is still shown.
            text = if (currentUser != null && currentUser.total_fp_amount == 0L) {
                ""
            } else {
                mRemainingPoint.toString()
            }

            // Bands are 0–19, 20–49 and 50–100; any value outside 0–100, negatives included, falls
            // through to the above-50 color.
            val colorID =
                if (0 <= mRemainingPoint && 19 >= mRemainingPoint) {
                    R.color.pie_progress_between_0_and_20_progress
                }
                else if (20 <= mRemainingPoint && 49 >= mRemainingPoint) {
                    R.color.pie_progress_between_20_and_50_progress
                }
                else if (50 <= mRemainingPoint && 100 >= mRemainingPoint) {
                    R.color.pie_progress_above_50_progress
                }
                else {
                    R.color.pie_progress_above_50_progress
                }
            textColor = resources.getColor(colorID)
        }

        // compareTo is used instead of equals so that a zero with any scale, such as 0.00, also
        // takes this branch.
        if (mHeatDegree.compareTo(BigDecimal("0")) == 0) {
            // 没有钻、能量用完，不贡献热度
            mNumHeat?.apply {
                text = if (!mHasFTN) {
                    "没有简书钻, 不贡献热度"
                } else if (mRemainingPoint == 0) {
                    "能量用完啦, 不贡献热度"
                } else {
                    "不贡献热度"
                }
            }

            mCostHeat?.apply {
                text = ""
            }
        }
        else if (mHeatDegree.compareTo(BigDecimal(1e18)) == -1) {
            mCostHeat?.apply {
                text = "+1"
            }
        }
        else {
            // The sign is "-" only when the type is 1002; every other type gets "+".
            val isLikeCost = if (mDialogType != 1001 && mDialogType == 1002) {
                "-"
            } else {
                "+"
            }

            mCostHeat?.apply {
                // Dividing by a power of ten always terminates, so divide without a rounding mode
                // cannot throw. For example, 3.5e18 gives 3.5, which toInt truncates so the text
                // shows "+3", or "-3" for type 1002.
                val heat =  mHeatDegree.divide(BigDecimal(1e18))
                text = isLikeCost + heat.toPlainString().toDouble().toInt().toString()
            }
        }

        // Closes the popup automatically after 2000 ms.
        mHandler.postDelayed({
            dismiss()
        },2000)
    }


    /**
     * Each setter returns this so the companion can chain them before show.
     */
    fun setRemainingPoint(point: Int): LikeEnergyCostDialog {
        mRemainingPoint = point
        return this
    }

    fun setDialogType(type: Int): LikeEnergyCostDialog {
        mDialogType = type
        return this
    }

    fun setCostPoint(point: Int): LikeEnergyCostDialog {
        mCostPoint = point
        return this
    }

    fun setHaveFTN(isOpen: Boolean): LikeEnergyCostDialog {
        mHasFTN = isOpen
        return this
    }

    fun setHeatDegree(heatDegree: BigDecimal): LikeEnergyCostDialog {
        mHeatDegree = heatDegree
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun showCostEnergyDialog(mContext: Context?, typelike: Int, likeArticleResponse: LikeArticleRB) {
            // Nothing is shown when the context's activity counts as finished; the cast on show
            // requires mContext to be a FragmentActivity.
            if (!ActivityUtils.isActivityFinished(mContext)) {
                var dialogFragment: BaseDialogFragment =  LikeEnergyCostDialog()
                        .setDialogType(typelike)
                        .setRemainingPoint(likeArticleResponse.remaining_energy_point)
                        .setCostPoint(likeArticleResponse.expend_energy_point)
                        .setHaveFTN(likeArticleResponse.with_jsd)
                        .setHeatDegree(BigDecimal(likeArticleResponse.heat_value))

                dialogFragment.show(mContext as FragmentActivity)
            }
        }
    }
}
