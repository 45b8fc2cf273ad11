/*
 * Full-screen player for the audio that AudioPlayManager is currently playing, with its play list,
 * a seek bar, play/pause, previous/next and a purchase flow for locked items. onCreate builds the
 * views, shows the current audio, then registers this activity under one listener tag for status,
 * progress, audio-change and book-list callbacks, which keep the screen in step with the shared
 * manager. From Lollipop on, the root layout opens and closes as a circular reveal centred on the
 * floating window's anchor view. Tapping a list item that needs buying goes through login or
 * BuyManager, whose callbacks play the item once the order succeeds.
 */
package com.sybevik.jianshu.audio.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.audio.adapter.AudioPlayListAdapter;
import com.sybevik.jianshu.audio.manager.AudioPlayManager;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.rxjava.events.ActivityCloseEvent;
import com.sybevik.jianshu.common.rxjava.events.BuyAudioSuccessEvent;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.GlobalAudioPlayWindow;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.core.http.models.OrderStatusRespModel;
import com.sybevik.jianshu.core.http.models.pay.BuyModel;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.jspay.manager.BuyManager;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.sybevik.jsmedia.audio.service.AudioService;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;
import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.ScreenUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 音频播放列表的Activity，播放控制界面。
 * <p>
 * 该页面会随着{@link com.sybevik.jianshu.audio.manager.AudioPlayManager} 中全局播放的音频改变而改变，
 * 例如上一首、下一首，播放、暂停等操作。
 */
public class AudioPlayListActivity extends BaseJianShuActivity implements
        AudioService.OnAudioPlayStatusListener,
        AudioService.OnAudioProgressListener,
        AudioPlayManager.OnAudioChangeListener,
        AudioPlayManager.OnBookAudiosListener,
        BuyManager.OnBuyListener {

    /**
     * Centre of the circular reveal, taken from the anchor view in setupRootLayout; it stays 0,0
     * when there is no anchor view, and the exit animation reuses it so the screen closes toward
     * the same point.
     */
    private int revealCenterX;
    private int revealCenterY;
    private View rootLayout;
    private RecyclerView playListView;
    private AudioPlayListAdapter adapter;
    private TextView seekHintView;
    private SeekBar seekBar;
    /**
     * Usable track width, computed lazily on the first drag because getWidth() is 0 before layout.
     */
    private int seekBarWidth;
    /**
     * Horizontal offset of the thumb centre from the seek bar's left edge, added when placing the
     * seek hint.
     */
    private int seekThumbOffset;
    /**
     * True only while the user drags the seek bar, so onProgressChanged ignores the setProgress
     * calls made by updateProgress.
     */
    private boolean isTracking = false;
    private ImageView playPauseView;
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView recorderView;
    private TextView progressTextView;
    private TextView durationView;
    /**
     * Created lazily by the first buyAudio call and reused after that; it stays null if nothing
     * was bought, which is why onActivityResult and onDestroy check it.
     */
    private BuyManager buyManager;
    /**
     * Item being bought, set in buyAudio and read later by the order callbacks.
     */
    private AudioModel currentAudio;
    /**
     * Key used for every register and unregister call; the timestamp suffix gives each instance
     * its own key.
     */
    private String listenerTag;
    private View statusHeightView;


    @Override
    protected void initView() {
        super.initView();
        adjustStatusBarHeight();
        titleView = getViewById(R.id.tv_audio_title);
        recorderView = getViewById(R.id.tv_audio_recorder);
        progressTextView = getViewById(R.id.tv_audio_progress);
        playPauseView = getViewById(R.id.iv_audio_play_pause);
        progressBar = getViewById(R.id.progressbar_audio);
        durationView = getViewById(R.id.tv_audio_duration);
        seekBar = getViewById(R.id.seek_bar);
        // Progress runs from 0 to 1000, so every conversion below divides or multiplies by 1000.
        seekBar.setMax(1000);
        seekHintView = getViewById(R.id.tv_seek_to_hint);
        playListView = getViewById(R.id.rv_audio_play_list);
        playListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AudioPlayListAdapter();
        adapter.setHeaderView(createHeaderView());
        adapter.setOnItemClickedListener(new BaseRecyclerViewAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(View view, int position) {
                onPlayItemClicked(position);
            }
        });
        playListView.setAdapter(adapter);
        // Starts the list scrolled to the manager's current index rather than the top.
        playListView.scrollToPosition(AudioPlayManager.Companion.getInstance().getCurrentPlayAudioIndex());
        seekThumbOffset = getResources().getDimensionPixelSize(R.dimen.spacing_18dp);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags change the hint and time text; programmatic progress updates are
                // skipped.
                if (isTracking) {
                    // Maps per-mille progress back to seconds; for a 180 s audio at progress 250:
                    // 250 * 180 / 1000 = 45, so the hint reads 45 s and showTime gets 45000 ms.
                    int totalSecond = progress * AudioPlayManager.Companion.getInstance().getCurrentPlayAudio().getDuration() / 1000;
                    seekHintView.setText(DateFormatUtil.formatSecondsClockInt(totalSecond));
                    showTime(totalSecond * 1000);
                    updateSeekHintPosition(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = true;
                // Stops the manager's timer during the drag; onStopTrackingTouch restarts it after
                // seeking.
                AudioPlayManager.Companion.getInstance().stopTimer();
                seekBar.setThumb(getResources().getDrawable(R.drawable.audio_seek_thumb_pressed));
                seekHintView.setVisibility(View.VISIBLE);
                int currentPosition = AudioPlayManager.Companion.getInstance().getCurrentPosition();
                seekHintView.setText(DateFormatUtil.formatMillisClock(currentPosition));
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTracking = false;
                seekBar.setThumb(getResources().getDrawable(R.drawable.audio_seek_thumb_normal));
                seekHintView.setVisibility(View.GONE);
                // Seeks by passing the progress and its 1000 scale to the manager, which turns
                // them into a position.
                AudioPlayManager.Companion.getInstance().seekToBy(seekBar.getProgress(), 1000);
                AudioPlayManager.Companion.getInstance().startTimer();
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
    }

    @Override
    protected boolean isStatusBarSwitchTheme() {
        // True only below Lollipop, where adjustStatusBarHeight also collapses the status bar
        // placeholder.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected boolean isOverrideDefaultTransition() {
        return false;
    }

    @Override
    protected boolean isNeedShowAudioPlayWindow() {
        return false;
    }

    /**
     * Writes a millisecond position as clock text into the elapsed-time view.
     */
    private void showTime(int totalMillis) {
        String readableTime = DateFormatUtil.formatMillisClock(totalMillis);
        progressTextView.setText(readableTime);
    }

    private void updateSeekHintPosition(int progress) {
        // Cached after the first call; the width is reduced by the 18dp spacing.
        if (seekBarWidth == 0) {
            seekBarWidth = seekBar.getWidth() - getResources().getDimensionPixelSize(R.dimen.spacing_18dp);
        }
        int hintWidth = seekHintView.getWidth();
        // All operands are int, so the division truncates before the float assignment; with width
        // 900, progress 500, offset 54 and hint 80: 450 + 54 - 40 = 464.
        float newX = seekBarWidth * progress / seekBar.getMax() + seekThumbOffset - hintWidth / 2;
        int screenWidth = ScreenUtils.getScreenWidth();
        // Clamps the hint to the screen so it is never cut off at either edge.
        if (newX < 0) {
            newX = 0f;
        } else if (newX > (screenWidth - hintWidth)) {
            newX = screenWidth - hintWidth;
        }
        seekHintView.setX(newX);
    }

    /**
     * Status 2 shows the pause icon, 1 swaps the button for the spinner, 3 or 5 show the play
     * icon; any other value leaves the views as they are.
     */
    private void updatePlayState(int playStatus) {
        if (playStatus == 2) {
            playPauseView.setImageResource(R.drawable.icon_audio_list_pause);
            progressBar.setVisibility(View.GONE);
            playPauseView.setVisibility(View.VISIBLE);
        } else if (playStatus == 1) {
            progressBar.setVisibility(View.VISIBLE);
            playPauseView.setVisibility(View.INVISIBLE);
        } else if (playStatus == 3 || playStatus == 5) {
            playPauseView.setImageResource(R.drawable.icon_audio_list_play);
            progressBar.setVisibility(View.GONE);
            playPauseView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tears down the shared player and its floating window, then leaves through the normal back
     * path and its exit animation.
     */
    private void closeAudioPlayer() {
        AudioPlayManager.Companion.getInstance().destroyService();
        closeGlobalAudioPlayWindow();
        onBackPressed();
    }

    private View createHeaderView() {
        TextView headerView = (TextView) LayoutInflater.from(this).inflate(R.layout.media_audio_info_header, null);
        // The header is inflated with no parent, and its text is built from a format call that
        // receives the play list size.
        ViewUtils.setTextOrEmpty(String.format("", AudioPlayManager.Companion.getInstance().getPlayList().size()), headerView);
        return headerView;
    }

    /**
     * 调整状态栏占位View的高度为状态栏实际高度；如果API<Build.VERSION_CODES.LOLLIPOP,则直接设为0
     */
    private void adjustStatusBarHeight() {
        statusHeightView = findViewById(R.id.view_status_height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar made translucent so the layout draws beneath it, and the placeholder view
            // below fills that strip.
            DeviceUiUtils.setTranslucentStatusBar(this);
            statusHeightView.getLayoutParams().height = DeviceUiUtils.getStatusBarHeight(this);
        } else {
            statusHeightView.getLayoutParams().height = 0;
        }
    }

    private void togglePlayPause() {
        // Only statuses 2 and 3 toggle; in any other status a tap does nothing.
        int currentStatus = AudioPlayManager.Companion.getInstance().getCurrentPlayStatus();
        if (currentStatus == 2) {
            AudioPlayManager.Companion.getInstance().pause();
            // The floating window takes its own status value, which differs from the manager's
            // code just checked.
            GlobalAudioPlayWindow.Companion.setStatus(2);
        } else if (currentStatus == 3) {
            AudioPlayManager.Companion.getInstance().play();
            GlobalAudioPlayWindow.Companion.setStatus(1);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_activity_audio_play_list);
        // Layout must be set before setupRootLayout and initView look views up, and bindAudioInfo
        // needs those views, so the order matters; listeners are registered last so no callback
        // finds an unbuilt view.
        setupRootLayout(savedInstanceState);
        initView();
        bindAudioInfo(AudioPlayManager.Companion.getInstance().getCurrentPlayAudio());
        registerListeners();
        // 收到关闭事件时，若当前界面处于活动状态则关闭
        registerRxBusEvent(ActivityCloseEvent.class, new SafeConsumer<ActivityCloseEvent>() {
            @Override
            public void consume(ActivityCloseEvent event) {
                if (isActive()) {
                    finish();
                }
            }
        });
    }

    private void registerListeners() {
        // TAG plus the current time in milliseconds.
        listenerTag = TAG + System.currentTimeMillis();
        AudioPlayManager.Companion.getInstance().registerAudioPlayStatusListener(listenerTag, this);
        AudioPlayManager.Companion.getInstance().registerAudioChangeListener(listenerTag, this);
        AudioPlayManager.Companion.getInstance().registerBookAudiosListener(listenerTag, this);
        AudioPlayManager.Companion.getInstance().registerAudioProgressListener(listenerTag, this);
    }

    private void unregisterListeners() {
        AudioPlayManager.Companion.getInstance().unregisterAudioPlayStatusListener(listenerTag);
        AudioPlayManager.Companion.getInstance().unregisterAudioChangeListener(listenerTag);
        AudioPlayManager.Companion.getInstance().unregisterBookAudiosListener(listenerTag);
        AudioPlayManager.Companion.getInstance().unregisterAudioProgressListener(listenerTag);
    }

    /**
     * Shrinks the root from endRadius to 0 around the saved centre; finish() runs only when the
     * animation ends, after the root is hidden so it does not flash back at full size. Below
     * Lollipop nothing happens here.
     */
    protected void runExitAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // For a 1080 x 1920 root: 1920 * 1.1 = 2112 px.
            float endRadius = (float) (Math.max(rootLayout.getWidth(),
                    rootLayout.getHeight())
                    * 1.1);
            Animator revealAnim = ViewAnimationUtils.createCircularReveal(rootLayout,
                    revealCenterX, revealCenterY, endRadius, 0);
            revealAnim.setDuration(400);
            revealAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator anim) {
                    rootLayout.setVisibility(View.INVISIBLE);
                    finish();
                }
            });
            revealAnim.start();
        }
    }

    /**
     * Grows the root from radius 0 to 1.1 times its larger side, so it needs measured sizes, which
     * is why setupRootLayout calls it from a layout listener.
     */
    protected void runEnterAnimation(int centerX, int centerY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float finalRadius = (float) (Math.max(rootLayout.getWidth(),
                    rootLayout.getHeight())
                    * 1.1);// 最大半径
            Animator closeAnimator = ViewAnimationUtils.createCircularReveal(rootLayout, centerX,
                    centerY, 0, finalRadius);
            closeAnimator.setDuration(400L);
            closeAnimator.setInterpolator(new AccelerateInterpolator());
            // The root was hidden in setupRootLayout and is shown just as the reveal starts.
            rootLayout.setVisibility(View.VISIBLE);
            closeAnimator.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Purchase results are forwarded only once buyAudio has created the manager.
        if (null != buyManager) {
            buyManager.buyResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAudioChange(@Nullable AudioModel newAudioModel) {
        // Refreshes the header views, then moves the list's playing marker to the new item.
        bindAudioInfo(newAudioModel);
        adapter.updatePlayItem(newAudioModel);
    }

    @Override
    public void onBackPressed() {
        // Listeners are removed on back, so callbacks stop arriving during the exit animation;
        // onDestroy removes them again with the same tag.
        super.onBackPressed();
        unregisterListeners();
        // On Lollipop and later the reveal animation finishes the activity; earlier versions slide
        // out instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            runExitAnimation();
        } else {
            overridePendingTransition(0, R.anim.slide_bottom_out);
        }
    }

    @Override
    public void onBookRequest(int totalBooks) {
        // Reloads the whole list when the book's audios arrive and scrolls back to the playing
        // item.
        adapter.notifyDataSetChanged();
        playListView.scrollToPosition(AudioPlayManager.Companion.getInstance().getCurrentPlayAudioIndex());
    }

    @Override
    public void onCreateOrderSuccess(String payType, @NotNull BuyRespModel buyRespModel) {
        // Only "buy_article" and "buy_novel" fill title and id, from the audio or from the book;
        // other pay types send the event with just the pay type set.
        switch (payType) {
            case "buy_article":
                PayTrackEventManager.Companion.getMEventmodel().setTitle(currentAudio.getNoteTitle());
                PayTrackEventManager.Companion.getMEventmodel().setMid(currentAudio.getNote_id());
                break;
            case "buy_novel":
                PayTrackEventManager.Companion.getMEventmodel().setTitle(AudioPlayManager.Companion.getInstance().getBook().getName());
                PayTrackEventManager.Companion.getMEventmodel().setMid(AudioPlayManager.Companion.getInstance().getBook().id);
                break;
        }
        PayTrackEventManager.Companion.getMEventmodel().setPayType(payType);
        PayTrackEventManager.Companion.sendCreateOrderEvent(this, buyRespModel, buyManager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterListeners();
        if (buyManager != null) {
            buyManager.destroy();
        }
    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        int id = v.getId();
        if (id == R.id.tv_minimize) {
            onBackPressed();
        } else if (id == R.id.tv_close_audio_player) {
            closeAudioPlayer();
        } else if (id == R.id.iv_audio_play_pause) {
            togglePlayPause();
        } else if (id == R.id.iv_previous) {
            // Records this screen as the sponsor before switching track, which onPlayStatusChanged
            // checks before tracking.
            AudioPlayManager.Companion.getInstance().setSponsor(TAG);
            AudioPlayManager.Companion.getInstance().playPre();
        } else if (id == R.id.iv_next) {
            AudioPlayManager.Companion.getInstance().setSponsor(TAG);
            AudioPlayManager.Companion.getInstance().playNext();
        }
    }

    @Override
    public void onOrderFailed(@Nullable String payType) {
        buyManager.hideProgress();
    }

    @Override
    public void onOrderSuccess(@Nullable String payType, @NotNull OrderStatusRespModel orderStatusRespModel) {
        // Marks the item purchased in the manager, closes the progress shown by onPaySuccess, then
        // plays it through the data-usage check.
        AudioPlayManager.Companion.getInstance().updatePurchased(payType, currentAudio);
        buyManager.hideProgress();
        playAudio(currentAudio);
        if (currentAudio != null) {
            EventBus.getInstance().post(new BuyAudioSuccessEvent(currentAudio.getNoteId()));
        }
    }

    @Override
    public void onPaySuccess(@Nullable String payType, @Nullable BuyRespModel buyRespModel) {
        buyManager.showProgress(this);
    }

    @Override
    public void onPlayStatusChanged(int newPlayStatus) {
        updatePlayState(newPlayStatus);
        // Tracks a play only for status 2002 and only when this screen started the playback.
        if (newPlayStatus == 2002 && AudioPlayManager.Companion.getInstance().isSponsor(TAG)) {
            EventTracker.trackAudioPlay(this,
                    AudioPlayManager.Companion.getInstance().getCurrentPlayAudio(),
                    AudioPlayManager.Companion.getInstance().getBook(), "");
        }
    }

    @Override
    public void onProcess(int currentMillis, int totalSeconds) {
        updateProgress(currentMillis, totalSeconds);
    }

    private void updateProgress(int currentMillis, int totalSeconds) {
        showTime(currentMillis);
        // Integer arithmetic gives per-mille progress; 45300 ms of 180 s: 45300 / 1000 = 45, 45 *
        // 1000 / 180 = 250.
        seekBar.setProgress(currentMillis / 1000 * 1000 / totalSeconds);
    }

    private void playAudio(final AudioModel audio) {
        // check receives the file size and calls back only on a positive answer, and only then is
        // the audio played.
        AudioPlayManager.Companion.check(this, audio.getFilesize(), new DialogUtils.PositiveCallback() {
            @Override
            public void onPositiveClicked() {
                AudioPlayManager.Companion.getInstance().playQuick(audio);
            }
        });
    }

    private void buyAudio(AudioModel currentAudio) {
        // Remembered so the asynchronous order callbacks know which audio to mark purchased and
        // play.
        this.currentAudio = currentAudio;
        if (null == buyManager) {
            buyManager = new BuyManager(this);
            buyManager.setOnBuyListener(this);
        }
        EventTracker.trackEventAndLog(this, "open_audio_pay_alert");
        PayTrackEventManager.Companion.getMEventmodel().setAudioPay(true);
        // Paid books are bought with a BuyModel built from the audio and the book; otherwise the
        // single note is bought by id and price.
        if (AudioPlayManager.Companion.getInstance().isPaidBook()) {
            BuyModel buyModel = BuyModel.toBuyModel(currentAudio, AudioPlayManager.Companion.getInstance().getBook());
            buyManager.buyArticle(buyModel);
        } else {
            buyManager.buyArticle(currentAudio.getNoteId(), currentAudio.getNotePrice());
        }
    }

    private void onPlayItemClicked(int position) {
        // Set before the item lookup so tracking credits this screen for the play.
        AudioPlayManager.Companion.getInstance().setSponsor(TAG);
        final AudioModel audio = adapter.getItem(position);
        // Positions with no item return at once.
        if (audio == null) return;
        AudioPlayManager.Companion.check(this, audio.getFilesize(), new DialogUtils.PositiveCallback() {
            @Override
            public void onPositiveClicked() {
                // Runs after the size check: locked items go to the login route when signed out or
                // to buyAudio otherwise, and free items go to playAudio, which runs the size check
                // a second time.
                if (audio.isNeedBuy()) {
                    if (!LoginChecker.isLoggedIn()) {
                        BusinessBus.post(AudioPlayListActivity.this, "login/callCommonLoginActivity");
                    } else {
                        buyAudio(audio);
                    }
                } else {
                    playAudio(audio);
                }
            }
        });

    }

    private void bindAudioInfo(AudioModel currentAudio) {
        // A null audio leaves the views untouched.
        if (null == currentAudio) return;
        ViewUtils.setTextOrEmpty(currentAudio.getTitle(), titleView);
        ViewUtils.setTextOrEmpty(currentAudio.getDubber(), recorderView);
        // Duration is in seconds here, matching the totalSeconds argument of updateProgress.
        ViewUtils.setTextOrEmpty(DateFormatUtil.formatSecondsClockInt(currentAudio.getDuration()), durationView);
        updateProgress(AudioPlayManager.Companion.getInstance().getCurrentPosition(), currentAudio.getDuration());
        updatePlayState(AudioPlayManager.Companion.getInstance().getCurrentPlayStatus());
    }

    private void setupRootLayout(Bundle savedInstanceState) {
        rootLayout = getViewById(R.id.root_layout);
        // The reveal runs only on a fresh launch on Lollipop or later; a restored or older
        // activity simply shows the root.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootLayout.setVisibility(View.INVISIBLE);
            View anchorView = GlobalAudioPlayWindow.Companion.getAnchorView();
            if (anchorView != null) {
                // Centre of the anchor view in its parent's coordinates, truncated to int.
                revealCenterX = (int) (anchorView.getX() + anchorView.getWidth() / 2);
                revealCenterY = (int) (anchorView.getY() + anchorView.getHeight() / 2);
            }
            ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        // Runs on the first layout pass, once sizes are known, and then removes
                        // itself so the reveal plays only once.
                        runEnterAnimation(revealCenterX, revealCenterY);
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } else {
            rootLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * From Lollipop on, opens as a scene transition from the floating window's anchor view with
     * the shared-element name "transition"; earlier versions slide up from the bottom.
     */
    public static void start(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(context,
                            GlobalAudioPlayWindow.Companion.getAnchorView(),
                            "transition");
            ContextCompat.startActivity(context, new Intent(context, AudioPlayListActivity.class), options.toBundle());
        } else {
            context.startActivity(new Intent(context, AudioPlayListActivity.class));
            context.overridePendingTransition(R.anim.slide_bottom_in, 0);
        }
    }
}
