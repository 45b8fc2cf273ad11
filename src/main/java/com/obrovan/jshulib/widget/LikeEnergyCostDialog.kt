/*
 * Shows a short-lived popup at the bottom of the screen that reports energy spent and the change
 * in article heat. Callers chain the setters to fill the fields before the dialog is shown.
 * initViews binds four text views, then onActivityCreated turns the fields into texts and
 * schedules dismissal. The texts are set only in onActivityCreated, so setters called after that
 * do not change what is shown.
 */
package com.obrovan.jshulib.widget

import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.sybevik.jianshu.core.c.b as UserManager
import com.obrovan.jshulib.R
import java.math.BigDecimal

class LikeEnergyCostDialog : BaseDialogFragment() {
    var mCostEnergy: TextView? = null
    var mNumEnergy: TextView? = null
    var mCostHeat: TextView? = null
    var mNumHeat: TextView? = null
    /**
     * 1002 shows heat as "-"; 1001 and any other value show "+".
     */
    var mDialogType: Int = 0
    var mRemainingPoint: Int = 0
    /**
     * 消耗的能量
     */
    var mCostPoint: Int = 0
    /**
     * Defaults to true, so the "no FTN" texts appear only after setHaveFTN(false).
     */
    var mHasFTN: Boolean = true // 是否有简书钻
    /**
     * Raw heat scaled by 1e18, so 1e18 means a displayed heat of 1.
     */
    var mHeatDegree: BigDecimal = BigDecimal("0")
    var mHandler: Handler = Handler()

    override fun getLayoutId(): Int {
        return R.layout.dialog_like_energy_cost
    }

    override fun initViews(rootView: View?) {
        mCostEnergy = rootView?.findViewById(R.id.cost_num_energy)
        mCostHeat = rootView?.findViewById(R.id.cost_num_heat)
        mNumEnergy = rootView?.findViewById(R.id.cost_energy_text)
        mNumHeat = rootView?.findViewById(R.id.cost_heat_text)
    }

    override fun onActivityCreated() {
        // 增加 ／ 取消
        val getMinusOrPlus = {
            when (mDialogType) {
                1001 -> "+"
                1002 -> "-"
                else -> "+"
            }
        }

        // 显示在底部 留出间隙 渐渐显示
        setGravity(Gravity.BOTTOM)
        // Raises the dialog by 10% of the screen height from the bottom edge.
        dialog.window?.attributes?.verticalMargin = 0.1f
        setAnim(R.style.PopupAnimationFadeInFast)
        setWidth(1f)
        dialog.window.let {
            // Keeps the dim flag but sets the amount to zero, so the content behind stays
            // undimmed.
            it.attributes.dimAmount = 0f
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        // 能量提示：没有简书钻 / 能量用完 / 正常
        mNumEnergy?.setText(when {
            !mHasFTN -> "没有简书钻"
            mRemainingPoint == 0 -> "能量用完啦"
            else -> "能量"
        })

        mCostEnergy?.setText(when {
            // For example, a cost of 3 shows "-3" only when remaining energy and total_fp_amount
            // are both non-zero.
            mRemainingPoint != 0 -> if (UserManager.a().g()?.total_fp_amount != 0) "-" + mCostPoint else ""
            else -> ""
        })

        // 热度提示
        if (mHeatDegree.compareTo(BigDecimal("0")) == 0) { // 热度为 0
            mNumHeat?.setText(when {
                !mHasFTN -> "没有简书钻, 不贡献热度"
                mRemainingPoint == 0 -> "能量用完啦, 不贡献热度"
                else -> "不贡献热度"
            })
            mCostHeat?.setText("")
        } else if (mHeatDegree.compareTo(BigDecimal("1000000000000000000")) == -1) { // 热度小于 1（以 1e18 为单位）
            mNumHeat?.setText("文章热度小于1")
            mCostHeat?.setText("")
        } else { // 按 1e18 换算为整数后显示热度变化
            // For example, 2.5e18 with type 1002 divides to 2.5, truncates to 2 and shows "-2".
            // Dividing by a power of ten is always exact.
            mCostHeat?.text = getMinusOrPlus() + mHeatDegree.divide(BigDecimal("1000000000000000000")).toPlainString().toDouble().toInt()
        }

        // 2s 后销毁
        mHandler.postDelayed({ dismiss() }, 2000)
    }

    /**
     * 1001: 增加, 1002: 取消
     */
    fun setDialogType(type: Int): LikeEnergyCostDialog {
        mDialogType = type
        return this
    }

    /**
     * 设置剩余能量
     */
    fun setRemainingPoint(remainingPoint: Int): LikeEnergyCostDialog {
        mRemainingPoint = remainingPoint
        return this
    }

    /**
     * 设置消耗能量
     */
    fun setCostPoint(costPoint: Int): LikeEnergyCostDialog {
        mCostPoint = costPoint
        return this
    }

    /**
     * 设置有无简书钻
     */
    fun setHaveFTN(hasFTN: Boolean): LikeEnergyCostDialog {
        mHasFTN = hasFTN
        return this
    }

    fun setHeatDegree(heatDegree: BigDecimal): LikeEnergyCostDialog {
        mHeatDegree = heatDegree
        return this
    }
}
