/*
 * Shows a list of notes, each row with a title and one action button, and sends that button's
 * action to the server for the given collection id. Each row's button carries its position as a
 * tag. Under R.id.key_tag it also carries a flag saying whether the note is already in, or pending
 * for, the collection, and the shared click listener reads both to pick an action. In collection
 * mode the actions add the note directly or remove it; otherwise they submit the note or, after a
 * confirmation dialog, withdraw the submission. Each successful reply changes the note's
 * collection_note_state in the list, and updateSubmitButton redraws the button from that state.
 */
package com.sybevik.jianshu.ui.user.collection.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.view.ProgressHelper;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionRB;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionState.COLLECTION_NOTE_STATE;
import com.sybevik.jianshu.core.http.models.CollectionSubmitNote;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.TimelineRB.CollectionNoteObj;
import com.sybevik.jianshu.jsuser.R;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * Rows are built from the shared notes list, so a row's button text and flag come from each note's
 * collection_note_state rather than from state kept in the views.
 */
public class CollectionSubmitAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * One listener is shared by every row's button and attached once in NoteViewHolder2. It relies
     * on getView having set the position tag, and on updateSubmitButton having set the key_tag
     * flag, before any click.
     */
    View.OnClickListener operationClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.text_submit_operation) {
                int position = (int) v.getTag();
                // The flag is true when the note is included or pending, so a click undoes that;
                // it is false when the note is not included, so a click adds or submits it.
                boolean isCancelSubmit = (boolean) v.getTag(R.id.key_tag);
                // The analytics event for each branch is sent at click time, whatever the dialog
                // answer or the server reply turns out to be.
                if (isCancelSubmit) {
                    if (isCollectionMode) {
                        cancelSubmission(v, position);
                    } else {
                        // Outside collection mode a withdrawal first asks for confirmation; in
                        // collection mode the removal is sent at once.
                        confirmWithdraw((TextView) v, position);
                    }
                    //  投稿到专题列表  点击 “撤回”按钮
                    EventTracker.trackEvent(context, "remove_from_collection");
                } else {
                    if (isCollectionMode) {
                        collectNote(v, position);
                    } else {
                        submitNote(v, position);
                    }
                    //  投稿到专题列表  点击 “投稿”按钮
                    EventTracker.trackEvent(context, "submit_to_collection");
                }
            }
            // Runs for every click this listener receives, not only clicks on the action button.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * The caller's list is kept as is, not copied, so the caller and getNotes see the state
     * changes made after each request.
     */
    private List<CollectionSubmitNote> notes;
    /**
     * Sent with every request; it is converted to a String for every call except
     * submitCollectionNote, which takes the long.
     */
    private long collectionId;
    /**
     * Chooses between the collect/remove and submit/withdraw actions, and between the shou_ru and
     * tou_gao labels for a note that is not included.
     */
    private boolean isCollectionMode;
    /**
     * Cached from the context for the button colours set in updateSubmitButton.
     */
    private Resources resources;

    public CollectionSubmitAdapter(Context c, List<CollectionSubmitNote> l, boolean isCollectionMode, long collectionId) {
        notes = l;
        this.collectionId = collectionId;
        context = c;
        this.isCollectionMode = isCollectionMode;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public CollectionSubmitNote getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so ids do not stay with a note when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoteViewHolder2 holder;

        // A recycled row keeps its holder in the view tag, so view lookups and listener setup run
        // once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_pop_collecton_submit, parent, false
            );
            holder = new NoteViewHolder2(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NoteViewHolder2) convertView.getTag();
        }

        CollectionSubmitNote n = notes.get(position);

        holder.titleView.setText(n.title);
        // The position is re-tagged on every bind because recycled buttons move between rows.
        holder.operationButton.setTag(position);
        // This also sets the key_tag flag that the click listener casts to boolean.
        updateSubmitButton(n, holder.operationButton);
        return convertView;
    }

    /**
     * Submits the note, then maps the server's state to a local one: approved becomes included,
     * pending stays pending, and any other state becomes not_included.
     */
    private void submitNote(View v, int position) {
        final CollectionSubmitNote n = notes.get(position);
        final TextView submitButton = (TextView) v;
        // Called with false here and with true in onCompleted, bracketing the request.
        ProgressHelper.setProgressVisible(v, false);

        ApiManager.getInstance().submitCollectionNote(collectionId, String.valueOf(n.id),
                new DefaultHttpCallback<CollectionSubmissionRB>() {

                    @Override
                    public void onSuccess(CollectionSubmissionRB result) {
                        // A null reply only shows the failure toast and leaves the note's state
                        // unchanged.
                        if (result == null) {
                            SafeToast.showResId(context, R.string.collection_submit_fail);
                            return;
                        }

                        String submitResult;
                        // With can_submission the prompt is filled with submitted_count and
                        // submissions_left; otherwise it is filled with submitted_count only.
                        if (result.can_submission) {
                            submitResult = String.format(context.getString(R.string.prompt_can_submission),
                                    result.submitted_count, result.submissions_left);
                        } else {
                            submitResult = String.format(context.getString(R.string.prompt_can_not_submission),
                                    result.submitted_count);
                        }

                        //埋点
                        EventTracker.trackCollectionSubmit(context, "");

                        switch (result.state) {
                            case approved:
                                n.collection_note_state = COLLECTION_NOTE_STATE.included;
                                SafeToast.showShort(context, submitResult);
                                break;
                            case pending:
                                n.collection_note_state = COLLECTION_NOTE_STATE.pending;
                                SafeToast.showShort(context, submitResult);
                                break;
                            // Other states show the decline toast instead of the count message.
                            default:
                                n.collection_note_state = COLLECTION_NOTE_STATE.not_included;
                                SafeToast.showResId(context, R.string.collection_submit_decline);
                                break;
                        }
                        updateSubmitButton(n, submitButton);
                    }

                    @Override
                    public void onCompleted() {
                        // Undoes the setProgressVisible(v, false) call made before the request.
                        ProgressHelper.setProgressVisible(v, true);
                    }

                    @Override
                    public void failedErrors(List<com.sybevik.jianshu.core.http.error.Error> errors) {
                        super.failedErrors(errors);
                    }

                    @Override
                    public void onFailure(int statusCode, String description) {
                        // An empty description gets a fixed message about the submission limit;
                        // any other description is handled by the base callback.
                        if (TextUtils.isEmpty(description)) {
                            SafeToast.showShort(context, "投稿失败，请检查投稿次数是否已达上限");
                        } else {
                            super.onFailure(statusCode, description);
                        }
                    }
                });
    }

    /**
     * Sets the text, colours, background and key_tag flag from the note's state. Included gets the
     * gray yi_chu label with flag true, pending gets the theme-coloured che_hui label with flag
     * true, and not_included or any other value gets a green label with flag false. The pending
     * view is looked up as a sibling under the button's parent and may be absent, hence the null
     * checks.
     */
    private void updateSubmitButton(CollectionSubmitNote note, TextView submitButton) {
        View pendingView = ((ViewGroup) submitButton.getParent()).findViewById(R.id.text_submit_pending);
        switch (note.collection_note_state) {
            case included:
                submitButton.setVisibility(View.VISIBLE);
                if (pendingView != null) pendingView.setVisibility(View.GONE);
                submitButton.setText(R.string.yi_chu);
                submitButton.setTextColor(resources.getColor(R.color.gray));
                submitButton.setBackgroundResource(R.drawable.selector_btn_gray_frame);
                submitButton.setTag(R.id.key_tag, true);
                break;
            // Pending changes neither the button's visibility nor the pending view, so both keep
            // whatever the recycled row last had.
            case pending:
                submitButton.setText(R.string.che_hui);
                submitButton.setTag(R.id.key_tag, true);
                submitButton.setTextColor(resources.getColor(R.color.theme_color));
                submitButton.setBackgroundResource(R.drawable.selector_btn_theme_frame);
                break;
            case not_included:
            default:
                submitButton.setVisibility(View.VISIBLE);
                if (pendingView != null) pendingView.setVisibility(View.GONE);
                if (isCollectionMode) {
                    submitButton.setText(R.string.shou_ru);
                } else {
                    submitButton.setText(R.string.tou_gao);
                }
                submitButton.setTextColor(resources.getColor(R.color.green_common));
                submitButton.setBackgroundResource(R.drawable.shap_rect_green_frame);
                submitButton.setTag(R.id.key_tag, false);
                break;
        }
    }

    /**
     * Returns the adapter's own list, which reflects the state changes made by finished requests.
     */
    public List<CollectionSubmitNote> getNotes() {
        return notes;
    }

    /**
     * Adds the note to the collection directly. Only a non-null reply marks it included, shows the
     * success toast and tracks the event; a null reply leaves the button as it was.
     */
    private void collectNote(View v, int position) {

        final CollectionSubmitNote collectionNote = notes.get(position);
        final TextView operationButton = (TextView) v;
        ProgressHelper.setProgressVisible(v, false);
        ApiManager.getInstance().getCollectionNote(String.valueOf(collectionId), String.valueOf(collectionNote.id),
                new DefaultHttpCallback<CollectionNoteObj>() {
                    @Override
                    public void onSuccess(CollectionNoteObj result) {
                        if (result != null) {
                            collectionNote.collection_note_state = COLLECTION_NOTE_STATE.included;
                            updateSubmitButton(collectionNote, operationButton);
                            SafeToast.showResId(context, R.string.shou_ru_cheng_gong);
                            EventTracker.trackCollectionSubmit(context, "");
                        }
                    }

                    @Override
                    public void onCompleted() {
                        ProgressHelper.setProgressVisible(v, true);
                    }
                });
    }

    /**
     * Negative positions are rejected before the list is read. The progress call here is undone by
     * the negative callback, or by withdrawSubmission's onCompleted after a positive answer.
     */
    private void confirmWithdraw(final TextView button, int position) {
        if (position < 0) {
            throw new IllegalArgumentException("Illegal position: " + position);
        }

        ProgressHelper.setProgressVisible(button, false);

        final CollectionSubmitNote submitNote = notes.get(position);
        DialogUtils.showConfirmDialog(context, null,
                context.getString(R.string.isneed_withdraw_submit),
                context.getString(R.string.shi),
                context.getString(R.string.fou),
                new DialogUtils.PositiveCallback() {
                    @Override
                    public void onPositiveClicked() {
                        withdrawSubmission(submitNote, button);
                    }
                },
                new DialogUtils.NegativeCallback() {
                    @Override
                    public void onNegativeCallback() {
                        ProgressHelper.setProgressVisible(button, true);
                    }
                });
    }

    /**
     * Sends the withdrawal through submitCollection and, on success, marks the note not_included
     * without looking at the reply body.
     */
    private void withdrawSubmission(final CollectionSubmitNote collectionNote, final TextView button) {

        ApiManager.getInstance().submitCollection(String.valueOf(collectionId),
                String.valueOf(collectionNote.id),
                new DefaultHttpCallback<CollectionSubmissionRB>() {
                    @Override
                    public void onSuccess(CollectionSubmissionRB result) {
                        collectionNote.collection_note_state = COLLECTION_NOTE_STATE.not_included;
                        updateSubmitButton(collectionNote, button);
                    }

                    @Override
                    public void onCompleted() {
                        ProgressHelper.setProgressVisible(button, true);
                    }
                });
    }

    /**
     * Removes the note from the collection. The server's message is shown when present, and the
     * note becomes not_included on any success reply, even a null one.
     */
    private void cancelSubmission(View v, int position) {
        final CollectionSubmitNote collectionNote = notes.get(position);
        final TextView button = (TextView) v;
        ProgressHelper.setProgressVisible(v, false);
        ApiManager.getInstance().removeNoteFromCollection(String.valueOf(collectionId),
                String.valueOf(collectionNote.id),
                new DefaultHttpCallback<ResponseBean>() {
                    @Override
                    public void onSuccess(ResponseBean result) {
                        if (result != null && result.message != null) {
                            SafeToast.showShort(context, result.message);
                        }

                        collectionNote.collection_note_state = COLLECTION_NOTE_STATE.not_included;
                        updateSubmitButton(collectionNote, button);
                    }

                    @Override
                    public void onCompleted() {
                        ProgressHelper.setProgressVisible(v, true);
                    }
                });

    }

    /**
     * Looks up the row views once per inflated row and attaches the shared listener to the action
     * button.
     */
    class NoteViewHolder2 {
        TextView titleView;
        TextView operationButton;

        public NoteViewHolder2(View v) {
            titleView = (TextView) v.findViewById(R.id.text_note_title);
            operationButton = (TextView) v.findViewById(R.id.text_submit_operation);
            TextView submitPending = (TextView) v.findViewById(R.id.text_submit_pending);
            operationButton.setOnClickListener(operationClickListener);
        }
    }
}
