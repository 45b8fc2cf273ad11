/*
 * Binds submission requests into a paged recycler list and lets the user accept or decline each
 * pending one. Binding fills avatar, nickname, linked note and collection titles, date, and either
 * accept/reject buttons or a state label, all from getItem(position). Clicks route through one
 * onClick by view id; accept calls SubmissionActions at once, while reject opens a dialog whose
 * buttons call declineSubmission back. Both actions show a shared progress dialog, set a transient
 * flag on the item and refresh the list; on success they change the item's state and post a
 * RecordEvent.
 */
package com.sybevik.jianshu.ui.messages.submission.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.common.eventbasket.EventBasket;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.models.UnHandledCollection;
import com.sybevik.jianshu.ui.messages.submission.adapter.viewholders.SubmissionDetailVH;
import com.sybevik.jianshu.ui.messages.submission.model.SubmissionActions;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.rxbus.events.RecordEvent;
import com.obrovan.jshulib.widget.TimelineLinkSpan;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.DateFormatUtil;

public class SubmissionDetailAdapter extends AutoFlipOverRecyclerAdapter<UnHandledCollection> implements View.OnClickListener {
    /**
     * Set from the parent in onCreateItemViewHolder; bindNoteText, bindCollectionText and
     * showDeclineDialog read it, so a view holder must have been created first, and the span code
     * casts it to Activity.
     */
    private Context context;
    /**
     * One progress dialog, created in the constructor and shared by accept and decline requests;
     * the show and dismiss helpers check isShowing, so repeated calls do nothing extra.
     */
    private CancelableProgressDialog progressDialog;
    /**
     * Package-visible so DialogConfirmListener can read the decline reason; reassigned each time
     * the decline dialog builds its custom view.
     */
    EditText declineInput;

    /**
     * Dismisses the shared progress dialog if it is up; every request callback calls this first,
     * before any attachment check.
     */
    private void removeFooterPlaceholder() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The activity is used only for the progress dialog; the context field stays null until a view
     * holder is created.
     */
    public SubmissionDetailAdapter(Activity activity) {
        progressDialog = new CancelableProgressDialog(activity);
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notify_request, parent, false);
        return new SubmissionDetailVH(view);
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        // A holder bound under a different theme is reset through onRecycled first, then tagged
        // with the current theme so later binds under the same theme skip this step.
        if (holder.needsThemeSwitch(theme)) {
            holder.onRecycled();
            holder.setThemeTag(theme);
        }
        UnHandledCollection collection = getItem(position);
        View itemView = holder.getItemView();
        Context context = itemView.getContext();
        //头像
        ImageView imageView = (ImageView) holder.getViewById(R.id.img_notify_avatar);

        ImageLoader.loadAvatar(context, imageView, getAuthorAvatar(collection));
        // Avatar, name and buttons carry their adapter position as a tag; onClick reads it back
        // with (int) v.getTag().
        imageView.setTag(position);
        imageView.setOnClickListener(this);

        //nickname
        TextView authorName = (TextView) holder.getViewById(R.id.txt_notify_user_name);
        authorName.setText(getAuthorNickname(collection));
        authorName.setTag(position);
        authorName.setOnClickListener(this);

        bindNoteText((TextView) holder.getViewById(R.id.text_notify_comment_content), collection);
        bindCollectionText((TextView) holder.getViewById(R.id.text_notify_collection), collection);

        TextView date = (TextView) holder.getViewById(R.id.text_notify_date);
        // created_at is in seconds; multiplying by 1000L gives milliseconds as a long, so
        // 1500000000 becomes 1500000000000.
        date.setText(DateFormatUtil.formatWithOptionalPattern(collection.created_at * 1000L, "yyyy.MM.dd HH:mm"));

        TextView textAccepted = (TextView) holder.getViewById(R.id.text_notify_accepted);
        ViewGroup layoutButton = (ViewGroup) holder.getViewById(R.id.linear_btns);
        String state = getState(collection);

        // Only a pending item shows the buttons; their pressed state mirrors isAccepting and
        // isDeclining, so a button stays pressed across refreshes while its request is in flight.
        if ("pending".equals(state)) {
            textAccepted.setVisibility(View.GONE);
            layoutButton.setVisibility(View.VISIBLE);

            Button acceptButton = (Button) holder.getViewById(R.id.btn_notify_accept);
            acceptButton.setTag(position);
            acceptButton.setOnClickListener(this);
            acceptButton.setPressed(collection.isAccepting);

            Button rejectButton = (Button) holder.getViewById(R.id.btn_notify_reject);
            rejectButton.setTag(position);
            rejectButton.setOnClickListener(this);
            rejectButton.setPressed(collection.isDeclining);
        } else {
            textAccepted.setVisibility(View.VISIBLE);
            layoutButton.setVisibility(View.GONE);

            // For a state string other than these three, the label is shown but its text is
            // whatever an earlier bind of this holder left there.
            if ("approved".equals(state)) {
                textAccepted.setText(R.string.state_approve);
            } else if ("declined".equals(state)) {
                textAccepted.setText(R.string.state_declined);
            } else if ("withdrawed".equals(state)) {
                textAccepted.setText(R.string.author_drawed);
            }
        }
        holder.getViewById(com.sybevik.jianshu.R.id.bottom_line).setVisibility(View.VISIBLE);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A repeated click is still reported to analytics before returning, so every exit path
        // tracks the click.
        if (ViewUtils.isRepeatClick(v)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        Context context = v.getContext();
        switch (v.getId()) {
            case R.id.img_notify_avatar:
            case R.id.txt_notify_user_name: {
                int position = (int) v.getTag();

                // Opening the user center needs an Activity, so with any other context the tap
                // does nothing.
                if (context instanceof Activity) {
                    UnHandledCollection collection = getItem(position);
                    UserCenterActivity.startWithSource((Activity) context, String.valueOf(getAuthorId(collection)), "投稿请求");
                }
            }

            break;
            case R.id.text_notify_comment_content: {
                int position = (int) v.getTag();
                UnHandledCollection collection = getItem(position);
                //跳转文章详情
                BusinessBus.post(context, "article/callArticleDetailActivity", String.valueOf(getNoteId(collection)), "投稿请求");
            }
            break;
            case R.id.btn_notify_accept: {
                EventTracker.trackHandleSubmission(context, "accept_submission");
                int position = (int) v.getTag();
                acceptSubmission(v, position);
            }
            break;
            case R.id.btn_notify_reject: {
                EventTracker.trackHandleSubmission(context, "reject_submission");
                int position = (int) v.getTag();
                // Reject does not contact the server here; declineSubmission runs later from one
                // of the dialog's buttons.
                showDeclineDialog(v, position);
            }
            break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Marks the item as accepting and refreshes so its button shows pressed, then calls
     * fetchMessage. onMessage is the success path: it shows any returned text, sets the state to
     * approved and posts a RecordEvent; onComplete shows a failure toast and clears the flag. Both
     * return before touching the item if the clicked view is no longer attached.
     */
    private void acceptSubmission(final View view, final int position) {
        showProgressDialog();
        final Context viewContext = view.getContext();
        final UnHandledCollection item = getItem(position);
        item.isAccepting = true;
        notifyDataSetChanged();
        SubmissionActions.getInstance().fetchMessage(item.id, new SubmissionActions.MessageListener() {

            @Override
            public void onMessage(String msg) {
                removeFooterPlaceholder();
                if (!TextUtils.isEmpty(msg)) {
                    SafeToast.showShort(context, msg);
                }
                if (!ViewCompat.isAttachedToWindow(view)) return;
                item.isAccepting = false;
                item.state = "approved";
                notifyDataSetChanged();
                // The sequence separates the accept record (1) from the decline record (2) posted
                // in declineSubmission.
                RecordEvent.RecordData data = new RecordEvent.RecordData();
                data.sequence = 1;
                data.timestamp = getCollectionId(item);
                data.timestamp = item.id;
                EventBasket.getInstance().post(new RecordEvent(data));
            }

            @Override
            public void onComplete() {
                removeFooterPlaceholder();
                if (!ViewCompat.isAttachedToWindow(view)) return;
                SafeToast.showShort(viewContext, "接受投稿失败");
                item.isAccepting = false;
                SubmissionDetailAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Package-visible so DialogConfirmListener and the dialog's negative button can call it;
     * content is the typed reason, or null when declining directly. Follows the acceptSubmission
     * flow through sendReply, with onSuccess setting the state to declined and posting sequence 2,
     * and onFailure showing a failure toast and clearing isDeclining.
     */
    final void declineSubmission(final View view, final int position, final String content) {
        showProgressDialog();
        final Context viewContext = view.getContext();
        final UnHandledCollection item = getItem(position);
        item.isDeclining = true;
        notifyDataSetChanged();
        SubmissionActions.getInstance().sendReply(item.id, content, new SubmissionActions.ResultListener() {

            @Override
            public void onSuccess() {
                removeFooterPlaceholder();
                if (!ViewCompat.isAttachedToWindow(view)) return;
                item.isDeclining = false;
                item.state = "declined";
                notifyDataSetChanged();
                RecordEvent.RecordData data = new RecordEvent.RecordData();
                data.sequence = 2;
                data.timestamp = getCollectionId(item);
                data.timestamp = item.id;
                EventBasket.getInstance().post(new RecordEvent(data));
            }

            @Override
            public void onFailure() {
                removeFooterPlaceholder();
                if (!ViewCompat.isAttachedToWindow(view)) return;
                SafeToast.showShort(viewContext, "拒绝投稿失败");
                item.isDeclining = false;
                notifyDataSetChanged();

            }
        });
    }

    /**
     * Sets matching pending items to approved or declined and leaves non-pending ones alone; the
     * loop does not stop at the first match, so duplicate ids are all updated, each with its own
     * full refresh.
     */
    public void updateStateById(long collectionId, boolean approved) {
        for (int i = 0; i < getPureItemCount(); i++) {
            UnHandledCollection c = getItem(i);
            if (c.id == collectionId && "pending".equals(c.state)) {
                c.state = approved ? "approved" : "declined";
                notifyDataSetChanged();
            }
        }
    }

    /**
     * A null item gets an empty state, which fails the pending check and binds as a handled row
     * with no state text chosen.
     */
    private String getState(UnHandledCollection collection) {
        return collection != null ? collection.state : "";
    }

    private long getNoteId(UnHandledCollection collection) {
        if (collection != null && collection.note != null) {
            return collection.note.id;
        } else {
            return 0;
        }
    }

    /**
     * Wraps the note title in book-title brackets without checking it, whereas
     * getCollectionTitleQuoted returns an empty string for an empty title.
     */
    private String getNoteTitleQuoted(UnHandledCollection collection) {
        if (collection != null && collection.note != null) {
            return "《" + collection.note.title + "》";
        } else {
            return "";
        }
    }

    private long getCollectionId(UnHandledCollection collection) {
        if (collection != null && collection.collection != null) {
            return collection.collection.id;
        } else {
            return 0;
        }
    }

    private String getCollectionTitleQuoted(UnHandledCollection collection) {
        String title = collection != null && collection.collection != null ? collection.collection.title : "";
        if (!TextUtils.isEmpty(title)) {
            return "《" + title + "》";
        } else {
            return "";
        }
    }

    /**
     * Author data sits under note.notebook.user; each link is checked, so a missing level yields
     * an empty nickname or avatar, or an id of 0.
     */
    private String getAuthorNickname(UnHandledCollection collection) {
        if (collection != null
                && collection.note != null
                && collection.note.notebook != null
                && collection.note.notebook.user != null) {
            return collection.note.notebook.user.nickname;
        } else {
            return "";
        }
    }

    private long getAuthorId(UnHandledCollection collection) {
        if (collection != null
                && collection.note != null
                && collection.note.notebook != null
                && collection.note.notebook.user != null) {
            return collection.note.notebook.user.id;
        } else {
            return 0;
        }
    }

    private String getAuthorAvatar(UnHandledCollection collection) {
        if (collection != null
                && collection.note != null
                && collection.note.notebook != null
                && collection.note.notebook.user != null) {
            return collection.note.notebook.user.avatar;
        } else {
            return "";
        }
    }

    /**
     * The link span starts at index 4, after the four-character prefix, so it covers the space and
     * the quoted title; for the title Foo the text is 10 characters and the span runs from 4 to
     * 10. The 1 passed to TimelineLinkSpan differs from the 0 used for the collection link.
     */
    private void bindNoteText(TextView textNote, UnHandledCollection collection) {
        SpannableStringBuilder tmpText = new SpannableStringBuilder();

        TimelineLinkSpan linkSpan = new TimelineLinkSpan(String.valueOf(getNoteId(collection)), 1, "提醒", false, (Activity) context);
        // Without a movement method the TextView does not pass taps to the span's click handler.
        textNote.setMovementMethod(ClickableSpanMovementMethod.getInstance());
        tmpText.append("投稿文章 " + getNoteTitleQuoted(collection));
        tmpText.setSpan(linkSpan, 4, tmpText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textNote.setText(tmpText);
    }

    /**
     * Same pattern with a two-character prefix, so the span starts at 2: the title Bar gives 8
     * characters and a span from 2 to 8, while an empty title leaves only the prefix and space, a
     * span from 2 to 3.
     */
    private void bindCollectionText(TextView textCollection, UnHandledCollection collection) {
        SpannableStringBuilder tmpText = new SpannableStringBuilder();

        TimelineLinkSpan linkSpan = new TimelineLinkSpan(String.valueOf(getCollectionId(collection)), 0, "提醒", false, (Activity) context);
        textCollection.setMovementMethod(ClickableSpanMovementMethod.getInstance());
        tmpText.append("专题 " + getCollectionTitleQuoted(collection));
        tmpText.setSpan(linkSpan, 2, tmpText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textCollection.setText(tmpText);

    }

    /**
     * The custom view callback stores the edit field in declineInput, DialogShowListener rewires
     * the send button to decline with the typed text, and the negative button declines with null
     * content, so both buttons end in declineSubmission for the same view and position.
     */
    private void showDeclineDialog(final View view, final int position) {
        DialogUtils.showCustomViewDialog(context,
                context.getString(R.string.ju_jue_tou_gao),
                com.sybevik.jianshu.R.layout.dialog_edit,
                context.getString(R.string.fa_song),
                context.getString(R.string.refuse_directly),
                new DialogUtils.CustomViewCallback() {
                    @Override
                    public void onCustomViewListener(View view) {
                        declineInput = (EditText) view.findViewById(com.sybevik.jianshu.R.id.et_dialog);
                        declineInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        declineInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(android.R.attr.maxLength)});
                        declineInput.setHint(context.getText(R.string.hint_decline_submission));
                        // Places the cursor after any text already in the field.
                        declineInput.setSelection(declineInput.getText().length());
                    }
                },
                new DialogShowListener(this, view, position),
                new DialogUtils.NegativeCallback() {
                    @Override
                    public void onNegativeCallback() {
                        declineSubmission(view, position, null);
                    }
                });
    }

}
