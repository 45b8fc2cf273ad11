/*
 * Shows one cached native ad in a centred dialog and tracks whether the reward for clicking it has
 * been granted. initView reads the ad-chapter flag, creates the reward manager, binds the ad
 * cached under position 257 as a video or an image, and draws the header in its unclaimed state.
 * An ad click goes to the reward manager, and a success callback sets mExchange and redraws the
 * header. The back key, outside taps and the continue button all run one click handler, which
 * dismisses only when canQuit allows it.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyLuckyPrize;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.welvodor.ibreader.luckyprizesdk.R;
import com.welvodor.ibreader.luckyprizesdk.lwbyAdCache.LuckyPrizeAdCache;
import com.welvodor.ibreader.luckyprizesdk.lwbyCallback.INativeAdClickListener;
import com.welvodor.ibreader.luckyprizesdk.lwbyLuckyPrize.lwbyWidget.AdListProgressBar;
import com.welvodor.ibreader.luckyprizesdk.lwbyLuckyPrize.lwbyWidget.OutsideClickDialog;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdConfigModel;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.CachedNativeAd;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.Tools;
import com.welvodor.ibreader.luckyprizesdk.lwbyStatistics.ClickGapFilter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NewSingleLuckyPrizeFragment extends NewLuckyPrizeBaseFragment {

    /**
     * Argument key read by parseParams; getInstance leaves it unset, so callers must add it to the
     * arguments to get an ad-chapter dialog.
     */
    public static final String AD_CHAPTER_TAG = "adChapter";

    private View mRootView;
    // 大卡底部视图
    private RelativeLayout mCommonAdContainer;
    private TextView mRewardDesc;
    private AdListProgressBar mAdRewardProgress;
    // 继续阅读按钮的位置
    private LinearLayout mContinueRead;
    public ImageView adCommonLogo;

    // 大卡
    private FrameLayout mLargeAdView;
    private CachedNativeAd mLargeNativeAd;
    // 大卡 - > 标题
    public TextView mLargeAdTitle;
    //大卡 - > 图片；
    public ImageView mLargeAdImg;
    // 大卡 - > 视频部分
    public RelativeLayout mLargeVideoAdContainer;

    /**
     * When true, the dialog cannot be dismissed until a reward has been exchanged.
     */
    private boolean mAdChapter;
    // 本次弹框是否领取奖励
    private boolean mExchange;
    private boolean mShowContinueRead;
    // 金币数, 获取某个广告位的金币数
    private final static int DEFAULT_COIN = 300;
    private final static int DEFAULT_NO_AD_TIME = 10;

    private NewLuckyPrizeRewardManager mNewLuckyPrizeRewardManager;

    /**
     * Sends back presses through the continue button's click handler, so back follows the same
     * canQuit rule as a tap.
     */
    private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the key-up of back is handled and consumed; the key-down returns false, and
            // every other key is left to the dialog.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP) {
                if (mContinueRead != null) {
                    mContinueRead.performClick();
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Results of an ad click come back through this callback, which is registered with the reward
     * manager in initView.
     */
    private NewLuckyPrizeRewardManager.OnLuckyPrizeRewardCallback mLuckyPrizeRewardCallback =
    new NewLuckyPrizeRewardManager.OnLuckyPrizeRewardCallback() {
        @Override
        public void onLuckyPrizeRewardSuccess(int adPosition, int coin, String desc) {
            // 兑换成功
            mExchange = true;
            refreshHeadView();
        }

        @Override
        public void onLuckyPrizeRewardFail(int errCode, String errMsg) {
            if (!canExchange() && !canQuit()) {
                if (mAdChapter) {
                } else {
                }
            }
        }
    };

    /**
     * Arguments start as an empty Bundle, so mAdChapter reads as false unless AD_CHAPTER_TAG is
     * added later.
     */
    public static NewSingleLuckyPrizeFragment getInstance() {
        NewSingleLuckyPrizeFragment fragment = new NewSingleLuckyPrizeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private Runnable backShakeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mContinueRead == null) {
                    mHandler.removeCallbacks(this);
                    return;
                }
                mHandler.postDelayed(this,3000);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @ClickGapFilter
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            // Taps on other views reach only the tracking call below.
            if(vId == R.id.new_lucky_prize_continue_read) {
                // Dismisses whenever quitting is allowed; in an ad chapter before the reward is
                // exchanged the tap does nothing here.
                if (!canQuit()) {
                } else {
                    dismissAllowingStateLoss();
                }
            }
            // Runs for every tap, including taps that do not dismiss the dialog.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    // 自渲染广告显示容器，否则显示广告主logo
    private void bindAdLogo(@NonNull CachedNativeAd ad, @Nullable FrameLayout logoContainer, @NonNull ImageView logoView) {
        // For one kind of self-rendered ad the logo container is shown and the advertiser logo is
        // hidden; otherwise the advertiser bitmap is shown. With a null container only the logo
        // view changes.
        if (ad.isMNativeAd()) {
            if (logoContainer != null) {
                logoContainer.setVisibility(View.VISIBLE);
            }
            logoView.setVisibility(View.GONE);
        } else {
            if (logoContainer != null) {
                logoContainer.setVisibility(View.GONE);
            }
            logoView.setVisibility(View.VISIBLE);
            Bitmap advertiserLogo = ad.getAdvertiserLogo();
            // A recycled bitmap is skipped because drawing one throws, and a missing logo leaves
            // the old image in place.
            if (advertiserLogo != null && !advertiserLogo.isRecycled()) {
                logoView.setImageBitmap(advertiserLogo);
            }
        }
    }

    private boolean canExchange() {
        return mExchange;
    }

    /**
     * Example: outside an ad chapter this is always true; in an ad chapter it stays false until
     * onLuckyPrizeRewardSuccess sets mExchange.
     */
    private boolean canQuit() {
        return !mAdChapter || canExchange();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Outside taps are forwarded to the continue button, so they too dismiss only when canQuit
        // allows it.
        OutsideClickDialog dialog = new OutsideClickDialog(getContext(), getTheme());
        dialog.setOnOutsideClickListener(new OutsideClickDialog.OnOutsideClickListener() {
            @Override
            public boolean consumeOutsideClick() {
                if (mContinueRead != null) {
                    mContinueRead.performClick();
                }
                return true;
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView runs here, so the cached ad is looked up and bound each time the view is
        // created.
        mRootView = inflater.inflate(R.layout.lwby_breader_new_single_lucky_prize_layout,container,false);
        initView(mRootView);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(backShakeRunnable);
        // Clearing every message also drops a pending delayed header refresh, so it cannot touch
        // views after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // mNewLuckyPrizeRewardManager is created in initView, so a pause can only follow
        // onCreateView.
        mNewLuckyPrizeRewardManager.onPagePause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 当广告弹框恢复了，如果有自渲染视频广告，则继续开始
        if (mLargeNativeAd != null) {
            mLargeNativeAd.adResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings go here and not in onCreateDialog because getDialog() and its window
        // exist by onStart.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setOnKeyListener(mOnKeyListener);
        Window dialogWindow = getDialog().getWindow();// 获取dialog所在的window
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Leaves a margin on each side. Example: a 1080 px screen where dipToPixel(15) gives 45
        // yields 1080 - 90 = 990 px.
        lp.width = Tools.getScreenWidth() - Tools.dipToPixel(15)*2;
        dialogWindow.getDecorView().setPadding(0,0,0,0);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // The normal show throws if state has already been saved; the fallback adds the
            // fragment with commitAllowingStateLoss so the dialog still appears.
            super.show(manager, tag);
        } catch(Exception e) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this,tag).commitAllowingStateLoss();
        }
    }

    private void parseParams() {
        Bundle bundle = getArguments();
        // getBoolean returns false when the key is absent.
        mAdChapter = bundle.getBoolean(AD_CHAPTER_TAG);
    }

    private void initView(View root) {
        parseParams();

        // The manager must exist before the ad is bound, because the ad click listener calls it.
        mNewLuckyPrizeRewardManager = new NewLuckyPrizeRewardManager();
        mNewLuckyPrizeRewardManager.init(mLuckyPrizeRewardCallback);
        mNewLuckyPrizeRewardManager.setActivity(getActivity());

        mLargeAdView = (FrameLayout)root.findViewById(R.id.large_ad_container);
        RelativeLayout mCommonAdView = (RelativeLayout)root.findViewById(R.id.ad_content_container);
        mCommonAdContainer = mCommonAdView;

        mLargeAdTitle = (TextView)root.findViewById(R.id.new_lucky_prize_large_title);
        mLargeAdImg = (ImageView)root.findViewById(R.id.new_lucky_prize_image_large_container);
        mLargeVideoAdContainer = (RelativeLayout)root.findViewById(R.id.new_lucky_prize_video_container);
        adCommonLogo = (ImageView)root.findViewById(R.id.new_lucky_prize_common_ad_logo);

        mContinueRead = (LinearLayout)root.findViewById(R.id.new_lucky_prize_continue_read);
        // This listener is also reached by performClick from the back key and outside taps.
        mContinueRead.setOnClickListener(mOnClickListener);
        mAdRewardProgress = (AdListProgressBar)root.findViewById(R.id.new_lucky_prize_progress_bar);

        mRewardDesc = (TextView)root.findViewById(R.id.new_lucky_prize_title);

        initHeadNoAdView(root);
        // 刷新小卡的状态
        mRewardDesc.setText("点击看资讯可获得免广告时长和金币");
        // The header is drawn before the ad loads; with mExchange false it shows the zero-minute
        // text.
        refreshHeadView();
        initLargeAdData();
        // Requires an ad under position 257 in LuckyPrizeAdCache, since mLargeNativeAd is used
        // without a null check here and in initLargeAdData.
        if (!mLargeNativeAd.isMNativeAd()) {
            mCommonAdContainer.setClickable(false);
            mCommonAdContainer.setEnabled(false);
        }
    }

    private void initHeadNoAdView(View root) {

    }

    private void initLargeAdData() {
        // 设置大卡的View
        getLargeAdData();

        final CachedNativeAd nativeAd = mLargeNativeAd;
        AdConfigModel.AdPosItem adPosItem = nativeAd.adPosItem;

        mLargeAdTitle.setText(nativeAd.mDesc);
        bindAdLogo(mLargeNativeAd,null,adCommonLogo);
        mCommonAdContainer.setVisibility(View.VISIBLE);
        mLargeAdImg.setVisibility(View.VISIBLE);

        FragmentActivity actvity = getActivity();

        // Ads with advertiserId 8 are bound with a margin of 38; all others bind through the
        // activity.
        if (adPosItem.advertiserId == 8) {
            mLargeNativeAd.bindViewWithMargin(mCommonAdContainer, 38, adPosItem.getAdPosition());
        } else {
            mLargeNativeAd.bindView(actvity, mCommonAdContainer, adPosItem.getAdPosition());
        }

        // Any video view with this id that an earlier bind added is removed first, so binding
        // again does not stack two players.
        FrameLayout gdtContainer = mCommonAdContainer.findViewById(R.id.id_gdt_ad_container);
        if (gdtContainer != null) {
            View gdtView = gdtContainer.findViewById(R.id.id_gdt_float_page_video_ad);
            if (gdtView != null) {
                gdtContainer.removeView(gdtView);
            }
        }

        View videoView;
        // The video branch is used only when the ad is a video and getVideoView returns a view;
        // otherwise the static image is shown.
        if(mLargeNativeAd.isNativeVideoAd()
                && (videoView = mLargeNativeAd.getVideoView(actvity)) != null) {
            mLargeVideoAdContainer.setVisibility(View.VISIBLE);
            mLargeAdImg.setVisibility(View.GONE);
            // The fixed id lets the removal step above find this view on a later bind.
            videoView.setId(R.id.id_gdt_float_page_video_ad);
            if (gdtContainer != null) {
                gdtContainer.addView(videoView);
            } else {
                mLargeVideoAdContainer.addView(videoView);
            }
            resizeView(mLargeVideoAdContainer);
        } else {
            mLargeVideoAdContainer.setVisibility(View.GONE);
            mLargeAdImg.setVisibility(View.VISIBLE);
            resizeView(mLargeAdImg);
            // Glide is skipped for a missing or destroyed activity.
            if (actvity != null && !actvity.isDestroyed()) {
                Glide.with(actvity).load(mLargeNativeAd.mContentImg).into(mLargeAdImg);
            }
        }

        mLargeNativeAd.setClickListener(new INativeAdClickListener() {
            @Override
            public void onClick(CachedNativeAd nativeAd) {
                // Index 0 is the only slot this single-ad dialog uses.
                mNewLuckyPrizeRewardManager.onNativeAdClick(0, nativeAd);
                mShowContinueRead = false;
            }
            @Override
            public void onExposure(CachedNativeAd nativeAd) {

            }
        });
    }

    private void refreshHeadView() {
        // 刷新领取进度及继续阅读按钮
        if (mExchange) {
            // The 200 ms delay postpones the claimed-state animation; onDestroy clears it if the
            // dialog closes first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With getNoAdTime at 10, the text reads "已领取10分钟免广告时长" and the bar fills to
                    // 1.
                    mAdRewardProgress.setText("已领取" + getNoAdTime() + "分钟免广告时长");
                    mAdRewardProgress.setBgColors(Color.parseColor("#FF5A00"), Color.parseColor("#FF5A00"));
                    mAdRewardProgress.setProgressWithAnim(1);
                    mContinueRead.setBackgroundResource(R.drawable.lwby_breader_new_lucky_prize_continue_bg_selected_bg);
                }
            }, 200);
        } else {
            // In an ad chapter the unselected background marks the continue button as not yet able
            // to dismiss.
            if (mAdChapter) {
                mContinueRead.setBackgroundResource(R.drawable.lwby_breader_new_lucky_prize_continue_bg_unselected_bg);
            } else {
                mContinueRead.setBackgroundResource(R.drawable.lwby_breader_new_lucky_prize_continue_bg_selected_bg);
            }
            mAdRewardProgress.setText("已领取0分钟免广告时长");
        }
    }

    private void getLargeAdData() {
        // Returns null when nothing is cached under 257, and in that case no reward values are
        // set.
        CachedNativeAd nativeAd = LuckyPrizeAdCache.getInstance().getCachedAdByPosition(257);
        mLargeNativeAd = nativeAd;
        if (mLargeNativeAd != null) {
            mLargeNativeAd.currentIndex = 0;
            handleAdReward(mLargeNativeAd);
        }
    }

    private void handleAdReward(CachedNativeAd nativeAd) {
        // Writes the reward amounts onto the ad: 10 minutes and 300 coins, both fixed by the
        // defaults.
        nativeAd.mNoAdMinute = getNoAdTime();
        nativeAd.mCoin = getRewardCoin();
    }

    private int getNoAdTime() {
        return DEFAULT_NO_AD_TIME;
    }

    private int getRewardCoin() {
        return DEFAULT_COIN;
    }

    private void resizeView(View view) {
        // Fits the view to a 16:9 box. Example: 1080 px minus a dipToPixel(76) of 228 gives 852
        // wide and (int)(0.5625 × 852) = 479 high.
        int screenWidth = Tools.getScreenWidth() - Tools.dipToPixel(76);
        view.getLayoutParams().width = screenWidth;
        int height = (int)(0.5625f*screenWidth);
        view.getLayoutParams().height = height;
    }
}
