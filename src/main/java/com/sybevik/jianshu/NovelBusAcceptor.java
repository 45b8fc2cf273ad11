/*
 * Handles novel actions posted on the business bus: opening the novel reader activity in several
 * forms, showing a chapter list popup, and sending analytics events. doBusinessJob matches the
 * action case-insensitively and always returns null. For the analytics action, postNovelEvent
 * reads an event type code from args[0] and resolves a tracking name in a first switch, stopping
 * if that name is empty. A second switch then picks which EventTracker or payment tracking call to
 * make and what it reads from args[1] onward. The async and URL entry points have empty bodies.
 */
package com.sybevik.jianshu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.sybevik.jianshu.common.view.safewebview.AbsSafeWebView;
import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.article.BookRespModel;
import com.sybevik.jianshu.jspay.manager.BuyManager;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.sybevik.jianshu.novel.activity.NovelMainActivity;
import com.sybevik.jianshu.novel.widget.ChapterListWindow;
import com.obrovan.wireless.tracker.EventTracker;

import java.util.HashMap;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.bus.BusinessBusObject;

public class NovelBusAcceptor extends BusinessBusObject {
    public NovelBusAcceptor(String name) {
        super(name);
    }

    private void postNovelEvent(Context context, Object[] args) {
        // args[0] must be a non-null Integer; a null throws NullPointerException on unboxing.
        int eventType = (Integer) args[0];
        // Maps the event type to its tracking event name
        String eventName;
        switch (eventType) {
            case 3001:
                eventName = "";
                break;
            case 3002:
                eventName = "";
                break;
            case 3003:
                eventName = "";
                break;
            case 3004:
                eventName = "";
                break;
            case 3005:
                eventName = "";
                break;
            case 3006:
                eventName = "";
                break;
            case 3007:
                eventName = "";
                break;
            case 3008:
                eventName = "";
                break;
            case 3009:
                eventName = "";
                break;
            case 3010:
                eventName = "";
                break;
            case 3011:
                eventName = "";
                break;
            case 3013:
                eventName = "";
                break;
            case 3015:
                eventName = "";
                break;
            case 3016:
                eventName = "";
                break;
            case 3017:
                eventName = "";
                break;
            case 3020:
                eventName = "";
                break;
            case 3022:
                eventName = "";
                break;
            case 3023:
                eventName = "";
                break;
            case 3024:
                eventName = "";
                break;
            case 3025:
                eventName = "";
                break;
            default:
                eventName = "";
                break;
        }
        // Nothing is tracked when the resolved name is empty, so only codes with a non-empty name
        // reach the second switch.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // Codes 3014, 3018, 3019 and 3021 have branches here but take their name from the first
        // switch's default case.
        switch (eventType) {
            case 3001:
                // Codes 3001 and 3002 send a toggle event with true and false respectively; they
                // do not pass eventName.
                EventTracker.trackToggleEvent(context, true, "");
                break;
            case 3002:
                EventTracker.trackToggleEvent(context, false, "");
                break;
            case 3007: {
                Object value = args[1];
                // args[1] may be any object, but it is stringified, so a null value throws
                // NullPointerException.
                EventTracker.trackEventWithParams(context, eventName,
                        EventTracker.keyList(new String[]{}),
                        EventTracker.valueList(new String[]{value.toString()}));
                break;
            }
            case 3014: {
                BookRespModel book = (BookRespModel) args[1];
                // Fetches the current audio by posting audio/get_current_audiomodel on the bus,
                // which JSAudioBusAcceptor answers from AudioPlayManager. args[1] must be a
                // BookRespModel.
                EventTracker.trackAudioPlay(context,
                        (AudioModel) BusinessBus.post(context, "audio/get_current_audiomodel"), book, "");
                break;
            }
            case 3016: {
                Notebook notebook = (Notebook) args[1];
                // A null Notebook in args[1] skips tracking for 3016.
                if (notebook != null) {
                    EventTracker.trackEventWithParams(context, eventName,
                            EventTracker.keyList(new String[]{}),
                            EventTracker.valueList(new String[]{notebook.getName()}));
                }
                break;
            }
            case 3017:
            case 3020:
            case 3022:
                // For 3017, 3020 and 3022, args[1] must be a HashMap and is passed through as the
                // event's parameters.
                EventTracker.trackEventMap(context, eventName, (HashMap) args[1]);
                break;
            case 3018: {
                BuyRespModel buyResp = (BuyRespModel) args[1];
                BuyManager buyManager = (BuyManager) args[2];
                // args[1] must be a BuyRespModel and args[2] a BuyManager; eventName is not used
                // for this code.
                PayTrackEventManager.Companion.sendCreateOrderEvent(context, buyResp, buyManager);
                break;
            }
            case 3019: {
                Notebook notebook = (Notebook) args[1];
                EventTracker.trackAudioPlay(context,
                        (AudioModel) BusinessBus.post(context, "audio/get_current_audiomodel"),
                        BookRespModel.toBook(notebook), "");
                break;
            }
            case 3021:
                // args[1] must be a String, sent with the fixed content type "book".
                EventTracker.trackContentEvent(context, "book", (String) args[1]);
                break;
            default:
                // Any other code with a name tracks a plain event carrying no parameters.
                EventTracker.trackEvent(context, eventName);
                break;
        }
    }

    @Override
    public Object doBusinessJob(Context context, String action, Object... args) {
        if ("novel/toPostAnalysisEvent".equalsIgnoreCase(action)) {
            postNovelEvent(context, args);
        } else if ("novel/toNovel".equalsIgnoreCase(action)) {
            // context must be an Activity, args[0] a Notebook and args[1] a String.
            NovelMainActivity.startNovel((Activity) context, (Notebook) args[0], (String) args[1]);
        } else if ("novel/toNovelForResult".equalsIgnoreCase(action)) {
            // The fixed value 2007 is passed here and in the branch below, so results from either
            // launch arrive with the same value.
            NovelMainActivity.startNovelForResult((Activity) context, (Notebook) args[0], (String) args[1], 2007);
        } else if ("novel/toNovelForResultWithParams".equalsIgnoreCase(action)) {
            // Also needs args[2] as a String and args[3] as a non-null Boolean, which is unboxed.
            NovelMainActivity.startNovelWithSource((Activity) context, (Notebook) args[0], (String) args[1], 2007, (String) args[2], ((Boolean) args[3]).booleanValue());
        } else if ("novel/showChapterWindow".equalsIgnoreCase(action)) {
            // args[0] must be an ArticleDetailModel and args[1] the AbsSafeWebView the popup is
            // anchored to, shown at the bottom with zero offsets.
            new ChapterListWindow(context, (ArticleDetailModel) args[0]).showAtLocation((AbsSafeWebView) args[1], Gravity.BOTTOM, 0, 0);
        }
        return null;
    }

    @Override
    public void doAsyncBusinessJob(Context context, String action, BusinessBusObject.AsyncCallResultListener asyncCallResultListener, Object... args) {
        // The empty-check has no body, so no async action is handled.
        if (TextUtils.isEmpty(action)) {
        }
    }

    @Override
    public Object doURLJob(Context context, String action) {
        // This always returns null.
        if (TextUtils.isEmpty(action)) {
        }
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String action, BusinessBusObject.AsyncCallResultListener asyncCallResultListener) {
        // Empty body; URL async actions are ignored.
        if (TextUtils.isEmpty(action)) {
        }
    }
}
