package com.obrovan.wireless.search.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obrovan.search.R;

import java.util.Objects;

/**
 * 搜索结果排序弹框：综合排序 / 热门排序
 */
public class SortPopWindow extends PopupWindow implements View.OnClickListener {

    public interface OnSortSelectListener {
        void onSelectSort(String sortRule);
    }

    private OnSortSelectListener listener;

    public SortPopWindow(Context context) {
        this(context, R.layout.popup_search_sort);
    }

    protected SortPopWindow(Context context, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        ViewGroup items = (ViewGroup) getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).setOnClickListener(this);
        }
    }

    public void setOnSortSelectListener(OnSortSelectListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Each item's tag is the order_by value it stands for.
        if (listener != null) {
            listener.onSelectSort(Objects.toString(v.getTag(), ""));
        }
        dismiss();
    }
}
