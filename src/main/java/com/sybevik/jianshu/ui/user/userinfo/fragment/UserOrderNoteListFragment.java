/*
 * Shows one user's notes as a paged list that can be sorted by share time or by likes. The factory
 * stores the user id, note count, nickname and tag in the arguments, onAttach copies them into
 * fields, and initAdapter uses them to set up the adapter and the page requests. Each request
 * sends order_by, page and a count of 15, then passes the result to the inherited success
 * handlers. From attach to detach the fragment listens for editor note change events, and an event
 * of type 2 or 3 makes later resumes reload the list.
 */
package com.sybevik.jianshu.ui.user.userinfo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sybevik.jianshu.common.bus.events.EditorNoteChangedEvent;
import com.sybevik.jianshu.core.http.NoteApi;
import com.sybevik.jianshu.core.http.callback.NoteListCallback;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.NoteListFragment;
import com.sybevik.jianshu.ui.user.userinfo.adapter.UserNoteListAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;

import jianshu.foundation.bus.EventBus;
import jianshu.foundation.bus.EventSubscriber;
import jianshu.foundation.util.APIUtil;
import jianshu.foundation.util.Logger;

public class UserOrderNoteListFragment extends NoteListFragment {
    private Disposable                 mOnEditorNoteChangedSubscription;
    private boolean                    isRefreshData = false;
    private UserNoteListAdapter        orderListAdapter;
    public  String                     nameTag       = "";
    private int                        noteCount;
    private APIUtil.USER_NOTE_ORDER_BY orderBy       = APIUtil.USER_NOTE_ORDER_BY.shared_at;
    private String                     nickname;
    private String userId;

    /**
     * The bundle keys written here must match the ones onAttach reads, or those fields keep their
     * defaults.
     */
    public static UserOrderNoteListFragment newInstance(String id, int note_count, String arrName, String nickName) {
        UserOrderNoteListFragment userOrderNoteListFragment = new UserOrderNoteListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("note_count", note_count);
        arguments.putString("user_id", id);
        arguments.putString("nick_name", nickName);
        arguments.putString("KEY_NAME", arrName);
        userOrderNoteListFragment.setArguments(arguments);
        return userOrderNoteListFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set only by the event subscriber and is never cleared here, so after one
        // matching event every later resume reloads.
        if (isRefreshData) {
            requestData();
            orderListAdapter = (UserNoteListAdapter) mAdapter;
            orderListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // With no arguments the fields keep their defaults, and a missing key gives null strings,
        // which is why initAdapter checks nameTag for null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            nameTag = arguments.getString("KEY_NAME");
            userId = arguments.getString("user_id");
            noteCount = arguments.getInt("note_count");
            nickname = arguments.getString("nick_name");
        }

        // The returned subscription is kept so onDetach can cancel exactly this listener.
        mOnEditorNoteChangedSubscription = EventBus.getDefault()
                .subscribe(EditorNoteChangedEvent.class, new EventSubscriber<EditorNoteChangedEvent>() {
            @Override
            public void onEvent(EditorNoteChangedEvent onEditorNoteChangedEvent) {
                if (2 == onEditorNoteChangedEvent.getType()
                        || 3 == onEditorNoteChangedEvent.getType()) {
                    isRefreshData = true;
                }
            }
        });
    }

    @Override
    public void onDetach() {
        // Unsubscribing here stops events from changing a fragment that is no longer attached.
        EventBus.getDefault().unsubscribe(mOnEditorNoteChangedSubscription);
        super.onDetach();
    }

    @Override
    protected void initAdapter() {
        // The adapter starts with no data, and nameTag and nickname come from onAttach, so they
        // are set here only if onAttach ran first.
        mAdapter = new UserNoteListAdapter(getActivity(), null, nameTag);
        if (nameTag != null && nameTag.equals("个人主页")) {
            mAdapter.setShowHeader(false);
        }
        orderListAdapter = (UserNoteListAdapter) mAdapter;
        if (orderListAdapter != null) {
            orderListAdapter.setUserInfo(true, nickname);

        }
        orderListAdapter.setNoteCount(noteCount);
        orderListAdapter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                Logger.d(this, "onItemSelected : " + position);
                // Position 0 maps to shared_at and position 1 to likes_count. For example,
                // choosing position 1 while sorted by shared_at sets likes_count and reloads.
                APIUtil.USER_NOTE_ORDER_BY orderBy = null;
                switch (position) {
                    case 0:
                        orderBy = APIUtil.USER_NOTE_ORDER_BY.shared_at;
                        break;
                    case 1:
                        orderBy = APIUtil.USER_NOTE_ORDER_BY.likes_count;
                        break;
                }
                // Selecting the order already in use sends no request, so repeated selection
                // events don't reload the list.
                if (orderBy != UserOrderNoteListFragment.this.orderBy) {
                    UserOrderNoteListFragment.this.orderBy = orderBy;
                    requestData();
                }
                // Analytics tracking runs on every selection, whether or not the order changed.
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // PAGE tells the base class to page by page number, which it passes to requestNextPage.
        setOnGetRequestUrlListener(new RequestUrlListener() {

            @Override
            public void requestFirstPage() {
                HashMap<String, String> data = new HashMap<String, String>();
                // The enum constant's name goes out as is, such as "shared_at" or "likes_count",
                // so renaming a constant changes the request.
                data.put("order_by", orderBy.name());
                data.put("page", String.valueOf(1));
                // The page size is 15 in both the first-page and next-page requests, so changing
                // one without the other makes pages uneven.
                data.put("count", String.valueOf(15));
                NoteApi.getInstance().requestNotes(userId, data, new NoteListCallback<List<Note>>() {
                    @Override
                    public void onSuccess(List<Note> body) {
                        // The first-page callback overrides only onSuccess, so errors and the end
                        // of the call get NoteListCallback's default handling.
                        isSuccess = true;
                        processSuccessedNormalRequest(body);
                    }
                });
            }

            @Override
            public void requestNextPage(int next_page, Note note) {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("order_by", orderBy.name());
                data.put("page", String.valueOf(next_page));
                data.put("count", String.valueOf(15));
                NoteApi.getInstance().requestNotes(userId, data, new NoteListCallback<List<Note>>() {
                    @Override
                    public void onSuccess(List<Note> body) {
                        isSuccess = true;
                        processSuccessedNextRequest(body);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // On failure the list is left as it was, and only the inherited isSuccess
                        // flag records the error.
                        isSuccess = false;
                    }

                    @Override
                    public void onEnd() {
                        // The base class finishes the next-page load here through
                        // processEndNextRequest.
                        processEndNextRequest();
                    }
                });

            }

            // Nothing happens when the first note is loaded.
            @Override
            public void onFirstNoteLoaded(Note note) {
            }
        }, PAGE_TYPE.PAGE);
    }

}
