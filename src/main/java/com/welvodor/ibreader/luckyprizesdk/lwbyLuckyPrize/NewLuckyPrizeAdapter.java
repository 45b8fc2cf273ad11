/*
 * Binds a list of cached native ads to RecyclerView rows: one row per ad plus a trailing footer.
 * getItemViewType picks the footer for the last position and otherwise asks NewLuckyPrizeItemType;
 * onCreateViewHolder maps that result to a small, three-image, large-image or large-video holder.
 * onBindViewHolder fills in the title, reward text, advertiser logo and images. It then attaches
 * an INativeAdClickListener that forwards clicks and exposures to OnNewLuckyPrizeCallback, and
 * hands the row container to the ad to bind. Any error while binding is caught and reported as a
 * crash event instead of being thrown.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyLuckyPrize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welvodor.ibreader.luckyprizesdk.R;
import com.welvodor.ibreader.luckyprizesdk.lwbyCallback.INativeAdClickListener;
import com.welvodor.ibreader.luckyprizesdk.lwbyLog.AdLogInfoHelper;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdConfigModel;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.CachedNativeAd;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.EventResult;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class NewLuckyPrizeAdapter extends RecyclerView.Adapter {

    private LayoutInflater                   mInflater;
    private Activity                         mActivity;
    private OnNewLuckyPrizeCallback          mLuckyPrizeCallback;
    private List<CachedNativeAd>             mCacheAdList;
    /**
     * Decides the ad row type from the list and position; its codes 1 to 4 must match the branches
     * in onCreateViewHolder.
     */
    private final NewLuckyPrizeItemType      mLuckyPrizeItemType;
    /**
     * Kept apart from the ad types 1 to 4, so the footer can never collide with an ad row.
     */
    private static final int                 TYPE_FOOTER = 1000;

    /**
     * Implemented by the host screen. Clicks come with the adapter position captured at bind time,
     * and exposures come with the ad alone.
     */
    public interface OnNewLuckyPrizeCallback {
        void onNativeAdExposure(CachedNativeAd cachedNativeAd);
        void onNativeAdClick(int position, CachedNativeAd nativeAd);
    }

    public NewLuckyPrizeAdapter(Activity activity, OnNewLuckyPrizeCallback callback) {
        mCacheAdList = new ArrayList<>();
        mActivity = activity;
        mLuckyPrizeCallback = callback;
        mLuckyPrizeItemType = new NewLuckyPrizeItemType();
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * For ads where isMNativeAd is true, the plain logo image is hidden and the container, when
     * one is given, is shown. For other ads, the advertiser bitmap is shown, but only if it exists
     * and has not been recycled, because drawing a recycled bitmap throws. Every caller here
     * passes a null container, so for the first kind only the hide takes effect.
     */
    private void bindAdLogo(@NonNull CachedNativeAd nativeAd, @Nullable FrameLayout adLogoContainer, @NonNull ImageView adLogoImageView) {
        if (nativeAd.isMNativeAd()) {
            if (adLogoContainer != null) {
                adLogoContainer.setVisibility(View.VISIBLE);
            }
            adLogoImageView.setVisibility(View.GONE);
        } else {
            if (adLogoContainer != null) {
                adLogoContainer.setVisibility(View.GONE);
            }
            adLogoImageView.setVisibility(View.VISIBLE);
            Bitmap adLogo = nativeAd.getAdvertiserLogo();
            if (adLogo != null && !adLogo.isRecycled()) {
                adLogoImageView.setImageBitmap(adLogo);
            }
        }
    }

    /**
     * Width is the screen width minus 76dp, and height is 0.5625 of it, a 16:9 ratio. For example,
     * a 1080px screen at density 3 gives 1080 − 228 = 852 wide and (int) 479.25 = 479 high.
     */
    private void resizeView(View view) {
        int width = Tools.getScreenWidth() - Tools.dipToPixel(76.0F);
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = (int) (width * 0.5625F);
    }

    /**
     * Keeps the caller's list reference as-is, so later changes to that list show up only after
     * another notify call.
     */
    public void addAllAdList(List<CachedNativeAd> adList) {
        mCacheAdList = adList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer. A null list gives 0 rows, so no footer either.
        return mCacheAdList != null ? mCacheAdList.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The last slot is always the footer, so ad positions run from 0 to size − 1 and index
        // straight into mCacheAdList.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return mLuckyPrizeItemType.getItemType(mCacheAdList, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder instanceof NewLuckyPrizeFooterHolder) {
                NewLuckyPrizeFooterHolder footerHolder = (NewLuckyPrizeFooterHolder) holder;
                // The footer's position equals the ad count, so load-more stays hidden with fewer
                // than three ads; with 2 ads the footer sits at position 2 and is hidden.
                if (position < 3) {
                    footerHolder.loadMore.setVisibility(View.GONE);
                } else {
                    footerHolder.loadMore.setVisibility(View.VISIBLE);
                }
            } else if (holder instanceof NewLuckyPrizeSmallHolder) {
                CachedNativeAd nativeAd = mCacheAdList.get(position);
                AdConfigModel.AdPosItem adPosItem = nativeAd.adPosItem;
                final NewLuckyPrizeSmallHolder smallHolder = (NewLuckyPrizeSmallHolder) holder;
                smallHolder.adContainer.setVisibility(View.VISIBLE);
                smallHolder.adTitle.setText(nativeAd.mDesc);

                String adRewardDesc = nativeAd.mItemAdRewardDesc;
                // The reward line is hidden when empty, so a recycled holder never shows the
                // previous ad's text.
                if (TextUtils.isEmpty(adRewardDesc)) {
                    smallHolder.adRewardDesc.setVisibility(View.GONE);
                } else {
                    smallHolder.adRewardDesc.setVisibility(View.VISIBLE);
                    smallHolder.adRewardDesc.setText(adRewardDesc);
                }
                bindAdLogo(nativeAd, null, smallHolder.adCommonLogo);
                // The anonymous listener captures position as bound. If rows move without a
                // rebind, the callback reports the old index.
                nativeAd.setClickListener(new INativeAdClickListener() {
                    @Override
                    public void onClick(CachedNativeAd nativeAd) {
                        if (mLuckyPrizeCallback != null) {
                            mLuckyPrizeCallback.onNativeAdClick(position, nativeAd);
                        }
                    }
                    @Override
                    public void onExposure(CachedNativeAd nativeAd) {
                        if (mLuckyPrizeCallback != null) {
                            mLuckyPrizeCallback.onNativeAdExposure(nativeAd);
                        }
                    }
                });

                // Glide must not start a load for an Activity that is already destroyed, so the
                // image load is skipped in that case.
                if (mActivity != null && !mActivity.isDestroyed()) {
                    Glide.with(mActivity).load(nativeAd.mContentImg).into(smallHolder.adImg);
                }
                // The ad binds its own tracking to the container after the visible content is
                // filled in.
                nativeAd.bindView(mActivity, smallHolder.adContainer, adPosItem.adPosLocal);
            } else if (holder instanceof NewLuckyPrizeThreeHolder) {
                CachedNativeAd nativeAd = mCacheAdList.get(position);
                AdConfigModel.AdPosItem adPosItem = nativeAd.adPosItem;
                final NewLuckyPrizeThreeHolder threeHolder = (NewLuckyPrizeThreeHolder) holder;
                threeHolder.adContainer.setVisibility(View.VISIBLE);
                nativeAd.setClickListener(new INativeAdClickListener() {
                    @Override
                    public void onClick(CachedNativeAd nativeAd) {
                        if (mLuckyPrizeCallback != null) {
                            mLuckyPrizeCallback.onNativeAdClick(position, nativeAd);
                        }
                    }
                    @Override
                    public void onExposure(CachedNativeAd nativeAd) {
                        if (mLuckyPrizeCallback != null) {
                            mLuckyPrizeCallback.onNativeAdExposure(nativeAd);
                        }
                    }
                });

                threeHolder.adTitle.setText(nativeAd.mDesc);
                String adRewardDesc = nativeAd.mItemAdRewardDesc;
                if (TextUtils.isEmpty(adRewardDesc)) {
                    threeHolder.adRewardDesc.setVisibility(View.GONE);
                } else {
                    threeHolder.adRewardDesc.setVisibility(View.VISIBLE);
                    threeHolder.adRewardDesc.setText(adRewardDesc);
                }
                bindAdLogo(nativeAd, null, threeHolder.adCommonLogo);
                List<String> multiImg = nativeAd.mMultiImg;
                if (multiImg != null && multiImg.size() > 0) {
                    if (mActivity != null && !mActivity.isDestroyed()) {
                        // At most three images are shown; index 0, 1 and 2 go to adImg1, adImg2
                        // and adImg3, and any extra URLs are ignored.
                        for (int i = 0; i < multiImg.size() && i < 3; i++) {
                            ImageView img = null;
                            if (i == 0) {
                                img = threeHolder.adImg1;
                            }
                            if (i == 1) {
                                img = threeHolder.adImg2;
                            }
                            if (i == 2) {
                                img = threeHolder.adImg3;
                            }
                            Glide.with(mActivity).load(nativeAd.mMultiImg.get(i)).into(img);
                        }
                    }
                }
                nativeAd.bindView(mActivity, threeHolder.adContainer, adPosItem.adPosLocal);
            } else if (holder instanceof NewLuckyPrizeLargeImgHolder) {
                CachedNativeAd nativeAd = mCacheAdList.get(position);
                AdConfigModel.AdPosItem adPosItem = nativeAd.adPosItem;
                final NewLuckyPrizeLargeImgHolder largeImgHolder = (NewLuckyPrizeLargeImgHolder) holder;
                largeImgHolder.adContainer.setVisibility(View.VISIBLE);
                // Advertiser id 8 is bound through bindViewWithMargin with 38, while every other
                // advertiser uses bindView with the Activity.
                if (adPosItem.advertiserId == 8) {
                    nativeAd.bindViewWithMargin(largeImgHolder.adContainer, 38, adPosItem.adPosLocal);
                } else {
                    nativeAd.bindView(mActivity, largeImgHolder.adContainer, adPosItem.adPosLocal);
                }
                largeImgHolder.adTitle.setText(nativeAd.mDesc);
                String adRewardDesc = nativeAd.mItemAdRewardDesc;
                if (TextUtils.isEmpty(adRewardDesc)) {
                    largeImgHolder.adRewardDesc.setVisibility(View.GONE);
                } else {
                    largeImgHolder.adRewardDesc.setVisibility(View.VISIBLE);
                    largeImgHolder.adRewardDesc.setText(adRewardDesc);
                }
                bindAdLogo(nativeAd, null, largeImgHolder.adCommonLogo);
                ImageView img = largeImgHolder.adImg;
                // Applied on every bind, so a recycled holder always gets the size for the current
                // screen.
                resizeView(img);
                if (mActivity != null && !mActivity.isDestroyed()) {
                    Glide.with(mActivity).load(nativeAd.mContentImg).into(img);
                }
                nativeAd.setClickListener(new INativeAdClickListener() {
                    @Override
                    public void onClick(CachedNativeAd nativeAd) {
                        if (mLuckyPrizeCallback != null) {
                            mLuckyPrizeCallback.onNativeAdClick(position, nativeAd);
                        }
                    }
                    @Override
                    public void onExposure(CachedNativeAd nativeAd) {
                        if (mLuckyPrizeCallback != null) {
                            mLuckyPrizeCallback.onNativeAdExposure(nativeAd);
                        }
                    }
                });
            } else if (holder instanceof NewLuckyPrizeLargeVideoHolder) {
                CachedNativeAd nativeAd = mCacheAdList.get(position);
                AdConfigModel.AdPosItem adPosItem = nativeAd.adPosItem;
                final NewLuckyPrizeLargeVideoHolder largeVideoHolder = (NewLuckyPrizeLargeVideoHolder) holder;
                largeVideoHolder.adTitle.setText(nativeAd.mDesc);
                String adRewardDesc = nativeAd.mItemAdRewardDesc;
                if (TextUtils.isEmpty(adRewardDesc)) {
                    largeVideoHolder.adRewardDesc.setVisibility(View.GONE);
                } else {
                    largeVideoHolder.adRewardDesc.setVisibility(View.VISIBLE);
                    largeVideoHolder.adRewardDesc.setText(adRewardDesc);
                }
                bindAdLogo(nativeAd, null, largeVideoHolder.adCommonLogo);
                nativeAd.setClickListener(new INativeAdClickListener() {
                    @Override
                    public void onClick(CachedNativeAd nativeAd) {
                        if (mLuckyPrizeCallback != null) {
                            mLuckyPrizeCallback.onNativeAdClick(position, nativeAd);
                        }
                    }
                    @Override
                    public void onExposure(CachedNativeAd nativeAd) {
                        if (mLuckyPrizeCallback != null) {
                            mLuckyPrizeCallback.onNativeAdExposure(nativeAd);
                        }
                    }
                });

                largeVideoHolder.adContentContainerInner.setVisibility(View.VISIBLE);
                largeVideoHolder.videoAdContainer.setVisibility(View.VISIBLE);
                if (adPosItem.advertiserId == 8) {
                    nativeAd.bindViewWithMargin(largeVideoHolder.adContentContainerInner, 38, adPosItem.adPosLocal);
                } else {
                    nativeAd.bindView(mActivity, largeVideoHolder.adContentContainerInner, adPosItem.adPosLocal);
                }
                // A previously added video view is found by id and removed first, so a recycled
                // holder does not pile up one video view per bind.
                FrameLayout frameLayout = largeVideoHolder.adContentContainerInner.findViewById(R.id.id_gdt_ad_container);
                if (frameLayout != null) {
                    View videoAdView = frameLayout.findViewById(R.id.id_gdt_float_page_video_ad);
                    if (videoAdView != null) {
                        frameLayout.removeView(videoAdView);
                    }
                }
                // The separate video container is hidden when the ad carries a video URL and shown
                // when it doesn't.
                if (!TextUtils.isEmpty(nativeAd.mVideoUrl)) {
                    largeVideoHolder.videoAdContainer.setVisibility(View.GONE);
                } else {
                    largeVideoHolder.videoAdContainer.setVisibility(View.VISIBLE);
                }
                View videoReturnView = nativeAd.getVideoView(mActivity);
                // Tagging the new view with this id is what lets the next bind of this holder find
                // and remove it.
                videoReturnView.setId(R.id.id_gdt_float_page_video_ad);
                if (frameLayout != null) {
                    frameLayout.addView(videoReturnView);
                } else {
                    View oldVideoView = largeVideoHolder.videoAdContainer.findViewById(R.id.id_gdt_float_page_video_ad);
                    if (oldVideoView != null) {
                        largeVideoHolder.videoAdContainer.removeView(oldVideoView);
                    }
                    // A View can have only one parent, and addView throws if it is still attached
                    // elsewhere, so it is detached first.
                    ViewGroup parent = (ViewGroup) videoReturnView.getParent();
                    if (parent != null) {
                        parent.removeView(videoReturnView);
                    }
                    largeVideoHolder.videoAdContainer.addView(videoReturnView);
                }
                resizeView(largeVideoHolder.videoAdContainer);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            EventResult result = new EventResult();
            result.setErrorMsg(e.getMessage());
            AdLogInfoHelper.getInstance().generateCrashEventLog("999", result);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new NewLuckyPrizeSmallHolder(mInflater.inflate(R.layout.lwby_breader_new_lucky_prize_small_layout, parent, false));
        } else if (viewType == 2) {
            return new NewLuckyPrizeThreeHolder(mInflater.inflate(R.layout.lwby_breader_new_lucky_prize_three_layout, parent, false));
        } else if (viewType == 3) {
            return new NewLuckyPrizeLargeImgHolder(mInflater.inflate(R.layout.lwby_breader_new_lucky_prize_large_img_layout, parent, false));
        } else if (viewType == 4) {
            return new NewLuckyPrizeLargeVideoHolder(mInflater.inflate(R.layout.lwby_breader_new_lucky_prize_large_video_layout, parent, false));
        } else if (viewType == TYPE_FOOTER) {
            return new NewLuckyPrizeFooterHolder(mInflater.inflate(R.layout.lwby_breader_new_lucky_prize_footer_layout, parent, false));
        }
        return new NewLuckyPrizeSmallHolder(mInflater.inflate(R.layout.lwby_breader_new_lucky_prize_small_layout, parent, false));
    }
}
