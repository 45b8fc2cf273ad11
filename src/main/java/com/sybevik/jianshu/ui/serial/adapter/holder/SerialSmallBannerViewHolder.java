/*
 * Keeps a banner row in step with the app theme: `switchTheme` repaints `bannerView` from the
 * current theme and passes the theme on to a `SerialSmallBannerAdapter`. The protected constructor
 * passes a null item view, and no field is assigned in this class. Both fields are therefore null
 * unless set elsewhere, which the null checks allow.
 */
package com.sybevik.jianshu.ui.serial.adapter.holder;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.ui.serial.adapter.SerialSmallBannerAdapter;

public class SerialSmallBannerViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {

    private Context context;
    private View bannerView;
    private SerialSmallBannerAdapter adapter;

    @Override
    public void switchTheme(@NonNull TypedValue typedValue) {
        super.switchTheme(typedValue);

        if (bannerView != null) {
            // `context` is taken from the banner view here because the constructor receives no
            // view to read it from.
            context = bannerView.getContext();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(R.attr.bg_mine, typedValue, true);
            bannerView.setBackgroundResource(typedValue.resourceId);
        }


        if (adapter != null) {
            adapter.notifyThemeChanged(ThemeManager.getTheme());
        }
    }

    protected SerialSmallBannerViewHolder() {
        super(null);
    }
}
