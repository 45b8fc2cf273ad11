/*
 * Shows a splash ad built from an AdItem. It inflates a poster layout, loads the item's image into
 * an LXImageView, places the layout in the container and runs a skip countdown on the main looper.
 * startCountdown sends 1090, which shows the skip view, starts the 1089 ticks and immediately
 * calls onCountdownEnd to optionally load through AdLoader, emit 103 and report exposure. Each
 * later tick updates the skip label, emits 112 with the remaining milliseconds and posts itself
 * again one second later. When countdown reaches 0, the tick emits 114 and the ticks stop.
 */
package com.lenovo.sdk.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.sdk.R;
import com.lenovo.sdk.il.LXImageView;

import java.lang.ref.WeakReference;

public class SplashAdView2 extends BaseSplashAd implements LXImageView.ImageLoadListener {
    /**
     * Starting value of countdown, and also the marker for the first tick, which is skipped; with
     * 5 the label shows 4, 3, 2, 1 and 114 fires on the sixth tick, about five seconds after
     * start.
     */
    public static int DEFAULT_COUNTDOWN = 5;
    public View hotArea;
    public LXImageView posterView;
    public AdItem material;
    public View skipView;
    public TextView skipText;
    /**
     * Remaining seconds, set from DEFAULT_COUNTDOWN in the constructor and decremented once per
     * 1089 tick.
     */
    public int countdown;
    public ViewGroup splashRoot;
    public TimerHandler timerHandler;

    public SplashAdView2(Activity activity, AdRequest data, ViewGroup container, final AdItem adItem, boolean needTransform, final AdEventListener interactListener) {
        super(activity, data, container, null, needTransform, interactListener);
        this.material = adItem;
        countdown = DEFAULT_COUNTDOWN;
        timerHandler = new TimerHandler(this);
    }

    // 1089 is one countdown tick, 1090 shows the skip button and starts the countdown
    static class TimerHandler extends Handler {
        /**
         * Weak so a queued delayed message does not keep the splash view alive; once the view is
         * collected, pending messages do nothing.
         */
        public WeakReference<SplashAdView2> ownerRef;

        public TimerHandler(SplashAdView2 owner) {
            super(Looper.getMainLooper());
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (ownerRef == null) {
                return;
            }
            SplashAdView2 splashAdView2 = ownerRef.get();
            if (splashAdView2 == null) {
                return;
            }
            switch (msg.what) {
                case 1089:
                    try {
                        // The first tick arrives with countdown still equal to DEFAULT_COUNTDOWN
                        // and only decrements it, e.g. 5 becomes 4 without touching the label or
                        // sending an event.
                        if (splashAdView2.countdown != DEFAULT_COUNTDOWN) {
                            if (splashAdView2.countdown == 0) {
                                if (splashAdView2.timerHandler != null) {
                                    // Drops any queued tick and returns before the decrement, so
                                    // countdown stays at 0 and no further tick is posted.
                                    splashAdView2.timerHandler.removeMessages(1089);
                                }
                                if (splashAdView2.eventListener != null) {
                                    splashAdView2.eventListener.onEvent(new AdEvent.Builder(114)
                                            .setRequest(splashAdView2.adRequest).build());
                                }
                                return;
                            } else {
                                if (splashAdView2.skipText != null) {
                                    splashAdView2.skipText.setText("跳过 " + splashAdView2.countdown);
                                }
                                if (splashAdView2.eventListener != null) {
                                    // Remaining time is whole seconds times 1000, e.g. countdown 3
                                    // gives 3000 ms.
                                    splashAdView2.eventListener.onEvent(new AdEvent.Builder(112)
                                            .setRemainingMillis((long) (splashAdView2.countdown * 1000)).setRequest(splashAdView2.adRequest)
                                            .build());
                                }
                            }
                        }
                        splashAdView2.countdown--;
                        if (splashAdView2.timerHandler != null) {
                            splashAdView2.timerHandler.sendEmptyMessageDelayed(1089, 1000);
                        }
                    } catch (Exception ignored) {
                    }
                    break;
                case 1090:
                    if (splashAdView2.skipView != null) {
                        splashAdView2.skipView.setVisibility(View.VISIBLE);
                    }
                    if (splashAdView2.timerHandler != null) {
                        splashAdView2.timerHandler.sendEmptyMessage(1089);
                    }
                    // Runs right after the first tick is queued, at the start of the countdown
                    // rather than at its end.
                    splashAdView2.onCountdownEnd();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAdStart() {
        super.onAdStart();
    }

    @Override
    public void onBiddingSuccess(int winEcpm, int secondEcpm) {
    }

    @Override
    public void onBiddingFailed(int winEcpm, int secondEcpm, String reason) {
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Emits click event 105 before passing the click to the ad item, and the view must be non-null
     * when material is set.
     */
    public final void handleClick(View view) {
        if (eventListener != null) {
            eventListener.onEvent(new AdEvent.Builder(105).setItem(material).setRequest(adRequest).build());
        }
        if (material != null) {
            material.performClick(view.getContext());
        }
    }

    @Override
    public void onAdAction(AdAction action) {
        if (material != null) {
            material.handleAction(action);
        }
    }

    @Override
    public int getECPM() {
        return material != null ? material.getECPM() : 0;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void setBidECPM(int winPrice) {
    }


    @Override
    public void setDownloadConfirmListener(AdEventListener listener) {
        if (material != null) {
            material.setDownloadConfirmListener(listener);
        }

    }


    @Override
    public void startCountdown() {
        // Without an ad item no message is sent, so the skip view stays hidden and onCountdownEnd
        // does not run from here.
        if (material == null) {
            return;
        }
        if (timerHandler != null) {
            timerHandler.sendEmptyMessage(1090);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebuilds the whole view tree, since loadPoster inflates the layout again,
        // and then swaps it into the container.
        loadPoster();
        attachToContainer();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Same rebuild as onResume, so the container holds a fresh splash layout after a stop.
        loadPoster();
        attachToContainer();
    }

    public final void attachToContainer() {
        if (container == null || splashRoot == null) {
            return;
        }
        // Clears the container so only one splash root is shown, and detaches splashRoot from any
        // other parent, because Android throws when adding a view that already has a parent.
        container.removeAllViews();
        if (splashRoot.getParent() != null) {
            ((ViewGroup) splashRoot.getParent()).removeView(splashRoot);
        }
        container.addView(splashRoot);
    }

    public final void initViews() {
        // Every call creates a new view tree and replaces all the view fields; material must be
        // non-null.
        splashRoot = (ViewGroup) LayoutInflater.from(activity.getApplicationContext())
                .inflate(R.layout.lx_cyan_splash, null);
        hotArea = splashRoot.findViewById(R.id.hot_area);
        posterView = splashRoot.findViewById(R.id.poster);
        posterView.setImageLoadListener(this);
        // Landscape pictures such as 1280x720 (difference 560 > 0) are fitted inside a screen-wide
        // white view, while square or portrait ones such as 720x1280 (difference -560) are
        // stretched with FIT_XY.
        if (material.getPictureWidth() - material.getPictureHeight() > 0) {
            posterView.setBackgroundColor(Color.parseColor("#ffffff"));
            posterView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) posterView.getLayoutParams());
            layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
            posterView.setLayoutParams(layoutParams);
        } else {
            posterView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        posterView.setOnClickListener(new ClickListener(this));
        skipView = splashRoot.findViewById(R.id.skip);
        skipText = splashRoot.findViewById(R.id.skip_text);
        // The skip view stays hidden until message 1090 arrives.
        skipView.setVisibility(View.GONE);
        skipView.setOnClickListener(new CloseClickListener(this));
    }

    @Override
    public void onPosterLoadFailed() {
        if (eventListener != null) {
            // A poster image failure is reported as event 102 carrying error 20007.
            eventListener.onEvent(new AdEvent.Builder(102).setRequest(adRequest)
                    .setAdError(new AdError2(20007, "图片加载错误: ")).build());
        }
    }

    public final void reportExposure() {
        // With no container, neither the item's onExposed nor event 104 is sent.
        if (container == null) {
            return;
        }

        if (material != null) {
            material.onExposed(activity);
        }
        if (eventListener != null) {
            eventListener.onEvent(new AdEvent.Builder(104).setItem(material).setRequest(adRequest).build());
        }

    }

    public final void loadPoster() {
        initViews();
        // material must be non-null; image load failures come back through onPosterLoadFailed
        // because initViews registered this object as the image listener.
        posterView.setImageUrl(material.getImgUrl());
    }

    public final void onCountdownEnd() {
        // When preloadMode is 1 and an activity exists, AdLoader is asked to load with this item
        // and the same listener.
        if (adRequest.preloadMode == 1 && activity != null) {
            AdLoader.getInstance().load(activity, material, eventListener);
        }
        if (eventListener != null) {
            // Event 103 is built without the request, unlike the other events in this class.
            eventListener.onEvent(new AdEvent.Builder(103).build());
        }
        // Exposure is reported after 103 has been emitted.
        reportExposure();
    }
}
