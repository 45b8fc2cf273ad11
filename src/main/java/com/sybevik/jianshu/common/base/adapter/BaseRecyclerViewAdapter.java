/*
 * Extends the header/footer adapter so that every row, including the header and the footer, can
 * restyle itself when the app theme changes. It also forwards item clicks and long clicks to
 * optional listeners. notifyThemeChanged stores the theme and rebinds all rows. Each bind then
 * compares the theme the holder last recorded with the adapter's theme and applies it through the
 * holder's ThemeDelegate. The header and the footer are single supplied views, and setting one
 * also sets a placeholder object so the base class counts and creates that row. Item positions
 * travel from bind to click through a view tag.
 */
package com.sybevik.jianshu.common.base.adapter;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.base.theme.ThemeBinding;
import com.sybevik.jianshu.common.base.theme.ThemeChangeListener;
import com.sybevik.jianshu.common.base.theme.ThemeDelegate;
import com.sybevik.jianshu.common.base.theme.ThemeManager.THEME;
import com.google.common.base.Preconditions;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class BaseRecyclerViewAdapter<T> extends HeaderFooterRecyclerViewAdapter<BaseRecyclerViewAdapter.ThemeViewHolder, Object, T, Object> implements ThemeChangeListener {

    /**
     * 这个变量是为了提高性能，防止每次都new TypedValue
     * */
    public static final TypedValue mGlobalTypedValue = new TypedValue();

    /**
     * Wraps a row view in a ThemeDelegate and remembers the last theme set on it, so that binds
     * can skip a theme that has not changed.
     */
    public static class ThemeViewHolder extends RecyclerView.ViewHolder{

        private ThemeDelegate mViewManager;
        protected ThemeBinding.Builder mViewBuilder;

        /**
         * 标记当前想要切换的主题
         * */
        private THEME mCurrentTheme;

        /**
         * 表示用户是否想要切换FooterViewHolder的主题
         * */
        private boolean isNeedSwitchFooterTheme = false;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            mViewManager = new ThemeDelegate(itemView);
            mViewBuilder = mViewManager.getBuilder();
        }

        /**
         * 获得ViewHolder所保存的主题信息
         * */
        public THEME getCurrentTheme(){
            return mCurrentTheme;
        }

        public boolean isNeedSwitchFooterTheme(){
            return isNeedSwitchFooterTheme;
        }

        public int getResourceId(int attrId){
            Resources.Theme currentTheme = itemView.getContext().getTheme();
            // Resolves the attribute against the item view's context theme, following references,
            // writes the result into the shared TypedValue and returns the resource id it ends on.
            currentTheme.resolveAttribute(attrId,mGlobalTypedValue,true);
            return mGlobalTypedValue.resourceId;
        }

        /**
         * 此方法为了简化代码，提高代码的可读性
         * */
        public ThemeBinding.Builder getViewBuilder(){
            return mViewBuilder;
        }

        /**
         * 此方法为了提高代码可读性和减少findViewById代码执行的频率，一般情况下不建议使用此方法
         * */
        @Deprecated
        public<T> T getViewById(int viewId){
            return (T) itemView.findViewById(viewId);
        }

        /**
         * 判断当前ViewHolder是否需要切换Theme
         * */
        public boolean needToSwitchTheme(THEME currentTheme){
            // Compares by reference. A fresh holder holds null, so while the adapter's theme is
            // also null (before any notifyThemeChanged) this returns false and nothing is applied.
            return mCurrentTheme!=currentTheme;
        }

        /**
         * 设置当前ViewHolder所需要的主题信息
         * */
        public void setCurrentTheme(THEME theme){
            mCurrentTheme = theme;
            // Recording a theme also raises the footer flag, and only setNeedSwitchFooterTheme
            // clears it again.
            isNeedSwitchFooterTheme = true;
        }

        public void setNeedSwitchFooterTheme(boolean enable){
            isNeedSwitchFooterTheme = enable;
        }

        public void switchTheme(@NonNull TypedValue typedValue){
            // Passes the recorded theme, the item view's context theme and the shared
            // mGlobalTypedValue to ThemeDelegate.applyTheme.
            mViewManager.applyTheme(mCurrentTheme,itemView.getContext().getTheme(),mGlobalTypedValue);
        }
    }

    private THEME mCurrentTheme;


    public THEME getCurrentTheme() {
        return mCurrentTheme;
    }

    @Override
    public void notifyThemeChanged(THEME currentTheme) {
        // Rebinding every row is what lets the bind methods below compare each holder's theme with
        // the new one.
        mCurrentTheme = currentTheme;
        notifyDataSetChanged();
    }

    public interface OnItemClickedListener{
        void onItemClicked(View view,int position);
    }

    public interface OnItemLongClickedListener{
        void onItemLongClicked(View view,int position);
    }

    protected OnItemClickedListener mOnItemClickedListener;
    protected OnItemLongClickedListener mOnItemLongClickedListener;

    /**
     * 带有headerView和footerView的adapter
     * */
    private View mHeaderView;
    private View mFooterView;

    public View getFooterView() {
        return mFooterView;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
        // The placeholder object makes hasFooter() true, so the base class counts a footer row and
        // routes the last position to the footer hooks, while the view itself is kept for
        // onCreateFooterViewHolder.
        setFooter(new Object());
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Same marker scheme as the footer: any non-null object makes position 0 the header row.
        setHeader(new Object());
    }

    /**
     * 这里的ItemViewClickedListener会根据需求由子类决定是否创建（如果子类不创建就不需要对其赋值）
     * */
    public void setOnItemClickedListener(@NonNull OnItemClickedListener onItemClickedListener) {
        // Guava throws NullPointerException on null, so a listener cannot be cleared through this
        // setter.
        Preconditions.checkNotNull(onItemClickedListener);
        mOnItemClickedListener = onItemClickedListener;
    }

    public void setOnItemLongClickedListener(@NonNull OnItemLongClickedListener onItemLongClickedListener) {
        Preconditions.checkNotNull(onItemLongClickedListener);
        mOnItemLongClickedListener = onItemLongClickedListener;
    }

    /**
     * 子类如果需要监听ItemViewClicked就要给中间传递一个listener
     * */
    private View.OnClickListener mPrivateItemViewClickedListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // The tag holds the adapter position written by onBindItemViewHolder, counting the
            // header: with a header, the first data item reports 1. A view with no tag is ignored.
            Integer position =(Integer) view.getTag(R.id.item_view_position_tag);
            if (position!=null && mOnItemClickedListener!=null){
                mOnItemClickedListener.onItemClicked(view,position);
            }
            // Reports the click to the Sensors analytics auto-tracker after the callback, whether
            // or not a listener ran.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };



    private View.OnLongClickListener mItemViewLongClickedListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            Integer position = (Integer) view.getTag(R.id.item_view_position_tag);
            if (position!=null && mOnItemLongClickedListener!=null){
                mOnItemLongClickedListener.onItemLongClicked(view,position);
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

    @Override
    protected void onBindFooterViewHolder(ThemeViewHolder holder, int position) {

        // The header and the footer each reuse one view, so the theme is applied again only when
        // it has changed since this holder last recorded it.
        if (holder.needToSwitchTheme(getCurrentTheme())){
            holder.setCurrentTheme(getCurrentTheme());
            holder.switchTheme(mGlobalTypedValue);
        }
    }

    @Override
    protected void onBindHeaderViewHolder(ThemeViewHolder holder, int position) {
        if (holder.needToSwitchTheme(getCurrentTheme())){
            holder.setCurrentTheme(getCurrentTheme());
            holder.switchTheme(mGlobalTypedValue);
        }
    }

    @Override
    protected void onBindItemViewHolder(ThemeViewHolder holder, int position) {
        /**
         * 这里默认会将mPrivateItemViewClickedListener传入ViewHolder中，如果子类需要其他位置的view响应点击。让子类自己控制。
         * */
        holder.itemView.setTag(R.id.item_view_position_tag,position);
        // Listeners are attached only once they are set, so a holder bound earlier gets one only
        // when it is bound again.
        if (mOnItemClickedListener!=null){
            holder.itemView.setOnClickListener(mPrivateItemViewClickedListener);
        }
        if (mOnItemLongClickedListener!=null){
            holder.itemView.setOnLongClickListener(mItemViewLongClickedListener);
        }

        /**
         * 这里无论如何都要给ItemViewHolder设置主题，否则当你切换ViewType时，上一个主题设置的视图还保持切换之前的主题
         * */
        holder.setCurrentTheme(getCurrentTheme());
        holder.switchTheme(mGlobalTypedValue);
    }

    @Override
    protected ThemeViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        // Wraps the single view given to setFooterView, and returns null if there is none.
        return mFooterView!=null?new ThemeViewHolder(mFooterView):null;
    }

    @Override
    protected ThemeViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return mHeaderView!=null?new ThemeViewHolder(mHeaderView):null;
    }

    @Override
    protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }
}
