/*
 * Shows a centered dialog that lists cached native ads, counts the reward tasks the user completes
 * on them, and returns the result to the reader when the dialog closes. The list comes from
 * LuckyPrizeAdCache and is mirrored in mCacheAdList, whose indexes match adapter positions. Ad
 * clicks go to NewLuckyPrizeRewardManager, and its success or failure callbacks refill the visible
 * cards and update the progress header. The back key, an outside tap and the continue button all
 * funnel into one click handler. That handler reports the capped reward total through the static
 * task callback and then dismisses the dialog.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyLuckyPrize;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welvodor.ibreader.luckyprizesdk.R;
import com.welvodor.ibreader.luckyprizesdk.lwbyAdCache.LuckyPrizeAdCache;
import com.welvodor.ibreader.luckyprizesdk.lwbyConfig.LuckyPrizeSDKConfigManager;
import com.welvodor.ibreader.luckyprizesdk.lwbyExternal.AppInstallReceiver;
import com.welvodor.ibreader.luckyprizesdk.lwbyLog.AdLogInfoHelper;
import com.welvodor.ibreader.luckyprizesdk.lwbyLuckyPrize.lwbyWidget.AdListProgressBar;
import com.welvodor.ibreader.luckyprizesdk.lwbyLuckyPrize.lwbyWidget.OutsideClickDialog;
import com.welvodor.ibreader.luckyprizesdk.lwbyManage.LuckyPrizeDisplayManager;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdConfigModel;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdResult;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.CachedNativeAd;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.EventResult;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.ExchangeResult;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.LuckyPrizeConfig;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.Tools;
import com.welvodor.ibreader.luckyprizesdk.lwbyUtil.AnimationUtil;
import com.welvodor.ibreader.luckyprizesdk.lwbyUtil.ToolsToast;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的阅读器surprise页面样式
 */
public class NewLuckyPrizeFragment extends NewLuckyPrizeBaseFragment {

    /**
     * Holds the ads shown in the list, index for index with adapter positions. fillCacheAdInternal
     * relies on this when it swaps cards in place, and onDestroyView destroys every entry.
     */
    private List<CachedNativeAd> mCacheAdList;
    private RecyclerView mRecycler;
    private ImageView arrowView;
    private AdListProgressBar mLuckyPrizeProgress;
    private TextView mLuckyPrizeTitle;
    private TextView mLuckyPrizeSubtitle;
    private TextView mBack;
    private TextView mTvFinishCount;
    private TextView mTvTotalCount;
    private NewLuckyPrizeAdapter mAdapter;
    private NewLuckyPrizeRewardManager mNewLuckyPrizeRewardManager; //曝光和点击管理 成功回调等统一在这里。
    private boolean mPageClick; // 首次点击回调 AdLogInfoHelper.getInstance().generateLuckyPrizeEventLog("2", "2");
    /**
     * True from a load triggered at the list end until a delayed runnable posted by
     * loadLuckyPrizeData clears it 3 seconds later, which blocks repeated loads while the list
     * sits idle at the bottom.
     */
    private boolean mIsLoading;
    /**
     * Last ad the user clicked. It is resumed in onResume and cleared when fillCacheAdInternal
     * destroys it, so a destroyed ad is never resumed.
     */
    private CachedNativeAd mNativeAd;
    // 当前可见item的最后一个,用来可以在复用的时候知道当前处于什么位置
    private int mLastVisibleItem;
    /**
     * Bound to the main looper so delayed retries, the arrow animation and the shake loop all
     * touch views on the UI thread; onDestroy drains it.
     */
    private Handler mHandler;
    private LinearLayoutManager mLinearManager;
    // 当前奖励数
    private int mCurrentRewardNum;

    // 针对异步，如果第一次没有请求到数据，重试标识
    private boolean mRetryLoadAd;
    // 页面根布局
    private View mRootView;
    // 已完成的广告任务数
    private int mCurrentFinishCount;

    // 回调，业务结果回传到阅读器
    private static LuckyPrizeDisplayManager.LuckyPrizeTaskCallback mLPTaskCallback;

    /**
     * Stores the callback in a static field, so the most recent call replaces the callback for
     * every instance. The arguments bundle is empty.
     */
    public static NewLuckyPrizeFragment getInstance(LuckyPrizeDisplayManager.LuckyPrizeTaskCallback cb) {
        mLPTaskCallback = cb;
        NewLuckyPrizeFragment fragment = new NewLuckyPrizeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Counters start at zero here and are reset again in onDestroyView, so a recreated view starts
     * with an empty progress header.
     */
    public NewLuckyPrizeFragment() {
        mCacheAdList = new ArrayList<>();
        mHandler = new Handler(Looper.getMainLooper());
        mCurrentFinishCount = 0;
        mCurrentRewardNum = 0;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Outside taps are consumed and turned into a click on the continue button, so they follow
        // the same reporting and dismiss path instead of a plain cancel.
        OutsideClickDialog dialog = new OutsideClickDialog(getContext(), getTheme());
        dialog.setOnOutsideClickListener(new OutsideClickDialog.OnOutsideClickListener() {
            @Override
            public boolean consumeOutsideClick() {
                if (mBack != null) {
                    // 模拟一次点击，逻辑在mOnClickListener= 的地方处理
                    mBack.performClick();
                }
                return true;
            }
        });
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.lwby_breader_new_lucky_prize_layout, container, false);
        // initView builds the reward manager, so this must run before onResume and onPause, which
        // call the manager directly.
        initView(mRootView);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shake loop and every pending retry, arrow or loading-flag runnable, so none of
        // them touch views after the fragment is gone. The cache read position is reset for the
        // next page.
        mHandler.removeCallbacks(backShakeRunnable);
        mHandler.removeCallbacksAndMessages(null);
        // 重置
        LuckyPrizeAdCache.getInstance().resetIndex();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Counters and the progress bar are cleared, the reward manager is told the page is gone,
        // and every ad object shown is destroyed.
        mCurrentFinishCount = 0;
        mCurrentRewardNum = 0;
        if (mLuckyPrizeProgress != null) {
            mLuckyPrizeProgress.setProgress(0f);
        }
        if (mNewLuckyPrizeRewardManager != null) {
            mNewLuckyPrizeRewardManager.onPageDestroy();
        }
        if (mCacheAdList != null && !mCacheAdList.isEmpty()) {
            for (CachedNativeAd nativeAd : mCacheAdList) {
                if (nativeAd != null) {
                    nativeAd.adDestroy();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mNewLuckyPrizeRewardManager.onPagePause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the ad the user last clicked, for example after returning from its landing page.
        if (mNativeAd != null) {
            mNativeAd.adResume();
        }
        mNewLuckyPrizeRewardManager.onPageResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        //设置点击外部是否能cancel弹框
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setOnKeyListener(mOnKeyListener);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // The window is the screen minus 15dp on each side and 100dp top and bottom. For example,
        // on a 1080 by 2340 pixel screen at density 3 it comes to 990 by 1740 pixels.
        params.width = Tools.getScreenWidth() - Tools.dipToPixel(15) * 2;
        params.height = Tools.getScreenHeight() - Tools.dipToPixel(100) * 2;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(params);
    }

    /**
     * 用缓存中的新广告替换可见区域的卡片，并更新奖励状态
     */
    private void fillCacheAdInternal(int rewardStatus) {
        try {
            // Returns early when filling is switched off in config or there is nothing shown. Any
            // exception is swallowed, so a failed refill never breaks the reward callback.
            if (!LuckyPrizeSDKConfigManager.getInstance().fillAdOpen()) {
                // 未开启广告填充
                return;
            }
            if (mCacheAdList == null || mCacheAdList.isEmpty()) {
                // 空对象没必要填充
                return;
            }
            int firstItem = mLinearManager.findFirstVisibleItemPosition();
            int lastItem = mLinearManager.findLastVisibleItemPosition(); // 最后一个可见
            // If the list is shorter than the last visible index, nothing is replaced. For
            // example, 5 ads with last visible index 6 stop here, while a last index of 5 passes
            // and the loop then skips index 5.
            if (mCacheAdList.size() < lastItem) {
                // 条目不够
                return;
            }
            // 遍历可见的
            for (int i = firstItem; i <= lastItem; i++) {
                if (i >= mCacheAdList.size()) {
                    continue;
                }
                CachedNativeAd adItem = mCacheAdList.get(i);
                // A fresh ad is taken from the cache for the same slot position as the card it
                // replaces; slots with no cached ad keep their old card.
                int position = adItem.adPosItem.adPosLocal;
                adItem = LuckyPrizeAdCache.getInstance().getCachedAdByPosition(position);
                if (adItem == null) {
                    continue;
                }
                handleAdRewardInternal(adItem);
                //替换卡片
                CachedNativeAd oldAd = mCacheAdList.set(i, adItem);
                // The old ad is destroyed only when it really differs from the new one. mNativeAd
                // is cleared first so onResume cannot resume the destroyed ad.
                if (oldAd != null && oldAd != adItem) {
                    if (mNativeAd == oldAd) {
                        mNativeAd = null;
                    }
                    oldAd.adDestroy();
                }
                if (mNewLuckyPrizeRewardManager != null) {
                    mNewLuckyPrizeRewardManager.updateAdapterPositionRewardStatus(i, rewardStatus);
                }
            }
            // Refreshes only the visible range: first index 2 and last index 4 notify 3 items
            // starting at 2.
            mAdapter.notifyItemRangeChanged(firstItem, lastItem - firstItem + 1);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void handleAdReward(List<CachedNativeAd> adList) {
        for (CachedNativeAd ad : adList) {
           handleAdRewardInternal(ad);
        }
    }

    /**
     * Copies the configured reward text onto the ad for the card to display. When the config text
     * is empty, the ad keeps its existing text.
     */
    private void handleAdRewardInternal(CachedNativeAd ad) {
        String des = LuckyPrizeSDKConfigManager.getInstance().getItemAdDesc();
        if (TextUtils.isEmpty(des)) {
            return;
        }
        if (ad != null) {
            ad.mItemAdRewardDesc = des;
        }
    }

    /**
     * 首次出现界面触发的逻辑
     */
    private void initView(View rootView) {
        // Logs the page-shown event once per view creation, before any ads are loaded.
        AdLogInfoHelper.getInstance().generateLuckyPrizeEventLog("2", "1");
        mRecycler = (RecyclerView) rootView.findViewById(R.id.new_lucky_prize_recycler);
        mLinearManager = new LinearLayoutManager(getContext());
        mRecycler.setLayoutManager(mLinearManager);
        setRecyclerViewScrollListener();

        arrowView = mRootView.findViewById(R.id.bottom_arrow_animation_image_view);

        mBack = rootView.findViewById(R.id.new_lucky_prize_continue_read);
        mBack.setOnClickListener(mOnClickListener);
        mLuckyPrizeTitle = rootView.findViewById(R.id.new_lucky_prize_title);
        mLuckyPrizeSubtitle = rootView.findViewById(R.id.new_lucky_subtitle);
        mLuckyPrizeProgress = rootView.findViewById(R.id.new_lucky_prize_progress_bar);
        mTvFinishCount = rootView.findViewById(R.id.new_lucky_prize_finish_count);
        mTvTotalCount = rootView.findViewById(R.id.new_lucky_prize_total_count);
        mAdapter = new NewLuckyPrizeAdapter(getActivity(), mLuckyPrizeCallback);
        mRecycler.setAdapter(mAdapter);
        // 管理
        mNewLuckyPrizeRewardManager = new NewLuckyPrizeRewardManager();
        mNewLuckyPrizeRewardManager.init(mLuckyPrizeRewardCallback);
        mNewLuckyPrizeRewardManager.setActivity(getActivity());
        // When the config is missing, the layout's own texts stay in place.
        initHeadView(); // 逻辑走配置
        initData();
        // 安装完成的receiver
        initAppInstallReceiver();
    }

    private void initHeadView() {
        LuckyPrizeConfig config = LuckyPrizeSDKConfigManager.getInstance().getLuckyPrizeConfig();
        if (config == null) {
            return;
        }
        String title = config.getLuckyPrizeTitle();
        mLuckyPrizeTitle.setText(title);
        String subtitle = config.getLuckyPrizeSubtitle();
        mLuckyPrizeSubtitle.setText(subtitle);
        // back文案
        String str = config.getBackDescription();
        mBack.setText(str);
        String finishTemplate = config.getNeedFinishLuckyPrizeCount();
        // The total field shows the config string as given; refreshHeadInfo fills in the finished
        // side.
        mTvTotalCount.setText(finishTemplate);
    }

    private void initData() {
        // 第一次请求逻辑
        refreshHeadInfo();
        loadLuckyPrizeData();
    }

    private void refreshHeadInfo() {
        // Progress is the reward count over the configured total, capped at full. For example, 4
        // of 10 gives 0.4. A total of 0 with 0 rewards takes the first branch and shows full, so
        // no division by zero happens.
        int allRewardNum = LuckyPrizeSDKConfigManager.getInstance().getTotalNeedFinishCount();
        if (mCurrentRewardNum >= allRewardNum) {
            mLuckyPrizeProgress.setProgress(1.0f);
            mTvFinishCount.setText(String.valueOf(allRewardNum));
        } else {
            float per = mCurrentRewardNum * 1.0f / allRewardNum;
            mLuckyPrizeProgress.setProgress(per);
            mTvFinishCount.setText(String.valueOf(mCurrentRewardNum));
        }
        // 可兑换与否
        if (exchange()) {
            mBack.setBackgroundResource(R.drawable.lwby_breader_new_lucky_prize_continue_bg_selected_bg);
        } else {
            mBack.setBackgroundResource(R.drawable.lwby_breader_new_lucky_prize_continue_bg_unselected_bg);
        }
    }

    /**
     * 从缓存加载广告数据到列表
     */
    private void loadLuckyPrizeData() {
        // 判断ad队列中是否有数据
        boolean retried = mRetryLoadAd;
        // Ads from the cache get the reward description and are appended after existing cards, so
        // repeated loads grow the list rather than replace it.
        List<CachedNativeAd> list = LuckyPrizeAdCache.getInstance().getLuckyPrizeAdList();
        if (list != null && !list.isEmpty()) {
            handleAdReward(list);
            mCacheAdList.addAll(list);
            mAdapter.addAllAdList(mCacheAdList);

            // 移除已经加载出来的数据
            list.clear();
        }

        if (mCacheAdList == null || mCacheAdList.isEmpty()) { // 没有数据
            // Retries once after 1 second when no ads were available. mRetryLoadAd is never reset,
            // so at most one retry is scheduled for the fragment's lifetime.
            if (!mRetryLoadAd) {
                // 延迟1s中在进行重试
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadLuckyPrizeData();
                    }
                }, 1000);
            }
            if (!mCacheAdList.isEmpty()) {
                mAdapter.notifyDataSetChanged();
            }
            mRetryLoadAd = true;
        }
        // 3秒后显示底部箭头动画
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (arrowView != null) {
                        arrowView.setVisibility(View.VISIBLE);
                        Glide.with(getActivity()).load(R.mipmap.lucky_prize_arrow).into(arrowView);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, 3000);
        // 是否在加载的标识变换，不放在回调中而是做放在handler中的转换，保证不被阻碍
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsLoading = false;
            }
        }, 3000);

        // retried was read before the flag was set, so the empty-result event is logged only by a
        // call after the first retry was scheduled, such as the 1 second retry itself or a later
        // scroll load.
        if (retried && (mCacheAdList == null || mCacheAdList.isEmpty())) {
            // 重试后仍没有广告，上报
            AdLogInfoHelper.getInstance().generateLuckyPrizeEventLog("7", "");
        }
    }

    /**
     * 每3秒抖动一次返回按钮
     */
    private Runnable backShakeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mBack == null) {
                    mHandler.removeCallbacks(this);
                } else {
                    AnimationUtil.showShakeAnim(mBack);
                    mHandler.postDelayed(this, 3 * 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /***** 以下是 逻辑 监听 相关的函数 ****/
    private void initAppInstallReceiver() {
        try {
            // When an app finishes installing, its package name goes to the reward manager, which
            // decides whether it completes an install task.
            AppInstallReceiver.register(getActivity(), new AppInstallReceiver.OnReceiveAppInstallCallback() {
                @Override
                public void onReceiveAppInstall(String packageName) {
                    if (mNewLuckyPrizeRewardManager != null) {
                        mNewLuckyPrizeRewardManager.beginInstallTask(packageName);
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 统一onKey事件
     */
    private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the key-up of back is handled, so one press triggers one click. The down event
            // is not consumed and the key-up is, so the dialog does not also cancel itself.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (mBack != null) {
                    mBack.performClick();
                }
                return true;
            } else {
                return false;
            }
        }
    };

    private NewLuckyPrizeRewardManager.OnLuckyPrizeRewardCallback mLuckyPrizeRewardCallback
            = new NewLuckyPrizeRewardManager.OnLuckyPrizeRewardCallback() {
        @Override
        public void onLuckyPrizeRewardFail(int errorCode, String errorMsg) {
            // 填充一次状态
            fillCacheAdInternal(-1);
            EventResult result = new EventResult();
            result.setErrorCode(errorCode);
            result.setErrorMsg(errorMsg);
            AdLogInfoHelper.getInstance().generateLuckyPrizeEventLog("5", "",
                    result);
        }

        @Override
        public void onLuckyPrizeRewardSuccess(int rewardStatus, int position, String positionId) {
            // 填充一次状态
            fillCacheAdInternal(rewardStatus);
            // The shake loop is stopped before any other step. On the early return below it stays
            // stopped, and otherwise it is restarted 3 seconds later.
            mHandler.removeCallbacks(backShakeRunnable);
            int totalNeedFinishCount = LuckyPrizeSDKConfigManager.getInstance().getTotalNeedFinishCount();
            // The check uses the count from before this task, so the last counted task can push
            // the total past the limit. For example, a limit of 5 with 2 per task reaches 6 on the
            // third success, and the fourth success only shows the toast.
            if (mCurrentRewardNum >= totalNeedFinishCount) {
                ToolsToast.showBlackToast("本次奖励已全部领取完，请下次再来哦", false);
                return;
            }
            mCurrentFinishCount = mCurrentFinishCount + 1;
            if (exchange()) {
                // 满足条件开启3s回调
                mHandler.postDelayed(backShakeRunnable, 3 * 1000);
            }
            // The reward total is recomputed from the task count instead of being added to, so it
            // always equals tasks times the configured reward per ad.
            mCurrentRewardNum = mCurrentFinishCount * LuckyPrizeSDKConfigManager.getInstance().getAdItemRewardNum();
            String desc = LuckyPrizeSDKConfigManager.getInstance().getItemAdDesc();
            if (!TextUtils.isEmpty(desc)) {
                ToolsToast.showBlackToast("任务成功," + desc, false);
            } else {
                ToolsToast.showBlackToast("任务成功", false);
            }
            // 刷新head
            refreshHeadInfo();
            // 上报奖励成功事件
            AdLogInfoHelper.getInstance().generateLuckyPrizeEventLog("4", "");
        }
    };

    /**
     * 列表广告曝光和点击回调
     */
    NewLuckyPrizeAdapter.OnNewLuckyPrizeCallback mLuckyPrizeCallback
            = new NewLuckyPrizeAdapter.OnNewLuckyPrizeCallback() {

        // Reports only the ad code id to the reader; ads without a position item are not reported.
        @Override
        public void onNativeAdExposure(CachedNativeAd ad) {
            //广告展示
            // 回调给业务
            if (mLPTaskCallback != null && ad != null) {
                // 转化为请求参数类型的广告回调
                AdConfigModel.AdPosItem adPosItem = ad.adPosItem;
                if (adPosItem != null) {
                    AdResult res = new AdResult();
                    res.setAdCodeId(adPosItem.adCodeId);
                    mLPTaskCallback.onLuckyPrizeAdExposure(res);
                }
            }

        }

        @Override
        public void onNativeAdClick(int adPosition, CachedNativeAd item) {
            // Remembers the clicked ad for onResume before the reward manager starts tracking the
            // click.
            mNativeAd = item;
            // 监听到广告click
            mNewLuckyPrizeRewardManager.onNativeAdClick(adPosition, item);

            // 回调给业务
            if (mLPTaskCallback != null && item != null) {
                // 转化为请求参数类型的广告回调
                AdConfigModel.AdPosItem adPosItem = item.adPosItem;
                if (adPosItem != null) {
                    AdResult res = new AdResult();
                    res.setAdCodeId(adPosItem.adCodeId);
                    mLPTaskCallback.onLuckyPrizeAdClick(res);
                }
            }
            // The first ad click on this page is logged once, since mPageClick is never reset.
            if (!mPageClick) {
                // 页面点击
                AdLogInfoHelper.getInstance().generateLuckyPrizeEventLog("2", "2");
                mPageClick = true;
            }
        }
    };

    /**
     * 判断是否能兑换，兑换即触发返回的逻辑
     */
    private boolean exchange() {
        return true;
    }

    private void setRecyclerViewScrollListener() {
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling stops with the last adapter item visible and no
                // load in progress. mLastVisibleItem comes from the last onScrolled, so it can be
                // stale until the user scrolls again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && mLastVisibleItem + 1 == mAdapter.getItemCount() && !mIsLoading) {
                    // 在刚开始进行了请求，请求结束之前是不能再进行请求的
                    // 但是涉及到结束了加载，之前拿到的position一直不变，其实在滑动的时候会主动在滑动到其余位置再滑动到当前位置
                    if (!mIsLoading) {
                        loadLuckyPrizeData();
                    }
                    // Set after the load call so the guard holds until the 3 second reset posted
                    // inside loadLuckyPrizeData runs.
                    mIsLoading = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mLastVisibleItem = mLinearManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * 点击事件
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The reported total is capped at the configured limit. With a limit of 5 and 6
            // earned, both the result and the event carry 5. The finish event is logged only when
            // at least one task was completed.
            if (v.getId() == R.id.new_lucky_prize_continue_read) {
                // 回调给业务
                if (mLPTaskCallback != null) {
                    ExchangeResult result = new ExchangeResult();
                    result.setCurrentFinishAdCount(mCurrentFinishCount);
                    int totalNeedFinishCount = LuckyPrizeSDKConfigManager.getInstance().getTotalNeedFinishCount();
                    EventResult eventResult = new EventResult();
                    // 回传的时候最大就是配置阈值
                    if (mCurrentRewardNum > totalNeedFinishCount) {
                        result.setTotalRewardNum(totalNeedFinishCount);
                        eventResult.setRewardNumber(totalNeedFinishCount);
                    } else {
                        result.setTotalRewardNum(mCurrentRewardNum);
                        eventResult.setRewardNumber(mCurrentRewardNum);
                    }
                    if (mCurrentFinishCount > 0) {
                        eventResult.setCurrentFinishCount(mCurrentFinishCount);
                        AdLogInfoHelper.getInstance().generateLuckyPrizeEventLog("6", "",
                                eventResult);
                    }
                    mLPTaskCallback.onLuckyPrizeExchangeResult(result);
                }
                // Dismiss allows state loss so closing still works when the host state has already
                // been saved.
                dismissAllowingStateLoss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // If the normal show throws, for example after the host has saved its state, the
            // fragment is added with a commit that allows state loss.
            super.show(manager, tag);
        } catch (Throwable t) {
            // show 失败时改用允许状态丢失的提交
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }
    }
}
