/*
 * Reacts to taps on a chapter row's play button according to the button's current status. 1003,
 * the purchase state, requires login and then opens the purchase dialog with analytics and
 * audio-pay tracking. 1002 pauses playback. 1001 reports the play to the row's listener and asks
 * the bus to check the audio's file size, and PlayCallbackListener then starts playback.
 */
package com.sybevik.jianshu.novel.view;

import android.content.Context;

import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.article.BookRespModel;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.obrovan.jshulib.widget.CommonPlayView;

import jianshu.foundation.bus.BusinessBus;

class PlayButtonClickListener implements CommonPlayView.onViewClickedListener {

    final ChapterNormalItemLayout layout;
    final Context context;
    final AudioModel audio;
    final BookRespModel book;

    PlayButtonClickListener(ChapterNormalItemLayout context, Context context1, AudioModel audio, BookRespModel book) {
        this.layout = context;
        this.context = context1;
        this.audio = audio;
        this.book = book;
    }

    @Override
    public void onViewClicked() {
        // Rapid repeated taps are ignored, so one gesture cannot trigger two purchases or plays.
        if (ViewUtils.isRapidClick()) {
            return;
        }
        if (layout.playView.getViewStatus() == 1003) {
            if (!LoginChecker.isLoggedIn()) {
                // Without login, a login screen opens and the purchase flow stops.
                BusinessBus.post(context, "login/callCommonLoginActivityForResult", 1004);
                return;
            }
            layout.showPurchaseDialog();
            BusinessBus.post(context, "novel/toPostAnalysisEvent", 3013);
            PayTrackEventManager.Companion.getMEventmodel().setAudioPay(true);
        } else {
            if (layout.playView.getViewStatus() == 1002) {
                BusinessBus.post(context, "audio/pause");
            } else if (layout.playView.getViewStatus() == 1001) {
                // A listener must have been set through setOnItemClickListener before the row can
                // play.
                layout.itemClickListener.onPlay();
                // The check gets the file size, and its answer comes back asynchronously to
                // PlayCallbackListener.
                BusinessBus.postByCallback(context, "audio/check", new PlayCallbackListener(this), audio.getFilesize());
            }
        }
    }

}
