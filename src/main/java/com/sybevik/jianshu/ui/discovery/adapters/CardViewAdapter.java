/*
 * Binds sub-banner entries into cards that show a themed image and a title. A tapped card opens
 * its url, and the tap also records purchase-source and analytics data. onBindItemViewHolder hides
 * a card when its image url for the current theme or its title is missing. Otherwise it stores the
 * adapter position in the card's tag, and the shared onClick reads that tag back to find the
 * entry. removeInvalidItems prunes entries the router cannot open and then refreshes the whole
 * list.
 */
package com.sybevik.jianshu.ui.discovery.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.sybevik.jianshu.ui.discovery.adapters.view_holders.CardViewViewHolder;
import com.bumptech.glide.Priority;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.manager.StringStateHolder;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.tracker.AnalysisParams;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.ImageUrlUtil;

public class CardViewAdapter extends BaseRecyclerAdapter<SubBanneRb> implements View.OnClickListener {

    /**
     * Used at bind time to resolve theme attributes and colours, and passed to the router when
     * removeInvalidItems checks urls.
     */
    private final Context activity;
    private int bannerWidth;
    private int bannerHeight;
    /**
     * Starts at -1. Only the value 3 changes behaviour: each card is stretched to full width and
     * onClick uses a different analytics module name.
     */
    private int layoutStyle = -1;

    public CardViewAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Converts 45dp to pixels once and caches the result; 0 means not yet computed. The context
     * argument is not read.
     */
    private int getBannerHeight(Context context) {
        if (bannerHeight == 0) {
            bannerHeight = DeviceUiUtils.dpToPx(45.0F);
        }
        return bannerHeight;
    }

    /**
     * Uses the same lazy 45dp conversion as the height, so requested images are square.
     */
    private int getBannerWidth(Context context) {
        if (bannerWidth == 0) {
            bannerWidth = DeviceUiUtils.dpToPx(45.0F);
        }
        return bannerWidth;
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        final Context context = holder.getItemView().getContext();
        // A holder last themed for another theme is reset through onRecycled and then tagged with
        // the current theme before being restyled below.
        if (holder.needsThemeSwitch(theme)) {
            holder.onRecycled();
            holder.setThemeTag(theme);
        }
        Object item = getItem(position);
        // Anything that is not a SubBanneRb, null included, returns without touching the view.
        if (!(item instanceof SubBanneRb)) {
            return;
        }
        SubBanneRb banneRb = (SubBanneRb) item;

        RoundedImageView imageView = (RoundedImageView) holder.getViewById(R.id.iv_banner_image);
        TextView titleView = (TextView) holder.getViewById(R.id.tv_banner_title);

        if (banneRb == null) {
            holder.getViewById(R.id.ll_banner_bg).setVisibility(View.GONE);
            return;
        }


        // The cast assumes the card sits in a StaggeredGridLayoutManager; MATCH_PARENT makes the
        // card fill its column width.
        if (layoutStyle == 3) {
            StaggeredGridLayoutManager.LayoutParams paramsl = (StaggeredGridLayoutManager.LayoutParams) holder.getViewById(R.id.ll_banner_bg).getLayoutParams();
            paramsl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.getViewById(R.id.ll_banner_bg).setLayoutParams(paramsl);
        }
        String imageUrl = null;
        if (banneRb.images != null) {
            ThemeManager.THEME theme = ThemeManager.getTheme();
            if (theme != null) {
                // Day uses the day url. Night prefers the night url and falls back to day when it
                // is empty. A null theme or any other theme value leaves imageUrl null, which
                // hides the card below.
                switch (theme) {
                    case DAY:
                        imageUrl = banneRb.images.day;
                        break;
                    case NIGHT:
                        if (!TextUtils.isEmpty(banneRb.images.night)) {
                            imageUrl = banneRb.images.night;
                        } else {
                            imageUrl = banneRb.images.day;
                        }
                        break;
                }
            }
        }
        // Both an image url and a title are required to show the card. VISIBLE is set explicitly
        // because a recycled holder may have been hidden on an earlier bind.
        if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(banneRb.title)) {
            holder.getViewById(R.id.ll_banner_bg).setVisibility(View.GONE);
        } else {
            holder.getViewById(R.id.ll_banner_bg).setVisibility(View.VISIBLE);
            // The url is rewritten to request a 45dp-square image, and the same pixel size is
            // passed to the loader.
            ImageLoader.loadImageWithPriority(context, imageView, ImageUrlUtil.sizedImageUrl(imageUrl, getBannerWidth(context), getBannerHeight(context)),
                    getBannerWidth(context), getBannerHeight(context), Priority.NORMAL, 0, 0);
            Resources.Theme currentTheme2 = activity.getTheme();
            TypedValue typedValue = new TypedValue();
            // With resolveRefs true, resolveAttribute fills typedValue.resourceId, which becomes
            // the background. The same TypedValue is then reused for the title colour.
            currentTheme2.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            holder.getViewById(R.id.ll_banner_bg).setBackgroundResource(typedValue.resourceId);
            titleView.setText(banneRb.title);
            currentTheme2.resolveAttribute(com.sybevik.jianshu.R.attr.gray900, typedValue, true);
            titleView.setTextColor(activity.getResources().getColor(typedValue.resourceId));

            // The position in the tag lets the single shared listener, this adapter, look up the
            // entry at click time.
            holder.getViewById(R.id.ll_banner_bg).setTag(position);
            holder.getViewById(R.id.ll_banner_bg).setOnClickListener(this);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // A repeated tap still reports the click to the Sensors helper before returning, as the
        // normal exit at the end does.
        if (ViewUtils.isRepeatClick(v)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v.getId() == R.id.ll_banner_bg) {
            // The tag holds the position set during binding; a view without a tag only gets click
            // reporting.
            Integer o = (Integer) v.getTag();
            if (o != null) {
                int position = o;
                Context context = v.getContext();
                // Looks up by the position recorded at bind time, so it relies on the list not
                // having shifted since that bind.
                SubBanneRb subBanner = getAllItems().get(position);
                // Navigation and purchase-source recording need a non-empty url. When a title is
                // present, it is also stored in StringStateHolder with a subbanner- prefix.
                if (subBanner != null && !TextUtils.isEmpty(subBanner.url)) {
                    UrlRouter.openUrl(context, subBanner.url);
                    PayTrackEventManager.Companion.getMEventmodel().setBuy_source("标签页");
                    PayTrackEventManager.Companion.getMEventmodel().setSource_title(subBanner.title);
                    if (!TextUtils.isEmpty(subBanner.title)) {
                        StringStateHolder.getInstance().setPrimaryValue("subbanner-" + subBanner.title);
                    }
                }
                // The tracking event is sent for any tagged card, with or without a url. Its
                // module name is the default unless layoutStyle is 3.
                String moduleName = "推荐";
                if (layoutStyle == 3) {
                    moduleName = "创作灵感";
                }
                EventTracker.trackEventMap(context, "homepage_category", AnalysisParams.buildSubBannerParams(subBanner, position, moduleName));
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same item layout and wraps it in a CardViewViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false);
        return new CardViewViewHolder(view);
    }

    // Drops items whose url the router cannot open, except plain web links.
    public void removeInvalidItems() {
        List<SubBanneRb> allItems = getAllItems();
        if (allItems == null || allItems.isEmpty()) return;

        // The first pass collects entries whose non-empty url the router does not match. Null
        // entries and entries with empty urls are kept.
        List<SubBanneRb> error = new ArrayList<>();
        for (int i = 0, size = allItems.size(); i < size; i++) {
            SubBanneRb subBanner = allItems.get(i);
            if (subBanner != null && !TextUtils.isEmpty(subBanner.url)) {
                if (!UrlRouter.isMatchedUrl(subBanner.url, activity)) {
                    error.add(subBanner);
                }
            }
        }
        List<SubBanneRb> network = new ArrayList<>();
        // The second pass exempts http and https urls from removal. Example: an unmatched http
        // link stays, while an unmatched custom-scheme link is dropped.
        for (int i = 0, size = error.size(); i < size; i++) {
            SubBanneRb errorItem = error.get(i);
            if (URLUtil.isNetworkUrl(errorItem.url)) {
                network.add(errorItem);
            }
        }
        error.removeAll(network);
        // Removes the collected entries from the list getAllItems returns, then refreshes every
        // row because the remaining positions may have shifted.
        getAllItems().removeAll(error);
        notifyDataSetChanged();
    }
}
