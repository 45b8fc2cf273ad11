/*
 * A tag chip view that inflates item_subject_edit_view into itself and shows one of three looks:
 * active with a delete icon, normal, or uneditable with gray text. Construction inflates the
 * layout, then renderView wires the delete icon and the name text to the two listener lambdas and
 * applies the starting normal state. Callers set the label with setTagText and change the look
 * with switchViewStatus, which stores the status and restyles the name text.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.obrovan.haruki.R

class SubjectEditView constructor(private val mContext:Context
                                                , var attributes: AttributeSet?
                                                , defStyleAttr:Int=0)
    :FrameLayout(mContext,attributes,defStyleAttr){
    companion object{
        //编辑状态
        const val CONST_VIEW_STATUS_ACTIVE=1001
        //非编辑状态
        const val CONST_VIEW_STATUS_NORMAL=1002
        //不可编辑状态
        const val CONST_VIEW_STATUS_UNEDITABLE=1003
    }

    private var mInfalter: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * Starts as normal, so a new view shows no delete icon until switchViewStatus is called with
     * the active status.
     */
    private var mViewStatus= CONST_VIEW_STATUS_NORMAL
    /**
     * Both listeners default to no-ops. The click handlers read these fields at click time, so
     * they can be reassigned at any point.
     */
    var mEditDeleteListener:()->Unit={}
    var mViewClickListener:()->Unit={}

    /**
     * The layout must be inflated before renderView looks up its child views.
     */
    init {
        initDefaultValues()
        renderView()
    }

    constructor(context: Context):this(context,null,0)

    constructor(context: Context,attributes: AttributeSet):this(context,attributes,0)


    private fun initDefaultValues(){
        mInfalter.inflate(R.layout.item_subject_edit_view,this,true)
    }

    @SuppressLint("ResourceType")
    private fun renderView() {
        findViewById<ImageView>(R.id.iv_tag_delete).setOnClickListener {
            mEditDeleteListener.invoke()
        }
        findViewById<TextView>(R.id.tv_tag_name).setOnClickListener {
            mViewClickListener.invoke()
        }
        switchViewStatus(mViewStatus)
    }

    /**
     *修改标签文案
     */
    fun setTagText(textStr:String){
        findViewById<TextView>(R.id.tv_tag_name).apply {
            text=textStr
        }
    }


    /**
     * For text color, isSelected takes priority over the status. For the background, the
     * uneditable status takes priority over isSelected. For example, an uneditable chip that is
     * selected gets red text on the themed default background.
     */
    fun switchViewStatus(status:Int,isSelected:Boolean=false){
        mViewStatus=status
        //删除按钮是否显示
        findViewById<ImageView>(R.id.iv_tag_delete).visibility=if(status== CONST_VIEW_STATUS_ACTIVE) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_tag_name).apply {
            //字体颜色
            val colorId = TypedValue()
            if(isSelected) {
                //被选择
                setTextColor(mContext.resources.getColor(R.color.red_ea6f5a))
            }
            else if(mViewStatus== CONST_VIEW_STATUS_UNEDITABLE) {
                //不可编辑
                mContext.theme.resolveAttribute(R.attr.gray500,colorId,true)
                setTextColor(mContext.resources.getColor(colorId.resourceId))
            }
            else {
                //编辑 普通
                mContext.theme.resolveAttribute(R.attr.gray900,colorId,true)
                setTextColor(mContext.resources.getColor(colorId.resourceId))
            }

            //背景
            val bgId = TypedValue()
            when{
                mViewStatus== CONST_VIEW_STATUS_UNEDITABLE-> {
                    //不可编辑
                    mContext.theme.resolveAttribute(R.attr.shape_subject_edit_view_bg,bgId,true)
                    setBackgroundResource(bgId.resourceId)
                }
                isSelected -> {
                    //被选择
                    setBackgroundResource(R.drawable.shape_subject_edit_view_bg_selected)
                }
                else -> {
                    mContext.theme.resolveAttribute(R.attr.shape_subject_edit_view_bg,bgId,true)
                    setBackgroundResource(bgId.resourceId)
                }
            }

            // While active, the name is made non-clickable, so tapping it does not fire
            // mViewClickListener.
            isClickable=status!= CONST_VIEW_STATUS_ACTIVE
        }
    }

}
