/*
 * Binds a FlowAd feed entry into a card with a nickname, title, description, rounded large image
 * and close button, hiding the title, description or image when its value is empty. The bound Flow
 * is kept in a field that the click handler, getFlowAd and onAdClick all read, so a click acts on
 * the latest bind. A click opens a url, reports the click, and sends a click event when the ad has
 * a title. Binding sends a show event whenever the flow carries Mon data, and the close button
 * removes the row from the owning adapter.
 */
package com.obrovan.jshulib.flow.holder;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowAd;
import com.sybevik.jianshu.core.http.models.flow.FlowObject;
import com.sybevik.jianshu.core.http.models.flow.Mon;
import com.sybevik.jianshu.core.http.models.flow.Tag;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.flow.util.IRemovedItemListener;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.TrackingReporter;

import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.ParseUtil2;

import org.jetbrains.annotations.Nullable;

/**
 * Feed row for a FlowAd. Clicking it opens the tag url when the flow has a tag, else the ad url,
 * and reports the click. Binding it sends a show event.
 */
public class AdViewHolder extends BaseFlowViewHolder {
    /**
     * The owning adapter; the close callback removes data items from it.
     */
    private BaseRecyclerViewAdapter adapter;
    private Context context;

    private TextView nicknameView;
    private TextView adMenuView;
    private ImageView imageView;
    private TextView titleView;
    public TextView descView;
    private TextView commentView;
    private TextView likeView;

    //数据
    private Flow flow;

    public AdViewHolder(BaseRecyclerViewAdapter adapter, final ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad, parent, false));
        // context must be assigned before adjustImageHeight runs, because that method reads it to
        // reach the WindowManager.
        context = parent.getContext();
        this.adapter = adapter;

        nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
        adMenuView = (TextView) itemView.findViewById(R.id.tv_ad_menu);
        imageView = (ImageView) itemView.findViewById(R.id.iv_ad_image_large);
        adjustImageHeight(imageView);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        descView = (TextView) itemView.findViewById(R.id.tv_desc);
        commentView = (TextView) itemView.findViewById(R.id.tv_comment);
        // The close button is kept by the base holder and read back through getIvClose.
        setIvClose((ImageView) itemView.findViewById(R.id.iv_close));
        likeView = (TextView) itemView.findViewById(R.id.tv_like);

        itemView.findViewById(R.id.item_container).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the flow has a tag, the tag url is opened and the pay source is
                        // recorded first. onAdClick then opens the ad url only for an untagged
                        // flow, and reports the click in every case.
                        if (flow == null) {
                            return;
                        }
                        Tag tag = flow.getTag();
                        if (tag != null) {
                            String url = tag.getUrl();
                            UrlRouter.openUrl(v.getContext(), url);
                            PayTrackEventManager.Companion.getMEventmodel().setBuy_source("信息流广告");
                            if(getFlowAd()!=null){
                                PayTrackEventManager.Companion.getMEventmodel().setSource_title(getFlowAd().getTitle());
                            }
                        }
                        onAdClick(v);
                        // The click event is sent only when the ad has a non-empty title and the
                        // flow has Mon data. Any NullPointerException while building the event is
                        // only printed, so the click itself is not interrupted.
                        if (getFlowAd() != null && !TextUtils.isEmpty(getFlowAd().getTitle())) {
                            try {
                                if (flow != null && flow.getMon() != null) {
                                    EventTracker.trackContextListEvent(parent.getContext(), "click_flow_ad", EventTracker.toStringList("title", "type"), EventTracker.toList(flow.getMon().getTitle(), ParseUtil2.integerToString(flow.getFlowObject().getType())));
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = itemView.getContext().getTheme();
        theme.resolveAttribute(R.attr.default_image, typedValue, true);
    }

    /**
     * Resets every view to an empty, hidden state for a recycled holder. It also drops the flow,
     * so a click on a cleared row returns at once.
     */
    private void clearViews() {
        nicknameView.setText("");
        adMenuView.setText("");
        imageView.setImageDrawable(null);
        imageView.setVisibility(View.GONE);
        titleView.setText("");
        titleView.setVisibility(View.GONE);
        descView.setText("");
        descView.setVisibility(View.GONE);
        getIvClose().setVisibility(View.GONE);
        commentView.setText("");
        likeView.setText("");
        flow = null;
    }

    /**
     * super.bindData runs first with the raw flow. The field is set before getFlowAd, which reads
     * it. When the flow holds no FlowAd, clearViews nulls the field again, yet the show event
     * below still fires because it uses the parameter.
     */
    @Override
    public void bindData(@Nullable Flow flow, int position) {
        super.bindData(flow, position);
        this.flow = flow;
        if (flow == null) {
            clearViews();
            return;
        }
        FlowAd flowAd = getFlowAd();
        if (flowAd == null) {
            clearViews();
        } else {
            // The removal callback turns the adapter position into a data index by subtracting the
            // header rows. With two headers, a row at adapter position 5 removes item 3.
            bindCloseIv(flow, new IRemovedItemListener() {
                @Override
                public void onItemRemoved() {
                    adapter.removeItem(getAdapterPosition() - adapter.getHeadersCount());
                }
            });
            String nickname = flowAd.getUserNickName();
            nicknameView.setText(nickname);
            String title = flowAd.getTitle();
            // The text is set even when empty, so a recycled view never shows the previous ad's
            // title. The description below is handled the same way.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
            }
            titleView.setText(title);

            String desc = flowAd.getDesc();
            if (TextUtils.isEmpty(desc)) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setVisibility(View.VISIBLE);
            }
            descView.setText(desc);

            String urlImage = flowAd.getImage();
            if (TextUtils.isEmpty(urlImage)) {
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                String url = ImageUrlUtil.largeImageUrl(urlImage);
                // The corner radius is 4dp, converted to pixels.
                ImageLoader.loadRoundedCornerImage(context, url, DeviceUiUtils.dpToPx(4), imageView);
            }

        }
        Mon mon = flow.getMon();
        if (mon != null && context != null) {
            // The type sent here is always the literal "4", while the click event reads the type
            // from the FlowObject.
            EventTracker.trackContextListEvent(context, "show_flow_ad", EventTracker.toStringList("title", "type"), EventTracker.toList(mon.getTitle(), "4"));
        }
    }

    /**
     * One TypedValue is reused for every attribute, and each resolveAttribute overwrites
     * resourceId. So each color or background is read right after its own resolve. adMenuView, the
     * container and the bottom line are null-checked; the other text views are not.
     */
    @Override
    public void switchTheme(@NonNull TypedValue typedValue) {
        super.switchTheme(typedValue);
        Context context = itemView.getContext();
        Resources.Theme theme = context.getTheme();
        Resources resources = context.getResources();

        if (adMenuView != null) {
            theme.resolveAttribute(R.attr.ad_text_color, typedValue, true);
            adMenuView.setTextColor(resources.getColor(typedValue.resourceId));
        }

        View contentContainer = itemView.findViewById(R.id.item_container);
        if (contentContainer != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            contentContainer.setBackgroundResource(typedValue.resourceId);
        }

        theme.resolveAttribute(R.attr.gray500, typedValue, true);
        nicknameView.setTextColor(resources.getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.gray900, typedValue, true);
        titleView.setTextColor(resources.getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.gray700, typedValue, true);
        descView.setTextColor(resources.getColor(typedValue.resourceId));

        View line = itemView.findViewById(R.id.bottom_line);
        if (line != null) {
            theme.resolveAttribute(R.attr.bg_mine, typedValue, true);
            line.setBackgroundResource(typedValue.resourceId);
        }
    }

    /**
     * Returns an ad only when the bound flow's object reports isFlowAd. A null flow, a null object
     * or another kind of object gives null, which callers treat as nothing to show or open.
     */
    private FlowAd getFlowAd() {
        if (flow == null) {
            return null;
        } else {
            FlowObject flowObject = flow.getFlowObject();
            if (flowObject != null && flowObject.isFlowAd()) {
                return flowObject.getFlowAd();
            }
            return null;
        }
    }

    /**
     * Height comes from the screen width less 30dp: a 1080px screen at density 3 gives 1080 - 90 =
     * 990px wide and 990 / 2.875 = 344px high after truncation. The cast requires the image's
     * layout params to be LinearLayout.LayoutParams.
     */
    private void adjustImageHeight(ImageView imageView) {
        if (imageView != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int scrWidth = windowManager.getDefaultDisplay().getWidth();
            float density = DeviceUiUtils.dpToPx(30);
            int width = scrWidth - (int) density;
            // image keeps a 2.875:1 width-to-height ratio
            int height = (int) (width / 2.875);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            params.height = height;
            imageView.setLayoutParams(params);
        }
    }

    /**
     * A non-null ad implies the flow field is set, so getTag is never called on a null flow.
     * reportClick runs for every click that reaches here, whether or not a url was opened.
     */
    private void onAdClick(View v) {
        FlowAd flowAd = getFlowAd();
        if (flowAd != null && flow.getTag() == null) {
            String url = flowAd.getUrl();
            UrlRouter.openUrl(v.getContext(), url);
        }

        TrackingReporter.reportClick(flow);
    }
}
