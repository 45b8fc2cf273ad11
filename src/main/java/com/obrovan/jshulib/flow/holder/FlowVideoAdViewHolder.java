/*
 * Presents a video advertisement in the feed: an embedded NiceVideoPlayer driven by a
 * TxVideoPlayerController, plus an optional advertiser header, title, description, bottom link and
 * close menu. bindAd copies one FlowVideoAd into these views and stores it, with the Mon title, in
 * fields that the click handler, setActive and the player listeners read later, so a holder must
 * be bound before those run. The scroll-activation callbacks setActive and deactivate record a
 * show event and start auto-play ads, or stop the player. Playback started by the user goes
 * through checkMobileDataAndPlay, which can ask for confirmation on mobile data before calling
 * playVideo.
 */
package com.obrovan.jshulib.flow.holder;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.visibility.scroll.items.ItemActivationListener;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowObject;
import com.sybevik.jianshu.core.http.models.flow.FlowVideoAd;
import com.sybevik.jianshu.core.http.models.flow.FlowVideoPlayTacking;
import com.sybevik.jianshu.core.http.models.flow.Menu;
import com.sybevik.jianshu.core.http.models.flow.Mon;
import com.sybevik.jianshu.jsvideo.MediaPlayerControl;
import com.sybevik.jianshu.jsvideo.NiceVideoPlayer;
import com.sybevik.jianshu.jsvideo.TxVideoPlayerController;
import com.sybevik.jianshu.jsvideo.VideoPlayerManager;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.flow.adapter.FlowMenuManager;
import com.obrovan.jshulib.flow.util.IRemovedItemListener;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.tracker.AnalysisParams;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.UrlReporter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.NetworkUtil;
import jianshu.foundation.util.ScreenUtils;
import jianshu.foundation.util.SettingsPrefs;

import org.jetbrains.annotations.Nullable;

public class FlowVideoAdViewHolder extends BaseFlowViewHolder implements ItemActivationListener, View.OnClickListener {
    /**
     * The ad from the most recent bind that carried one. onClick, setActive,
     * checkMobileDataAndPlay and the progress listener all read it.
     */
    private FlowVideoAd flowVideoAd;
    /**
     * Used by the close menu to remove this row. It may be null, in which case removal is skipped.
     */
    private BaseRecyclerViewAdapter adapter;
    private Context context;

    private ViewGroup adInfoHeader;
    private ViewGroup videoAdLink;
    private TextView readMoreText;
    private ImageView avatarView;
    private TextView nicknameText;
    private TextView videoTitleText;
    private TextView videoDescText;
    private ImageView closeButton;
    /**
     * Title of the Flow's Mon from the latest bind, attached to the show, play and full-screen
     * analytics events.
     */
    private String monTitle;

    private FrameLayout videoLayout;
    public NiceVideoPlayer videoPlayer;
    public TxVideoPlayerController playerController;

    public FlowVideoAdViewHolder(BaseRecyclerViewAdapter adapter, View containerView) {
        super(containerView);

        this.adapter = adapter;
        context = containerView.getContext();

        adInfoHeader = (ViewGroup) containerView.findViewById(R.id.ad_info_header);
        videoAdLink = (ViewGroup) containerView.findViewById(R.id.video_ad_link);
        readMoreText = (TextView) containerView.findViewById(R.id.read_more);
        avatarView = (ImageView) containerView.findViewById(R.id.iv_avatar);
        nicknameText = (TextView) containerView.findViewById(R.id.tv_nickname);
        videoTitleText = (TextView) containerView.findViewById(R.id.video_ad_title);
        videoDescText = (TextView) containerView.findViewById(R.id.video_ad_desc);
        closeButton = (ImageView) containerView.findViewById(R.id.iv_close);

        videoLayout = getViewById(R.id.fl_video_layout);
        // The video box spans the screen minus a 15 dp margin on each side, at a 16:9 ratio. On a
        // 1080 px screen at density 3, 15 dp is 45 px, so the width is 990 and the height is 990 *
        // 9 / 16 = 556 after integer division.
        int width = ScreenUtils.getScreenWidth() - 2 * DeviceUiUtils.dpToPx(15f);
        videoLayout.getLayoutParams().width = width;
        videoLayout.getLayoutParams().height = width * 9 / 16;
        playerController = new TxVideoPlayerController(context);
        playerController.setNormalScreenControllerEnable(false);
        playerController.setNormalScreenMuteEnable(true);//静音
        // Start requests that the controller intercepts are routed through the mobile-data check
        // instead of playing directly.
        playerController.setOnInterceptListener(new TxVideoPlayerController.OnInterceptListener() {
            @Override
            public void onIntercept(MediaPlayerControl player) {
                checkMobileDataAndPlay(player);
            }
        });

        videoPlayer = getViewById(R.id.nice_video_player);
        videoPlayer.setController(playerController);
    }

    @Override
    public void bindData(@Nullable Flow data, int position) {
        super.bindData(data, position);
        bindAd(data);
    }

    @Override
    public void deactivate(View currentView, int position) {
        // Called when the row stops being the active item, and hands off to pauseVideo.
        pauseVideo();
    }

    private void pauseVideo() {
        // Leaves the player alone when VideoPlayerManager reports a current playing player.
        // Otherwise it calls stopPlayback on this holder's player.
        if (VideoPlayerManager.getInstance().isCurrentPlaying()) {
            return;
        }
        videoPlayer.stopPlayback();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat clicks are ignored, but the Sensors click hook is still called here, as it
        // is on the normal exit at the end.
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (R.id.video_ad_link == v.getId()) {
            // The bottom link acts only when the label has a non-empty URL, the same test bindAd
            // uses to show it. A missing label text is tracked as an empty string.
            FlowVideoAd.Label label = flowVideoAd.getBottom_label();
            if (label != null && !TextUtils.isEmpty(label.getUrl())) {
                UrlRouter.openUrl(context, label.getUrl());
                String labelText = TextUtils.isEmpty(label.getText()) ? "" : label.getText();
                AnalysisParams.ParamsBuilder builder = EventTracker.createAnalysisParams();
                builder.setEventName("click_flow_videoAD_bottom");
                builder.setContent(labelText);
                builder.track();
            }
        } else if (R.id.video_ad_title == v.getId() || R.id.video_ad_desc == v.getId()) {
            // Title and description clicks open the text URL when one is given. Without it they
            // start the video, subject to the mobile-data prompt.
            String clickUrl = flowVideoAd.getClick_text_url();
            if (TextUtils.isEmpty(clickUrl)) {
                checkMobileDataAndPlay(videoPlayer);
            } else {
                UrlRouter.openUrl(context, clickUrl);
            }
        } else if (R.id.iv_avatar == v.getId() || R.id.tv_nickname == v.getId()) {
            // Opening the user centre needs an advertiser user and an Activity context. Otherwise
            // the click does nothing beyond tracking.
            if (flowVideoAd.getUser() != null && context instanceof Activity) {
                BusinessBus.post(context, "mainApps/toUserCenter", flowVideoAd.getUser().getId());
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {
        // No show or play event is recorded until an ad has been bound.
        if (flowVideoAd == null) {
            return;
        }
        // 埋点
        AnalysisParams.ParamsBuilder builder = EventTracker.createAnalysisParams();
        builder.setEventName("show_flow_videoAD");
        builder.setMonTitle(getMonTitle());
        builder.track();

        // Auto-play ads start directly through playVideo and skip the mobile-data check.
        // checkMobileDataAndPlay likewise never prompts for an auto-play ad.
        if (flowVideoAd.isAutoPlay()) {
            playVideo();
            // 埋点
            AnalysisParams.ParamsBuilder playAnalysisParams = EventTracker.createAnalysisParams();
            playAnalysisParams.setEventName("play_flow_videoAD");
            playAnalysisParams.setMonTitle(getMonTitle());
            playAnalysisParams.track();

        }
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue) {
        super.switchTheme(typedValue);

        View itemView = this.itemView;
        Context context = itemView.getContext();
        // Each resolveAttribute call fills the same TypedValue, and its resourceId is read at
        // once. Afterwards the caller's TypedValue holds the last attribute resolved. Null views
        // are skipped.
        Resources.Theme theme = context.getTheme();
        if (nicknameText != null) {
            theme.resolveAttribute(R.attr.note_read_state_color, typedValue, true);
            nicknameText.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }
        if (videoTitleText != null) {
            theme.resolveAttribute(R.attr.gray900, typedValue, true);
            videoTitleText.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }
        if (videoDescText != null) {
            theme.resolveAttribute(R.attr.gray500, typedValue, true);
            videoDescText.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        // The divider and the avatar are looked up from itemView on each call, and each is
        // recoloured only when it is present in the layout.
        View line = itemView.findViewById(R.id.bottom_line);
        if (line != null) {
            theme.resolveAttribute(R.attr.bg_mine, typedValue, true);
            line.setBackgroundResource(typedValue.resourceId);
        }

        ImageView avatar = itemView.findViewById(R.id.iv_avatar);
        if (avatar != null) {
            theme.resolveAttribute(R.attr.avatar_border, typedValue, true);
            avatar.setBackgroundResource(typedValue.resourceId);
        }

    }

    private String getMonTitle() {
        return monTitle;
    }

    /**
     * Does not start this player while another one is full screen (VideoPlayerManager's current
     * player), so two feed videos never play at once.
     */
    private void playVideo() {
        if (VideoPlayerManager.getInstance().isCurrentPlaying() && !videoPlayer.isFullScreen()) {
            return;
        }
        videoPlayer.startPlayback();
    }

    private void bindAd(Flow data) {
        // Stops without changing any view when the flow object or its video ad is missing.
        FlowObject flowObject = data.getFlowObject();
        if (flowObject == null) {
            return;
        }
        final FlowVideoAd videoAd = flowObject.getFlowVideoAd();
        if (videoAd == null) {
            return;
        }
        flowVideoAd = videoAd;

        videoPlayer.setUp(videoAd.getPlayUrl());
        ImageLoader.loadImageDefaultPlaceholder(videoAd.getCoverUrl(), playerController.imageView());
        playerController.setLength(flowVideoAd.getDuration());
        // Listeners are attached only to views made visible. A view left GONE keeps whatever
        // listener it had but cannot be clicked.
        if (videoAd.getBottom_label() != null && !TextUtils.isEmpty(videoAd.getBottom_label().getUrl())) {
            videoAdLink.setVisibility(View.VISIBLE);
            readMoreText.setText(videoAd.getBottom_label().getText());
            videoAdLink.setOnClickListener(this);
        } else {
            videoAdLink.setVisibility(View.GONE);
        }

        // The advertiser header holds the avatar and nickname and appears only when the ad has a
        // user. Both views open the user centre through onClick.
        if (videoAd.getUser() != null) {
            adInfoHeader.setVisibility(View.VISIBLE);
            ImageLoader.loadAvatar(context, avatarView, videoAd.getUser().getAvatar());
            nicknameText.setText(videoAd.getUser().getNickname());
            nicknameText.setOnClickListener(this);
            avatarView.setOnClickListener(this);
        } else {
            adInfoHeader.setVisibility(View.GONE);
        }

        // The title and the description are each hidden on their own when their text is empty or
        // null.
        if (!TextUtils.isEmpty(videoAd.getTitle())) {
            videoTitleText.setVisibility(View.VISIBLE);
            videoTitleText.setText(videoAd.getTitle());
            videoTitleText.setOnClickListener(this);
        } else {
            videoTitleText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(videoAd.getDesc())) {
            videoDescText.setVisibility(View.VISIBLE);
            videoDescText.setText(videoAd.getDesc());
            videoDescText.setOnClickListener(this);
        } else {
            videoDescText.setVisibility(View.GONE);
        }

        // monTitle is taken from the Mon when present. Otherwise it is cleared.
        final Mon mon = data.getMon();
        monTitle = mon != null ? mon.getTitle() : null;

        // Uses the local videoAd captured at this bind, so the URL comes from this ad even if the
        // field is reassigned by a later bind.
        playerController.setActionButton(videoAd.getActionButtonText(), videoAd.getActionButtonUrl(), new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                UrlRouter.openUrl(context, videoAd.getActionButtonUrl());
                VideoPlayerManager.getInstance().setFullScreen(true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Fires every tracking entry whose delay exactly equals the reported progress. An entry
        // with null or empty URLs is skipped, and later entries for the same progress still fire.
        playerController.setOnPlayProgressListener(new TxVideoPlayerController.OnPlayProgressListener() {
            @Override
            public void onPlayProgress(int progress) {
                // mon is the value captured at bind time, so progress is matched against that
                // binding's tracking list.
                if (mon == null) {
                    return;
                }
                List<FlowVideoPlayTacking> trackings = mon.getVideo_tracking();
                if (trackings == null) {
                    return;
                }
                for (FlowVideoPlayTacking tracking : trackings) {
                    if (tracking == null || tracking.getDelay() != progress) {
                        continue;
                    }
                    if (tracking.getUrls() == null) {
                        continue;
                    }
                    if (tracking.getUrls().isEmpty()) {
                        continue;
                    }
                    // Each URL of a matching entry yields one reportUrl call and one full-screen
                    // tracking event. An entry with delay 5 and two URLs produces two of each at
                    // progress 5, and each event carries the controller's full-screen state at
                    // that moment.
                    for (int i = 0; i < tracking.getUrls().size(); i++) {
                        UrlReporter.reportUrl(tracking.getUrls().get(i));

                        HashMap<String, String> params = AnalysisParams.buildVideoAdParams(flowVideoAd, progress);
                        params.put("fullScreen", String.valueOf(playerController.isFullScreen()));
                        EventTracker.trackEventMap(context, "track_flow_videoAD_fullscreen", params);
                    }
                }
            }
        });

        // Entering full screen records a play event tagged with monTitle, which is read when the
        // event fires rather than at bind time.
        videoPlayer.setOnEnterFullScreenListener(new NiceVideoPlayer.OnEnterFullScreenListener() {
            @Override
            public void onEnterFullScreen() {
                AnalysisParams.ParamsBuilder playAnalysisParams = EventTracker.createAnalysisParams();
                playAnalysisParams.setEventName("play_flow_videoAD_fullscreen");
                playAnalysisParams.setMonTitle(getMonTitle());
                playAnalysisParams.track();
            }
        });

        Menu menu = data.getMenu();
        // The close button appears only when the menu has at least one item, and the Flow's Mon is
        // attached to the menu before it can be shown. The click listener is installed either way,
        // but a hidden button takes no clicks.
        if (menu.getItems() == null || menu.getItems().size() <= 0) {
            closeButton.setVisibility(View.GONE);
        } else {
            menu.setFlowMon(data.getMon());
            closeButton.setVisibility(View.VISIBLE);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                showMenu(menu);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void showMenu(Menu menu) {
        FlowMenuManager.INSTANCE.showMenu(
                this.context, menu, new IRemovedItemListener() {
                    @Override
                    public void onItemRemoved() {
                        if (adapter != null) {
                            // Converts the adapter position to a data index by subtracting the
                            // header rows. At adapter position 5 with one header, item 4 is
                            // removed.
                            adapter.removeItem(getAdapterPosition() - adapter.getHeadersCount());
                        }
                    }
                }
        );
    }

    /**
     * Prompts before playing only when the device is on mobile data, the ad is not auto-play and
     * the no_wifi_tip preference is unset. Confirming stores true in that preference, so later
     * calls on mobile data play at once. Any playback here goes through playVideo.
     */
    private void checkMobileDataAndPlay(final MediaPlayerControl player) {
        boolean tip = SettingsPrefs.getBoolean(context, "no_wifi_tip");

        if (NetworkUtil.isMobileConnected(context) && !flowVideoAd.isAutoPlay() && !tip) {
            String message = context.getString(R.string.hint_play_video_consume_mobile_flow);
            // On the dialog path, the video plays only after confirmation. Dismissing the dialog
            // leaves the player untouched.
            DialogUtils.showWarmReminderDialog(context, message, new DialogUtils.PositiveCallback() {
                @Override
                public void onPositiveClicked() {
                    SettingsPrefs.setBoolean(context, "no_wifi_tip", true);
                    playVideo();
                }
            });
        } else {
            playVideo();
        }
    }
}
