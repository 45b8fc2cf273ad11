package com.sybevik.jianshu.ui.subscribe.friendcircle.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.sybevik.jianshu.core.http.models.TypeSelectionModel
import com.sybevik.jianshu.ui.subscribe.friendcircle.adapter.ActionTypeSelectionAdapter
import com.obrovan.haruki.R
import com.obrovan.wireless.tracker.EventTracker
import kotlinx.android.synthetic.main.dialog_friend_action_type_selection.view.*
import org.jetbrains.anko.backgroundResource

/**
 * Horizontal strip of four feed filters whose chosen index is reported through
 * mDismissClickListener.
 */
class FriendCircleActionTypeSelectioView: RelativeLayout {

    private val mContext: Context = context

    var attributes: AttributeSet? = null

    private val mInfalter by lazy { LayoutInflater.from(mContext) }

    private var mAdapter : ActionTypeSelectionAdapter? = null

    /**
     * Each entry's position is its filter code (0 to 3, as listed above mDismissClickListener),
     * and exactly one entry carries selected = true.
     */
    val mTypeList : MutableList<TypeSelectionModel>

    //0：全部
    //1：只看原创
    //2：只看文章
    //3：只看帖子
    var mDismissClickListener :(Int)->Unit = {}

    /**当前选择的筛选*/
    private var mCurrentSelectedType = 0

    companion object {
        const val CONST_TYPE_ALL = "全部"
        const val CONST_TYPE_ORIGINAL = "只看原创"
        const val CONST_TYPE_ARTICLE = "只看文章"
        const val CONST_TYPE_POST = "只看帖子"
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        this.attributes = attrs
        // The entries start with index 0 selected, which matches mCurrentSelectedType starting at
        // 0, so the first tap clears the right flag.
        mTypeList = mutableListOf(TypeSelectionModel().also{it.title = CONST_TYPE_ALL;it.selected = true},TypeSelectionModel().also{it.title = CONST_TYPE_ORIGINAL;it.selected = false},TypeSelectionModel().also { it.title = CONST_TYPE_ARTICLE;it.selected=false },TypeSelectionModel().also { it.title= CONST_TYPE_POST;it.selected=false })

        // Inflation must come before initView, because recycle_type_list, fl_rootview and
        // v_divider are looked up inside the inflated layout.
        initDefaultValues()
        initView()
    }

    private fun initDefaultValues(){
        mInfalter.inflate(R.layout.dialog_friend_action_type_selection,this,true)
    }

    private fun initView(){
        recycle_type_list?.run {
            this.layoutManager = LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false)
            ActionTypeSelectionAdapter(mContext).apply {
                this.setItems(mTypeList,2)
                // The listener clears the flag on the old index, sets it on the tapped one and
                // stores that index. It then logs the title, redraws and passes the index on. For
                // example, tapping the third entry sends 2 ("只看文章").
                this.onItemSelectedListener = {
                    getItem(mCurrentSelectedType).selected = false
                    getItem(it).selected = true
                    this@FriendCircleActionTypeSelectioView.mCurrentSelectedType = it
                    EventTracker.trackListEvent("click_friendtimeline_filter", EventTracker.toStringList("type"), EventTracker.toList(getItem(mCurrentSelectedType).title))
                    notifyDataSetChanged()
                    mDismissClickListener(mCurrentSelectedType)
                }
                this@FriendCircleActionTypeSelectioView.mAdapter = this
                this@run.adapter = this
            }

        }
        // Tapping the root sends -1, outside the 0 to 3 codes, so the listener can tell this tap
        // apart from a filter choice.
        fl_rootview.setOnClickListener {
            mDismissClickListener(-1)
        }
    }


    /**
     * theme changes
     */
    fun updateTheme() {
        val typedValue = TypedValue()
        // The attribute is resolved against the current theme, so the divider gets that theme's
        // drawable id, and the adapter redraw re-binds the items.
        mContext.theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true)
        v_divider.backgroundResource = typedValue.resourceId
        mAdapter?.notifyDataSetChanged()
    }

}
