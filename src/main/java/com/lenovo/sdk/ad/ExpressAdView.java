/*
 * Builds a feed-style express ad from an AdItem: it inflates a layout, hides the logo, texts and
 * close button, binds the image, description and title, and wraps the result in an LXContainer
 * sized from the request. A main-looper RenderHandler finishes rendering when it receives message
 * 109: it reveals the hidden views, then sends event 103 and an exposure event 104 to the
 * listener. Clicks on the item and the close button go to separate listener objects. release
 * detaches the views, drops pending messages and clears the activity reference.
 */
package com.lenovo.sdk.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.sdk.R;
import com.lenovo.sdk.il.LXImageView;
import com.lenovo.sdk.mc.LXContainer;

import java.lang.ref.WeakReference;

public class ExpressAdView implements AdExpress {

    /**
     * Runs on the main looper, so message 109 is handled on the UI thread where the views can be
     * changed.
     */
    public RenderHandler handler;
    public ViewGroup itemView;
    public TextView descView;
    public TextView titleView;
    public ImageView logoView;
    public LXImageView imageView;
    public ImageView closeView;
    public AdItem adItem;
    /**
     * Receives events 103, 104 and 110. Because it is set only through setAdListener after
     * construction, a failure inside the constructor is only logged.
     */
    public AdEventListener adListener;
    public Activity activity;
    /**
     * The view returned by getView. It becomes null after release, which also makes reportExposure
     * return early.
     */
    public LXContainer expressContainer;
    public AdRequest request;
    public ExpressAdView(Activity activity,AdItem adItem,AdRequest request){
        this.activity = activity;
        this.adItem = adItem;
        this.request = request;
        this.handler = new RenderHandler(this);
        this.expressContainer = new LXContainer(activity) ;
        // bindData must run before addToContainer because it inflates itemView. Without it,
        // addToContainer would find itemView null and take its failure path.
        bindData();
        addToContainer();
    }


    @Override
    public void release() {
        if (expressContainer != null){
            expressContainer.removeAllViews();
            expressContainer = null;
        }
        if(handler != null){
            // Drops any queued 109 so rendering cannot finish after release.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        activity = null;
    }

    @Override
    public int getECPM() {
        // Returns 0 when there is no ad item.
        return adItem != null?adItem.getECPM():0;
    }

    @Override
    public void setBidECPM(int ecpm) {

    }

    @Override
    public void onBidSuccess(int winId, int winEcpm) {

    }

    @Override
    public void onBidFail(int winId, int winEcpm, String adnId) {

    }

    @Override
    public void setAdListener(AdEventListener adEventListener) {
        this.adListener = adEventListener;
    }

    @Override
    public void onAdEvent(AdAction adAction) {
        if(adItem != null){
            adItem.onAdEvent(adAction);
        }
    }

    @Override
    public View getView() {
        return expressContainer;
    }

    @Override
    public void bindAdListener(AdEventListener adEventListener) {
        if(adItem != null){
            adItem.bindAdListener(adEventListener);
        }
    }

    static class RenderHandler extends Handler{

        /**
         * A weak reference keeps queued messages from holding the view alive. If the view has been
         * collected, the message is dropped.
         */
        public WeakReference<ExpressAdView> ownerRef;

        public RenderHandler(ExpressAdView ownerRef){
            super(Looper.getMainLooper());
            this.ownerRef = new WeakReference<>(ownerRef);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(ownerRef == null){
                return;
            }
            ExpressAdView adView = ownerRef.get();
            if(adView == null){return;}
            // Message 109 reveals the hidden views and completes rendering
            if(msg.what == 109){
                // Clears any further queued 109 messages so that a duplicate cannot finish
                // rendering, and report exposure, a second time.
                if(adView.handler != null){
                    adView.handler.removeMessages(109);
                }
                if(ExpressAdView.getLogoView(adView) != null){
                    ExpressAdView.getLogoView(adView).setVisibility(View.VISIBLE);
                }
                if(ExpressAdView.getDescView(adView) != null){
                    ExpressAdView.getDescView(adView).setVisibility(View.VISIBLE);
                }
                if(ExpressAdView.getCloseView(adView) != null){
                    ExpressAdView.getCloseView(adView).setVisibility(View.VISIBLE);
                }
                if(ExpressAdView.getTitleView(adView) != null){
                    ExpressAdView.getTitleView(adView).setVisibility(View.VISIBLE);
                }

                // Sends event 103 and then the 104 exposure event.
                ExpressAdView.notifyRenderFinished(adView);
            }
        }
    }

    public final void initViews(){
        // Inflates with the application context and no parent. Layout params are only applied
        // later, when addToContainer adds the view.
        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        itemView = (ViewGroup) inflater.inflate(R.layout.lx_feed_text_above_image,null);
        closeView = itemView.findViewById(R.id.lx_feed_close);
        imageView = itemView.findViewById(R.id.lx_feed_img);
        logoView = itemView.findViewById(R.id.lx_feed_logo);
        descView = itemView.findViewById(R.id.lx_feed_desc);
        titleView = itemView.findViewById(R.id.lx_feed_title);

        // These stay hidden until message 109 reveals them.
        closeView.setVisibility(View.GONE);
        logoView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);

        // A wide or square picture (for example 600x300, where 600-300 >= 0) is cropped to fill
        // the frame. A tall picture such as 300x600 is fitted inside it on a black background.
        if((adItem.getPictureWidth() - adItem.getPictureHeight()) >= 0){
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setBackgroundColor(Color.parseColor("#000000"));
        }
        imageView.setImageLoadListener(new ImageLoadListener(this));
        itemView.setOnClickListener(new ExpressClickListener(this));
        closeView.setOnClickListener(new ExpressCloseListener(this));
    }

    public final void addToContainer(){
        // Without a container or an inflated item there is nothing to attach, so event 110 with
        // code 50022 is reported instead.
        if(expressContainer == null || itemView == null){
            AdLog.log("#99 native express render fail--> ");
            if(adListener != null){
                adListener.onEvent(new AdEvent.Builder(110)
                        .withError(50022,"\u5e7f\u544a\u6a21\u677f\u6e32\u67d3\u5931\u8d25")
                        .build());
            }
            return;
        }
        if(expressContainer.getVisibility() != View.VISIBLE){
            expressContainer.setVisibility(View.VISIBLE);
        }

        if(expressContainer.getChildCount() > 0){
            expressContainer.removeAllViews();
        }

        // Clears the container's previous parent so that the container can be attached again
        // elsewhere.
        if(expressContainer.getParent() != null){
            ((ViewGroup)expressContainer.getParent()).removeAllViews();
        }

        // An Android view that already has a parent cannot be added again, so itemView is detached
        // first.
        if(itemView.getParent() != null){
            ((ViewGroup)itemView.getParent()).removeView(itemView);
        }
        // Defaults to full width and content height. A positive request width or height, given in
        // dp, is converted to pixels by DensityUtil.dpToPx and replaces the default, while 0 keeps
        // the default.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if(request!=null){
            int configWidth = request.width;
            if(configWidth > 0 && activity != null){
                width = DensityUtil.dpToPx(activity,configWidth);
            }
        }
        if(request!=null){
            int configHeight = request.height;
            if(configHeight > 0 && activity != null){
                height = DensityUtil.dpToPx(activity,configHeight);
            }
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                width,
                height);
        expressContainer.addView(itemView,layoutParams);
    }

    public final void reportExposure(){
        if(expressContainer == null){
            return;
        }
        if(adItem != null){
            // The item is bound to the current activity before the exposure event goes out.
            adItem.bindActivity(activity);
        }
        if (adListener != null){
            adListener.onEvent(new AdEvent.Builder(104)
                    .withItem(adItem)
                    .withRequest(request)
                    .build());
        }
    }

    public final void finishRender(){
        if(adListener != null){
            adListener.onEvent(new AdEvent.Builder(103).build());
        }
        reportExposure();
    }

    public final void bindData(){
        initViews();
        // bindData assumes adItem is non-null. It calls initViews first because that creates the
        // views it fills.
        imageView.setImageUrl(adItem.getImgUrl());
        // Falls back to the title when the description is empty.
        descView.setText(TextUtils.isEmpty(adItem.getDesc()) ? adItem.getTitle():adItem.getDesc());
        // Uses info.title when the item has info with a non-empty title, otherwise the item's own
        // title.
        titleView.setText(adItem.info != null && !TextUtils.isEmpty(adItem.info.title)? adItem.info.title:adItem.getTitle());
    }


    /**
     * These static accessors and notifyRenderFinished are what RenderHandler uses to reach the
     * view's fields.
     */
    public static ImageView getLogoView(ExpressAdView adView) {
        return adView.logoView;
    }

    public static TextView getDescView(ExpressAdView adView) {
        return adView.descView;
    }

    public static TextView getTitleView(ExpressAdView adView) {
        return adView.titleView;
    }

    public static ImageView getCloseView(ExpressAdView adView) {
        return adView.closeView;
    }

    public static void notifyRenderFinished(ExpressAdView adView) {
        adView.finishRender();
    }
}
