/*
 * Routes media actions to the AudioPlayerManager singleton. Sync actions open the playlist screen,
 * set the book and song, play or pause, and read the play status, sponsor or current audio model.
 * Async actions either register a play-status listener and an audio-change listener under a caller
 * key, or run a size check that reports "play" or "cancel". Each action expects its arguments at
 * fixed positions and types in the param array, and actions not listed here return null or do
 * nothing.
 */
package com.sybevik.jianshu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sybevik.jianshu.audio.activity.AudioPlayListActivity;
import com.sybevik.jianshu.audio.player.AudioPlayerManager;
import com.sybevik.jianshu.common.base.dialog.ConfirmDialog;
import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.article.BookRespModel;
import com.sybevik.jsmedia.audio.service.AudioService;

import jianshu.foundation.bus.BusAcceptor;

import org.jetbrains.annotations.Nullable;

public class MediaBusAcceptor extends BusAcceptor {

    public MediaBusAcceptor(String host) {
        super(host);
    }

    @Override
    public Object doBusinessJob(Context context, String action, Object... param) {
        Object result = null;
        // Matching is case-sensitive, and result stays null for every action that only performs a
        // command.
        if (!TextUtils.isEmpty(action)) {
            if ("media/start_play_list".equals(action)) {
                // Context must be an Activity here, or the cast throws.
                AudioPlayListActivity.start((Activity) context);
            } else if ("media/set_book_song".equals(action)) {
                // Callers pass the song first and the book second; setBookSong takes them in the
                // opposite order.
                AudioModel singleSong = (AudioModel) param[0];
                BookRespModel book = (BookRespModel) param[1];
                AudioPlayerManager.Instance.get().setBookSong(book, singleSong);
            } else if ("media/play".equals(action)) {
                AudioPlayerManager.Instance.get().play();
            } else if ("media/pause".equals(action)) {
                AudioPlayerManager.Instance.get().pause();
            } else if ("media/is_current_play_audio".equals(action)) {
                AudioModel dataModel = (AudioModel) param[0];
                // The boolean answer is boxed into result for the caller to cast back.
                result = AudioPlayerManager.Instance.get().isCurrentPlayAudio(dataModel);
            } else if ("media/get_current_play_status".equals(action)) {
                result = AudioPlayerManager.Instance.get().getCurrentPlayStatus();
            } else if ("media/set_sponsor".equals(action)) {
                String sponsor = (String) param[0];
                AudioPlayerManager.Instance.get().setSponsor(sponsor);
            } else if ("media/get_sponsor".equals(action)) {
                result = AudioPlayerManager.Instance.get().getSponsor();
            } else if ("media/get_current_audiomodel".equals(action)) {
                result = AudioPlayerManager.Instance.get().getCurrentAudioModel();
            }
        }
        return result;
    }

    @Override
    public Object doURLJob(Context context, String action) {
        // URL jobs are not handled by this acceptor.
        return null;
    }

    @Override
    public void doAsyncBusinessJob(Context context, String action, final ResultListener resultListener, Object... param) {
        if ("media/set_audiochange_listeners".equals(action)) {
            // Both listeners are registered under this same key, so one key covers status and
            // audio-change callbacks.
            String keyValue = (String) param[0];
            AudioPlayerManager.Instance.get().addPlayStatusListener(keyValue, new AudioService.PlayStatusListener() {
                @Override
                public void onPlayStatusChanged(int status) {
                    if (resultListener != null) {
                        resultListener.onResult("PlayStatusChanged", status);
                    }
                }
            });
            AudioPlayerManager.Instance.get().addAudioChangeListener(keyValue, new AudioPlayerManager.AudioChangeListener() {
                @Override
                public void onAudioChanged(@Nullable AudioModel audioModel) {
                    if (resultListener != null) {
                        // Only the "AudioChanged" tag is forwarded; the new AudioModel is dropped,
                        // so callers must query media/get_current_audiomodel.
                        resultListener.onResult("AudioChanged");
                    }
                }
            });
        } else if ("media/check".equals(action)) {
            // param[0] must be a boxed Long; the cast unboxes it, so null throws.
            long size = (long) param[0];
            AudioPlayerManager.Instance.check(context, size, new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // Unlike the listener branch, resultListener is not null-checked here, so this
                    // action needs a non-null listener.
                    resultListener.onResult("play");
                }
            }, new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    resultListener.onResult("cancel");
                }
            });
        }

    }

    @Override
    public void doAsyncURLJob(Context context, String action, final ResultListener resultListener) {

    }
}
