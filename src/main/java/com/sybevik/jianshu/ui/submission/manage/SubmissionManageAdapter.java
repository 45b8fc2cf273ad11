/*
 * Drives a ListView screen that manages one note's standing in collections. The list rows are
 * collections that already include the note, each with a remove button. A header built by
 * bindRecord lists the note's submissions, each with a button whose action depends on its state,
 * and ends with a row showing how many submissions are left. Each button click stores what was
 * tapped in the shared fields action, position and currentHolder before calling CollectionOptNet.
 * The single callback submissionListener then reads those fields to update the data and rebind the
 * right row, so only one operation's context is held at a time.
 */
package com.sybevik.jianshu.ui.submission.manage;

import android.app.Activity;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.view.ProgressHelper;
import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionState;
import com.sybevik.jianshu.core.http.models.NoteSubmissionRecord;
import com.sybevik.jianshu.ui.submission.SubmissionRecommendActivity;
import com.sybevik.jianshu.ui.submission.net.CollectionOptNet;
import com.obrovan.jshulib.widget.TimelineLinkSpan;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Collections;
import java.util.List;

import jianshu.foundation.util.LogUtil;

public class SubmissionManageAdapter extends BaseAdapter {
    private List<Collection> collections;
    private long noteId; // 稿件id
    private Activity activity;

    private ViewGroup headerView;
    private CollectionOptNet optNet;

    private Resources resources;
    private NoteSubmissionRecord submissionRecord;
    /**
     * Set through setForbidContribute and read only when the submissions-left row is bound, so it
     * has to be set before bindRecord to take effect.
     */
    private boolean forbidContribute;

    /**
     * currentHolder is the row whose button started the latest operation; chanceHolder is the
     * submissions-left row, kept so its count can be redrawn after a result.
     */
    private SubmissionViewHolder currentHolder;
    private SubmissionViewHolder chanceHolder;

    /**
     * One result handler for every operation. It clears deletePending and enables currentHolder's
     * button again whatever the outcome. On success it uses action to decide what changed: 0 means
     * a header submission row at position, and 1 means a list row at position.
     */
    private CollectionOptNet.OperationCallback submissionListener = new CollectionOptNet.OperationCallback() {

        @Override
        public void onResult(boolean success, CollectionSubmissionState.SUBMISSION_STATE resultState, CollectionOptNet.COLLECTION_OPERATION operation, int submissionsLeft, long submissionId) {
            deletePending = false;
            ProgressHelper.setEnabled(currentHolder.optButton, true);
            if (!success) return;

            switch (action) {
                case 0:
                    // Here position indexes collection_submissions, the same index bindRecord put
                    // on the button tag.
                    NoteSubmissionRecord.CollectionSubmission submission = submissionRecord.collection_submissions.get(position);
                    switch (operation) {
                        case SUBMISSION:// 投稿成功
                            // On submit the server's count replaces the local one, while withdraw
                            // and delete below only add one locally. Example: with 2 left, a
                            // withdraw makes it 3 without asking the server.
                            submissionRecord.submissions_left = submissionsLeft;

                            submission.state = resultState;
                            submission.id = submissionId;
                            break;
                        // Removing an approved submission is also recorded as withdrawed, so its
                        // button turns back into a submit button.
                        case DELETE:// 移除成功
                            submissionRecord.submissions_left++;
                            submission.state = CollectionSubmissionState.SUBMISSION_STATE.withdrawed;
                            break;
                        case WITHDRAW:// 撤回成功
                            submissionRecord.submissions_left++;
                            submission.state = CollectionSubmissionState.SUBMISSION_STATE.withdrawed;
                            break;
                    }
                    // Only the touched header row and the count row are rebound; the header itself
                    // is not rebuilt.
                    bindSubmission(currentHolder, submission, position);
                    bindSubmissionsLeft(chanceHolder, submissionRecord.submissions_left);
                    break;
                case 1:// 移除成功
                    // Here position is a list index set by deleteListener, and the row is dropped
                    // locally instead of reloading the list.
                    collections.remove(position);
                    notifyDataSetChanged();
                    break;
            }
        }
    };

    public SubmissionManageAdapter(List<Collection> collections, long noteId, Activity activity) {
        this.noteId = noteId;
        this.activity = activity;
        // A null list is replaced by an empty one so getCount works before any data arrives.
        this.collections = collections == null ? Collections.<Collection>emptyList() : collections;
        // One CollectionOptNet per adapter, keyed by the activity's hash code and reporting every
        // result to submissionListener.
        optNet = new CollectionOptNet(activity.hashCode(), submissionListener);
        resources = activity.getResources();
    }

    @Override
    public int getCount() {
        return collections.size();
    }

    @Override
    public Object getItem(int position) {
        return collections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the collection ids from the server.
        return collections.get(position).id;
    }

    /**
     * action: 0 -> 投稿操作，1 -> 除稿操作
     */
    private int position = -1;
    /**
     * Both action and position start at -1. Every click overwrites them, and submissionListener
     * reads them later.
     */
    private int action = -1;
    /**
     * Set by deleteListener and cleared on every result, so a second remove tap while one request
     * is in flight is ignored; the submission buttons do not check it.
     */
    private boolean deletePending;

    /**
     * Remove button of the list rows. The button carries its position as its plain tag and its
     * holder under key_tag, both set in bindCollection.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (deletePending) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            deletePending = true;
            action = 1;

            position = (Integer) v.getTag();
            currentHolder = (SubmissionViewHolder) v.getTag(R.id.key_tag);

            final Collection collection = collections.get(position);
            // Stays disabled until submissionListener enables it again through currentHolder.
            ProgressHelper.setEnabled(v, false);
            optNet.performOperation(collection.id, noteId, CollectionOptNet.COLLECTION_OPERATION.DELETE);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Button handler for the header rows. A tag of -1 marks the submissions-left row and opens the
     * recommendation screen instead of running an operation; any other tag is an index into
     * collection_submissions.
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(final View v) {
            int clickedPosition = (Integer) v.getTag();
            if (clickedPosition == -1) {// 投稿按钮
                SubmissionRecommendActivity.startForResult(activity, noteId);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            action = 0;
            position = clickedPosition;
            currentHolder = (SubmissionViewHolder) v.getTag(R.id.key_tag);

            final NoteSubmissionRecord.CollectionSubmission submission = submissionRecord.collection_submissions.get(position);
            // Disabled before the switch. The dialog's cancel path enables it again; otherwise
            // submissionListener does.
            ProgressHelper.setEnabled(v, false);
            switch (submission.state) {
                // Withdrawing asks for confirmation first and calls withdraw with the submission
                // id, not the collection id.
                case pending:// 撤回投稿
                    DialogUtils.showConfirmDialog(activity, null, activity.getString(com.obrovan.haruki.R.string.isneed_withdraw_submit), activity.getString(R.string.shi), activity.getString(R.string.fou),
                            new DialogUtils.PositiveCallback() {
                                @Override
                                public void onPositiveClicked() {
                                    optNet.withdraw(submission.id);
                                }
                            }
                            , new DialogUtils.NegativeCallback() {
                                @Override
                                public void onNegativeCallback() {
                                    ProgressHelper.setEnabled(v, true);
                                }
                            }
                    );
                    break;
                // Uses the same DELETE operation as the list rows, but with action 0, so the
                // result updates this submission instead of removing a list row.
                case approved:// 移除
                    optNet.performOperation(submission.collection.id, noteId, CollectionOptNet.COLLECTION_OPERATION.DELETE);
                    break;
                // bindSubmissionState hides the button for declined rows, and no request is made
                // here.
                case declined:
                    break;
                case withdrawed:// 投稿
                    optNet.performOperation(submission.collection.id, noteId, CollectionOptNet.COLLECTION_OPERATION.SUBMISSION);
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Standard convertView reuse: the holder is stored as the view's tag and built with
     * deleteListener, so the button in each list row removes. A null entry keeps its slot but is
     * drawn invisible.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubmissionViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(com.obrovan.haruki.R.layout.item_submission_manage, parent, false);
            holder = new SubmissionViewHolder(convertView, deleteListener);
            convertView.setTag(holder);
        } else {
            holder = (SubmissionViewHolder) convertView.getTag();
        }
        LogUtil.logDebugFor(this, "--getViewById--position = " + position);
        final Collection collection = collections.get(position);
        if (collection != null) {
            convertView.setVisibility(View.VISIBLE);
            bindCollection(holder, collection, position);
        } else {
            convertView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Replaces the list reference without notifying; refreshing the view is left to the caller.
     */
    public void setCollections(List<Collection> collectionList) {
        this.collections = collectionList;
    }

    public List<Collection> getCollections() {
        return this.collections;
    }

    /**
     * Appends in place and does nothing when the list is null; it does not notify either.
     */
    public void appendCollections(List<Collection> collectionList) {
        if (this.collections != null) {
            this.collections.addAll(collectionList);
        }
    }

    /**
     * Rebuilds the header from a submission record. The header view is inflated once, its rows are
     * cleared and rebuilt on every call, and it is added to the ListView only if the list has no
     * header yet. A null record changes nothing, and a record with null collection_submissions
     * gets an empty header with no count row.
     */
    public void bindRecord(NoteSubmissionRecord submissionRecord, ListView listView) {
        if (submissionRecord == null)
            return;

        this.submissionRecord = submissionRecord;

        boolean hasHeader = listView.getHeaderViewsCount() > 0;
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (headerView == null) {
            headerView = (ViewGroup) inflater.inflate(com.obrovan.haruki.R.layout.layout_submission_manage_header, listView, false);
        }

        LinearLayout submissionsRoot = (LinearLayout) headerView.findViewById(com.obrovan.haruki.R.id.linear_submission_collections);
        submissionsRoot.removeAllViews();
        if (submissionRecord.collection_submissions != null) {
            // The tag is the loop index, not a count of added rows, so skipped null entries keep
            // tags aligned with collection_submissions.
            for (int i = 0; i < submissionRecord.collection_submissions.size(); i++) {
                NoteSubmissionRecord.CollectionSubmission submission = submissionRecord.collection_submissions.get(i);
                if (submission == null)
                    continue;

                View submittedView = inflater.inflate(com.obrovan.haruki.R.layout.item_submission_manage, submissionsRoot, false);
                SubmissionViewHolder holder = new SubmissionViewHolder(submittedView, submitListener);
                bindSubmission(holder, submission, i);
                submissionsRoot.addView(submittedView);
            }

            // The count row comes last and is wired to submitListener; bindSubmissionsLeft tags
            // its button -1.
            View chanceLeftView = inflater.inflate(com.obrovan.haruki.R.layout.item_submission_manage, submissionsRoot, false);
            SubmissionViewHolder holder = new SubmissionViewHolder(chanceLeftView, submitListener);
            bindSubmissionsLeft(holder, submissionRecord.submissions_left);
            submissionsRoot.addView(chanceLeftView);
        }

        if (!hasHeader) {
            // Added as a non-selectable header with no data object.
            listView.addHeaderView(headerView, null, false);
        }
    }

    /**
     * Builds 被《title》收入 and puts a link span on the title together with its book-title marks. With
     * the title AB the text is 7 characters long and end is 4, so the span covers [1, 5), which is
     * 《AB》. The 3 subtracted is the closing mark plus the two trailing characters.
     */
    public void bindCollection(SubmissionViewHolder holder, Collection collection, int position) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("被《");
        builder.append(collection.title);
        builder.append("》收入");
        TimelineLinkSpan span = new TimelineLinkSpan("" + collection.id, 0, null, false, activity);
        int start = 1;
        int end = builder.length() - 3;
        builder.setSpan(span, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.titleText.setText(builder);

        holder.stateText.setText(com.obrovan.haruki.R.string.yi_shou_ru);

        holder.optButton.setText(com.obrovan.haruki.R.string.yi_chu);
        holder.optButton.setTextColor(resources.getColor(R.color.theme_color));
        holder.optButton.setBackgroundResource(R.drawable.selector_btn_theme_frame);

        holder.optButton.setTag(position);
        // The holder goes under key_tag so the click handlers can find the row to enable again and
        // rebind.
        holder.optButton.setTag(R.id.key_tag, holder);
    }

    /**
     * Same span arithmetic as bindCollection, applied to 向《title》投稿, which also ends in two
     * characters after the closing mark.
     */
    public void bindSubmission(SubmissionViewHolder holder, NoteSubmissionRecord.CollectionSubmission submission, int position) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("向《");
        builder.append(submission.collection.title);
        builder.append("》投稿");
        TimelineLinkSpan span = new TimelineLinkSpan("" + submission.collection.id, 0, null, false, activity);
        int start = 1;
        int end = builder.length() - 3;
        builder.setSpan(span, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.titleText.setText(builder);

        holder.optButton.setTag(position);
        holder.optButton.setTag(R.id.key_tag, holder);
        bindSubmissionState(holder, submission.state);
    }

    /**
     * Also records this holder as chanceHolder for later redraws. When contributing is forbidden
     * the button is hidden and keeps whatever tag it had. Otherwise the title shows the count, and
     * the button is shown only above zero and gets the tag -1.
     */
    public void bindSubmissionsLeft(final SubmissionViewHolder holder, int submissions_left) {
        chanceHolder = holder;
        holder.stateText.setVisibility(View.GONE);
        if (forbidContribute) {
            holder.titleText.setText(resources.getString(com.obrovan.haruki.R.string.forbid_contribute));
            holder.optButton.setVisibility(View.GONE);
        } else {
            holder.titleText.setText(String.format(resources.getString(com.obrovan.haruki.R.string.submission_chance_left), submissions_left));
            if (submissions_left > 0) {
                holder.optButton.setVisibility(View.VISIBLE);
                // 去投稿
                holder.optButton.setText(com.obrovan.haruki.R.string.qu_tou_gao);
            } else {
                holder.optButton.setVisibility(View.GONE);
            }
            holder.optButton.setTag(-1);
        }
    }

    /**
     * Sets the state text and button look for each state. Pending and approved share the
     * theme-coloured frame, withdrawed uses the green one, and declined hides the button.
     */
    public void bindSubmissionState(SubmissionViewHolder holder, CollectionSubmissionState.SUBMISSION_STATE state) {
        switch (state) {
            case pending:
                holder.stateText.setText(com.obrovan.haruki.R.string.shen_he_zhong);// 审核中
                holder.optButton.setText(com.obrovan.haruki.R.string.che_hui);// 撤回
                holder.optButton.setTextColor(resources.getColor(R.color.theme_color));
                holder.optButton.setBackgroundResource(R.drawable.selector_btn_theme_frame);
                break;
            case approved:
                holder.stateText.setText(com.obrovan.haruki.R.string.yi_shou_ru);// 已收入
                holder.optButton.setText(com.obrovan.haruki.R.string.yi_chu);// 移除
                holder.optButton.setTextColor(resources.getColor(R.color.theme_color));
                holder.optButton.setBackgroundResource(R.drawable.selector_btn_theme_frame);
                break;
            case declined:
                holder.stateText.setText(com.obrovan.haruki.R.string.bei_ju_jue);// 被拒绝
                holder.optButton.setVisibility(View.GONE);
                break;
            case withdrawed:
                holder.stateText.setText(com.obrovan.haruki.R.string.yi_che_hui);// 已撤回
                holder.optButton.setText(com.obrovan.haruki.R.string.tou_gao);// 投稿
                holder.optButton.setTextColor(resources.getColor(R.color.green_common));
                holder.optButton.setBackgroundResource(R.drawable.selector_btn_green_frame);
                break;
        }
    }

    /**
     * Built for both list rows and header rows; the listener passed in decides what the button
     * does.
     */
    public static class SubmissionViewHolder {
        TextView titleText;
        TextView stateText;
        TextView optButton;// 投稿操作按钮

        public SubmissionViewHolder(View itemView, View.OnClickListener submitListener) {
            titleText = (TextView) itemView.findViewById(com.obrovan.haruki.R.id.text_submission_record);
            stateText = (TextView) itemView.findViewById(com.obrovan.haruki.R.id.text_submission_state);
            optButton = (TextView) itemView.findViewById(R.id.btn_submission_opt);

            // Lets the TimelineLinkSpan set on the title react to taps.
            titleText.setMovementMethod(ClickableSpanMovementMethod.getInstance());

            optButton.setOnClickListener(submitListener);
        }

    }

    public void setForbidContribute(boolean forbidContribute) {
        this.forbidContribute = forbidContribute;
    }
}
