/*
 * Theme holder with no views or state of its own, built with a null item view by its protected
 * constructor.
 */
package com.sybevik.jianshu.ui.serial.adapter.holder;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;

public class SerialBigBannerViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder{

    protected SerialBigBannerViewHolder() {
        super(null);
    }

}
