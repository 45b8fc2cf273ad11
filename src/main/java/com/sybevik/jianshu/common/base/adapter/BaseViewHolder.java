/*
 * Caches a row's child views by id, relays root-view clicks with the holder's current position,
 * and tags the root view with the theme it was last styled for so that callers can test whether a
 * restyle is needed. The holder itself is the root view's plain tag, while the theme goes under
 * the separate key_theme tag, so the two never collide.
 */
package com.sybevik.jianshu.common.base.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * holder的根布局
     */
    private View rootView;
    /**
     * 布局中的view缓存
     */
    private final SparseArray<View> viewCache = new SparseArray<>();
    private View.OnClickListener clickListener;
    /**
     * 当前ViewHolder所显示的数据在相应adapter的position
     */
    private int position = -1;

    public BaseViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        // Stores the holder as the view's default tag so that it can be fetched back from the view
        // alone.
        rootView.setTag(this);
    }

    public void setThemeTag(ThemeManager.THEME theme) {
        if (rootView != null){
            rootView.setTag(R.id.key_theme,theme);
        }
    }

    public View getItemView() {
        return rootView;
    }

    /**
     * 获取holder中的view。如果缓存中没有则会根据id寻找并缓存。
     *
     * @param id view的id
     */
    public <T extends View> T getViewById(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            // A missing id stores null, which get() treats as absent, so every call looks a
            // missing id up again.
            viewCache.put(id, view);
        }

        //noinspection unchecked
        return (T) view;
    }

    /**
     * 为holder的rootView绑定监听，以获得adapter的监听回调
     * @param itemClickListener BaseRecyclerAdapter.ItemClickListener，用于监听Adapter item的click事件，其也用于获得adapter监听的回调
     * @param position 此holder所显示对象的位置
     * */
    public void bindItemClickListener(@NonNull final BaseRecyclerAdapter.ItemClickListener itemClickListener, int position) {
        this.position = position;
        // The listener is created and attached only once. Later calls only update position, so the
        // listener passed on the first call is the one every click reaches.
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    itemClickListener.onItemClicked(view, BaseViewHolder.this.position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            };
            rootView.setOnClickListener(clickListener);
        }
    }

    /**
     * Re-reads the item's theme attributes; holders with themed views override it.
     */
    public void applyTheme() {
    }

    public boolean needsThemeSwitch(ThemeManager.THEME theme) {
        // Compares the key_theme tag by reference, so an untagged view reports true for any
        // non-null theme.
        return rootView != null && rootView.getTag(R.id.key_theme) != theme;
    }

    /**
     * 回调
     * */
    public void onRecycled() {

    }
}
