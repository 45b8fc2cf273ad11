/*
 * Routes video actions from the business bus, matched case-insensitively, to the Alivc player
 * initialisation and the VideoPlayerManager singleton. Only doBusinessJob acts. It returns a
 * Boolean for the back-press and is_click_action_btn queries and null otherwise, while the async
 * and URL entry points have empty bodies.
 */
package com.sybevik.jianshu;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alivc.player.AliVcMediaPlayer;
import com.sybevik.jianshu.jsvideo.VideoPlayerManager;

import jianshu.foundation.bus.BusinessBusObject;

public class JSVideoBusAcceptor extends BusinessBusObject {
    public JSVideoBusAcceptor(String name) {
        super(name);
    }

    @Override
    public Object doBusinessJob(Context context, String action, Object... args) {
        if ("video/initMediaPlayer".equalsIgnoreCase(action)) {
            // args[0] must be the Application and args[1] a String; wrong types throw
            // ClassCastException.
            AliVcMediaPlayer.init((Application) args[0], (String) args[1]);
        } else if ("video/release_nicevideoplayer".equalsIgnoreCase(action)) {
            VideoPlayerManager.getInstance().releaseCurrentPlayer();
        } else if ("video/on_backpressed".equalsIgnoreCase(action)) {
            // Wraps the manager's handleBackPressed result as a Boolean for the caller.
            return Boolean.valueOf(VideoPlayerManager.getInstance().handleBackPressed());
        } else if ("video/is_click_action_btn".equalsIgnoreCase(action)) {
            // The is_click_action_btn action reads the manager's isFullScreen state.
            return Boolean.valueOf(VideoPlayerManager.getInstance().isFullScreen());
        } else if ("video/set_click_action_btn".equalsIgnoreCase(action)) {
            // args[0] must be a non-null Boolean, since it is unboxed.
            VideoPlayerManager.getInstance().setFullScreen(((Boolean) args[0]).booleanValue());
        }
        return null;
    }

    @Override
    public void doAsyncBusinessJob(Context context, String action, BusinessBusObject.AsyncCallResultListener asyncCallResultListener, Object... args) {
        // The empty-check has no body, so this method does nothing for any action.
        if (TextUtils.isEmpty(action)) {
        }
    }

    @Override
    public Object doURLJob(Context context, String action) {
        // Whatever the action, this returns null.
        if (TextUtils.isEmpty(action)) {
        }
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String action, BusinessBusObject.AsyncCallResultListener asyncCallResultListener) {
        // Empty body; no URL async action is handled.
        if (TextUtils.isEmpty(action)) {
        }
    }
}
