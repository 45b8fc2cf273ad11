/*
 * Dispatches string-named audio actions from the business bus to the AudioPlayManager singleton
 * and the play list activity. doBusinessJob picks a branch by action name and casts positional
 * args to the types that branch expects. It returns a Boolean or a manager value for query actions
 * and null otherwise. doAsyncBusinessJob registers or clears listeners under a caller-supplied
 * key, forwarding their events to the bus's result listener, and runs the check dialog flow. The
 * URL entry points do nothing.
 */
package com.sybevik.jianshu;

import android.app.Activity;
import android.content.Context;

import com.sybevik.jianshu.audio.activity.AudioPlayListActivity;
import com.sybevik.jianshu.audio.manager.AudioPlayManager;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.article.BookRespModel;
import com.sybevik.jsmedia.audio.service.AudioService;

import java.util.List;

import jianshu.foundation.bus.BusinessBusObject;

import org.jetbrains.annotations.Nullable;

public class JSAudioBusAcceptor extends BusinessBusObject {
    public JSAudioBusAcceptor(String name) {
        super(name);
    }

    @Override
    public Object doBusinessJob(Context context, String action, Object... args) {
        // The branches up to audio/get_current_audiomodel match case-sensitively with equals; the
        // later ones use equalsIgnoreCase.
        if ("audio/start_play_list".equals(action)) {
            // context must be an Activity, otherwise the cast throws ClassCastException.
            AudioPlayListActivity.start((Activity) context);
        } else if ("audio/set_book_song".equals(action)) {
            // Here args[0] is the AudioModel and args[1] the BookRespModel, the reverse of the
            // audio/play_book_audio branch, although both call playBookAudio(book, audio).
            AudioPlayManager.Companion.getInstance().playBookAudio((BookRespModel) args[1], (AudioModel) args[0]);
        } else if ("audio/play".equals(action)) {
            AudioPlayManager.Companion.getInstance().play();
        } else if ("audio/pause".equals(action)) {
            AudioPlayManager.Companion.getInstance().pause();
        } else if ("audio/is_current_play_audio".equals(action)) {
            return Boolean.valueOf(AudioPlayManager.Companion.getInstance().isCurrentPlayAudio((AudioModel) args[0]));
        } else if ("audio/is_current_play_audio_by_id".equals(action)) {
            // args[0] must be a non-null Long; a null would throw NullPointerException when
            // unboxed.
            return Boolean.valueOf(AudioPlayManager.Companion.getInstance().isCurrentPlayAudio(Long.valueOf(((Long) args[0]).longValue())));
        } else if ("audio/get_current_play_status".equals(action)) {
            return AudioPlayManager.Companion.getInstance().getCurrentPlayStatus();
        } else if ("audio/set_sponsor".equals(action)) {
            AudioPlayManager.Companion.getInstance().setSponsor((String) args[0]);
        } else if ("audio/get_sponsor".equals(action)) {
            return AudioPlayManager.Companion.getInstance().getSponsor();
        } else if ("audio/get_current_audiomodel".equals(action)) {
            return AudioPlayManager.Companion.getInstance().getCurrentPlayAudio();
        } else if ("audio/update_playlist_and_book".equalsIgnoreCase(action)) {
            // args[0] is a raw List passed unchecked, and args[1] is the BookRespModel.
            AudioPlayManager.Companion.getInstance().updatePlayListAndBook((List) args[0], (BookRespModel) args[1]);
        } else if ("audio/get_book".equalsIgnoreCase(action)) {
            return AudioPlayManager.Companion.getInstance().getBook();
        } else {
            if ("audio/unregister_listeners".equalsIgnoreCase(action)) {
                // Removes both the play-status and the audio-change listener registered under this
                // key, undoing audio/set_audiochange_listeners.
                String key = (String) args[0];
                AudioPlayManager.Companion.getInstance().unregisterAudioPlayStatusListener(key);
                AudioPlayManager.Companion.getInstance().unregisterAudioChangeListener(key);
            } else if ("audio/play_audio".equalsIgnoreCase(action)) {
                // args[0] must be a non-null Integer.
                AudioPlayManager.Companion.getInstance().playAudio(((Integer) args[0]).intValue());
            } else if ("audio/play_quick".equalsIgnoreCase(action)) {
                AudioPlayManager.Companion.getInstance().playQuick((AudioModel) args[0]);
            } else if ("audio/update_purchased".equalsIgnoreCase(action)) {
                AudioPlayManager.Companion.getInstance().updatePurchased((String) args[0], (AudioModel) args[1]);
            } else if ("audio/is_audioplaylist_activity".equalsIgnoreCase(action)) {
                Activity activity = (Activity) args[0];
                boolean z = true;
                // Gives false for a null Activity or any Activity other than
                // AudioPlayListActivity.
                if (activity == null || !(activity instanceof AudioPlayListActivity)) {
                    z = false;
                }
                return Boolean.valueOf(z);
            } else if ("audio/play_single_song".equalsIgnoreCase(action)) {
                AudioPlayManager.Companion.getInstance().playSingleAudio((AudioModel) args[0]);
            } else if ("audio/is_Sponsor".equalsIgnoreCase(action)) {
                return Boolean.valueOf(AudioPlayManager.Companion.getInstance().isSponsor((String) args[0]));
            } else if ("audio/play_book_audio".equalsIgnoreCase(action)) {
                // The argument order here is book first, then audio.
                AudioPlayManager.Companion.getInstance().playBookAudio((BookRespModel) args[0], (AudioModel) args[1]);
            }
        }
        // Unknown actions, and branches that only perform an action, return null.
        return null;
    }

    @Override
    public void doAsyncBusinessJob(Context context, String action, BusinessBusObject.AsyncCallResultListener asyncCallResultListener, Object... args) {
        if ("audio/set_audiochange_listeners".equals(action)) {
            final String key = (String) args[0];
            final BusinessBusObject.AsyncCallResultListener resultListener = asyncCallResultListener;
            // Both listeners share the same key, so one key later removes both. The null check on
            // resultListener runs at event time, which means a null listener is still registered
            // but forwards nothing.
            AudioPlayManager.Companion.getInstance().registerAudioPlayStatusListener(key, new AudioService.OnAudioPlayStatusListener() {
                @Override
                public void onPlayStatusChanged(int status) {
                    BusinessBusObject.AsyncCallResultListener listener = resultListener;
                    if (listener != null) {
                        // Forwards the raw status int under the tag PlayStatusChanged.
                        listener.asyncCallResult("PlayStatusChanged", Integer.valueOf(status));
                    }
                }
            });
            AudioPlayManager.Companion.getInstance().registerAudioChangeListener(key, new AudioPlayManager.OnAudioChangeListener() {
                @Override
                public void onAudioChange(@Nullable AudioModel audioModel) {
                    BusinessBusObject.AsyncCallResultListener listener = resultListener;
                    if (listener != null) {
                        // Forwards the new AudioModel, which may be null, under the tag
                        // AudioChanged.
                        listener.asyncCallResult("AudioChanged", audioModel);
                    }
                }
            });
        } else if ("audio/check".equals(action)) {
            final AsyncCallResultListener resultListener = asyncCallResultListener;
            // args[0] must be a Long id. The positive choice sends "play" and the negative choice
            // sends "cancel" to the result listener.
            AudioPlayManager.Companion.check(context, ((Long) args[0]).longValue(), new DialogUtils.PositiveCallback() {
                @Override
                public void onPositiveClicked() {
                    resultListener.asyncCallResult("play");
                }
            }, new DialogUtils.NegativeCallback() {
                @Override
                public void onNegativeCallback() {
                    resultListener.asyncCallResult("cancel");
                }
            });
        } else if ("audio/clear_audiochange_listeners".equals(action)) {
            // Removes only the audio-change listener for the key; the play-status listener
            // registered with it stays in place.
            AudioPlayManager.Companion.getInstance().unregisterAudioChangeListener((String) args[0]);
        }
    }

    /**
     * No URL-based async actions are handled.
     */
    @Override
    public void doAsyncURLJob(Context context, String action, BusinessBusObject.AsyncCallResultListener asyncCallResultListener) {
    }

    @Override
    public Object doURLJob(Context context, String action) {
        // URL actions always return null.
        return null;
    }
}
