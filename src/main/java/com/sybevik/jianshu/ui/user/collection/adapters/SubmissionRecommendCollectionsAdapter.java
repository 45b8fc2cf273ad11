/*
 * Backs the list of collections a note can be sent to; each row has one option button whose action
 * depends on the collection's collection_note_state and on whether the current user edits that
 * collection. Every button shares itemClickListener, which finds the collection from the position
 * in the button tag. A collection with no state or not_included goes to includeNote for an editor
 * and to submitToCollection for anyone else, an included one goes to withdrawNote, and a pending
 * one goes through a confirm dialog to submitNote. Each request callback changes
 * collection_note_state on the Collection object itself and redraws only the tapped button through
 * updateStateView, without notifying the whole list. A theme change rebinds every row.
 */
package com.sybevik.jianshu.ui.user.collection.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.theme.ThemeChangeListener;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.view.ProgressHelper;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.common.widget.recyclerview.holder.ThemeViewHolder;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionRB;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionState;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jsuser.R;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Collections;
import java.util.List;

import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.NumberFormatUtil;

/**
 * 投稿推荐专题adapter
 * <p>
 * 专题编辑直接收入文章：调用getCollectionNote
 * 其余情况投稿：调用submitCollectionNote
 */
public class SubmissionRecommendCollectionsAdapter extends BaseAdapter implements ThemeChangeListener {

    private Context context;
    /**
     * Passed as a string to every request this adapter sends: includeNote, submitToCollection,
     * withdrawNote and submitNote.
     */
    private long userId;
    /**
     * The constructor replaces null with an immutable empty list, but setCollections stores its
     * argument as is and does not notify.
     */
    private List<Collection> collections;
    /**
     * Format strings are read once here and filled per row in bindHolder.
     */
    private String infoCollectionTitle;
    private String auditInfo;
    /**
     * Thumbnail size of 38dp converted to pixels, passed to getImageThumb for each row icon.
     */
    private int avatarSize;


    /**
     * The click listener is attached once when the holder is created, so recycled rows keep the
     * same shared listener and tell rows apart only by the button tag.
     */
    public static class ViewHolder extends ThemeViewHolder {
        public TextView titleText;
        public TextView stateText;
        public TextView auditInfoText;
        public TextView optionButton;
        public RoundedImageView iconImage;

        /**
         * Looks up all five views immediately and wires the option button to the adapter's shared
         * listener.
         */
        public ViewHolder(View view, View.OnClickListener listener) {
            super(view);

            titleText = (TextView) view.findViewById(R.id.text_collection_title);
            stateText = (TextView) view.findViewById(R.id.text_submission_state);
            auditInfoText = (TextView) view.findViewById(R.id.text_collection_audit_info);
            optionButton = (TextView) view.findViewById(R.id.btn_submission_opt);
            iconImage = (RoundedImageView) view.findViewById(R.id.img_collect_icon);
            optionButton.setOnClickListener(listener);
        }
    }

    public SubmissionRecommendCollectionsAdapter(List<Collection> collections, long userId, Context context) {
        this.userId = userId;
        this.context = context;
        this.collections = collections == null ? Collections.<Collection>emptyList() : collections;
        infoCollectionTitle = context.getString(R.string.info_collection);
        auditInfo = context.getString(R.string.audit_info);
        avatarSize = (int) DeviceUiUtils.convertDipToPx(context, 38);
        UserSessionManager.getInstance().getCurrentUser();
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
        // The row id is the collection id, not the position. An empty entry has no valid id.
        Collection item = collections.get(position);
        return item == null ? AdapterView.INVALID_ROW_ID : item.id;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The position is read at click time, so if the list changes between bind and click, a
            // different collection is acted on.
            int position = (Integer) v.getTag();
            Collection item = collections.get(position);

            // A null state is handled the same as not_included; editors add the note directly and
            // everyone else submits it, with an empty page name.
            if (item.collection_note_state == null || item.collection_note_state == CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included) {
                if (item.is_current_user_editor) {
                    includeNote(item, v);
                } else {
                    submitToCollection(item, v, "");
                }
            } else if (item.collection_note_state == CollectionSubmissionState.COLLECTION_NOTE_STATE.included) {
                withdrawNote(item, v);
            } else if (item.collection_note_state == CollectionSubmissionState.COLLECTION_NOTE_STATE.pending) {
                // Pending submissions are not withdrawn at once; the user must confirm in a dialog
                // first. Any other state does nothing apart from tracking.
                confirmWithdraw(item, (TextView) v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        View view;
        ViewHolder holder;
        if (rowView == null) {
            // Inflated against the parent without attaching it, so the row's layout params are
            // kept.
            view = LayoutInflater.from(context).inflate(R.layout.item_submission_to_collection, parent, false);
            holder = new ViewHolder(view, itemClickListener);
            view.setTag(holder);
        } else {
            view = rowView;
            holder = (ViewHolder) view.getTag();
        }

        final Collection item = collections.get(position);

        LogUtil.logDebugFor(this, "--getViewById--position = " + position + "  " + item);

        // A null entry keeps its slot but is drawn INVISIBLE, and its holder keeps whatever an
        // earlier bind left in it.
        if (item == null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            bindHolder(holder, item, position);
        }

        return view;
    }

    @Override
    public void notifyThemeChanged(ThemeManager.THEME theme) {
        // A theme change rebinds all rows so that the colours set in updateStateView are
        // reapplied.
        notifyDataSetChanged();
    }

    public long getUserId() {
        return userId;
    }

    public List<Collection> getCollections() {
        return collections;
    }

    /**
     * 移出已收录的文章
     */
    public void withdrawNote(final Collection collection, final View button) {
        ApiManager apiManager = ApiManager.getInstance();
        // Calls transferNote; on success the collection is marked not_included and the button is
        // redrawn. Errors are left to DefaultHttpCallback's own handling.
        apiManager.transferNote(String.valueOf(collection.id), String.valueOf(userId), new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean data) {
                collection.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included;
                updateStateView(collection, (TextView) button);
            }
        });
    }

    /**
     * 设置专题列表
     */
    public void setCollections(List<Collection> collections) {
        this.collections = collections;
    }

    public void confirmWithdraw(final Collection collection, final TextView button) {
        if (TextUtils.isEmpty(String.valueOf(collection.submissionId))) {
            return;
        }
        // Shows a confirm dialog with no title; only the positive button goes on to submitNote,
        // and the negative callback does nothing.
        DialogUtils.showConfirmDialog(context,
                null,
                context.getString(R.string.isneed_withdraw_submit),
                context.getString(R.string.shi), context.getString(R.string.fou)
                , new DialogUtils.PositiveCallback() {
                    @Override
                    public void onPositiveClicked() {
                        submitNote(collection, button);
                    }
                }, DialogUtils.createEmptyNegativeCallback());

    }

    public void bindHolder(final ViewHolder holder, final Collection item, final int position) {

        holder.titleText.setText(item.title);
        // Fills the info format with the note count and the formatted subscriber count.
        holder.stateText.setText(String.format(infoCollectionTitle, item.notes_count, NumberFormatUtil.formatCount(item.subscribers_count)));
        if (item.collection_note_state == CollectionSubmissionState.COLLECTION_NOTE_STATE.included) {
            holder.auditInfoText.setText(R.string.yi_shou_ru);
        } else {
            int averageResponseTime = item.average_response_time;
            // Timing info appears only when both values are positive. last_responded_at is
            // compared in seconds: if the current time is 1,000,000 s and last_responded_at is
            // 999,400, formatDuration receives 600.
            if (averageResponseTime > 0 && item.last_responded_at > 0) {
                holder.auditInfoText.setText(String.format(auditInfo, DateFormatUtil.formatDuration(averageResponseTime),
                        DateFormatUtil.formatDuration(System.currentTimeMillis() / 1000L - item.last_responded_at)));
            } else {
                // Without timing data the line shows whether contributions need review, based on
                // audit_contribute.
                String audit = item.audit_contribute ? context.getString(R.string.xu_yao_shen_he) : context.getString(R.string.bu_xu_shen_he);
                holder.auditInfoText.setText(audit);
            }
        }
        // Editors add notes directly, so the audit line is hidden for collections they edit.
        if (item.is_current_user_editor) {
            holder.auditInfoText.setVisibility(View.GONE);
        } else {
            holder.auditInfoText.setVisibility(View.VISIBLE);
        }

        // The position written here is what itemClickListener reads back to find the collection.
        holder.optionButton.setTag(position);
        updateStateView(item, holder.optionButton);
        ImageLoader.loadRoundedImage(context, holder.iconImage, item.getImageThumb(avatarSize));
    }

    /**
     * Both a null state and any state other than included or pending give the green add label,
     * shou_ru for editors and tou_gao for others; included and pending use theme-coloured labels.
     */
    public void updateStateView(final Collection item, final TextView optionButton) {
        optionButton.setVisibility(View.VISIBLE);
        if (null == item.collection_note_state) {
            if (item.is_current_user_editor) {
                optionButton.setText(R.string.shou_ru);
            } else {
                optionButton.setText(R.string.tou_gao);
            }
            optionButton.setTextColor(context.getResources().getColor(R.color.green_common));
            optionButton.setBackgroundResource(R.drawable.selector_btn_green_frame);
        } else {
            switch (item.collection_note_state) {
                case included:
                    optionButton.setText(R.string.yi_chu);
                    optionButton.setTextColor(context.getResources().getColor(R.color.theme_color));
                    optionButton.setBackgroundResource(R.drawable.selector_btn_theme_frame);
                    break;
                case pending:
                    optionButton.setText(R.string.che_hui);
                    optionButton.setTextColor(context.getResources().getColor(R.color.theme_color));
                    optionButton.setBackgroundResource(R.drawable.selector_btn_theme_frame);
                    break;
                default:
                    if (item.is_current_user_editor) {
                        optionButton.setText(R.string.shou_ru);
                    } else {
                        optionButton.setText(R.string.tou_gao);
                    }
                    optionButton.setTextColor(context.getResources().getColor(R.color.green_common));
                    optionButton.setBackgroundResource(R.drawable.selector_btn_green_frame);
                    break;
            }
        }
    }

    /**
     * 编辑直接收录
     */
    public void includeNote(final Collection collection, final View button) {
        // ProgressHelper is called with false before the request and with true in onCompleted,
        // bracketing the call around the button.
        ProgressHelper.setProgressVisible(button, false);
        ApiManager.getInstance().getCollectionNote(String.valueOf(collection.id), String.valueOf(userId), (HttpCallback) new DefaultHttpCallback<TimelineRB.CollectionNoteObj>() {
            @Override
            public void onSuccess(TimelineRB.CollectionNoteObj jRB) {
                // A null body leaves the state unchanged and shows no message.
                if (jRB != null) {
                    collection.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE.included;
                    updateStateView(collection, (TextView) button);
                    SafeToast.showResId(context, R.string.shou_ru_cheng_gong);
                    EventTracker.trackAddToCollection(context, "我管理的专题");
                }
            }

            @Override
            public void onCompleted() {
                ProgressHelper.setProgressVisible(button, true);
            }
        });

    }

    /**
     * 投稿
     */
    public void submitToCollection(final Collection collection, final View button, final String pageName) {
        ProgressHelper.setProgressVisible(button, false);
        // Unlike the other requests, the collection id is passed without converting it to a
        // string.
        ApiManager.getInstance().submitCollectionNote(collection.id, String.valueOf(userId), (HttpCallback) new DefaultHttpCallback<CollectionSubmissionRB>() {
            @Override
            public void onSuccess(CollectionSubmissionRB data) {
                if (data == null) {
                    SafeToast.showResId(context, R.string.collection_submit_fail);
                    return;
                }
                String info = "";
                // The message reports the submitted count, plus the remaining submissions when
                // more are allowed.
                if (data.can_submission) {
                    info = String.format(context.getString(R.string.prompt_can_submission),
                            data.submitted_count, data.submissions_left);
                } else {
                    info = String.format(context.getString(R.string.prompt_can_not_submission),
                            data.submitted_count);
                }
                String source;
                // An empty pageName, which is what itemClickListener always passes, makes the
                // tracking source depend on whether the title equals a fixed literal.
                if (TextUtils.isEmpty(pageName)) {
                    source = (collection.title.equals("首页投稿") ? "首页投稿" : "推荐专题");
                } else {
                    source = pageName;
                }
                // Tracking runs before the state is checked, so declined submissions are tracked
                // as well.
                EventTracker.trackAddToCollection(context, source);

                // approved maps to included, and pending also stores the submission id; any other
                // state resets to not_included and shows the decline message.
                switch (data.state) {
                    case approved:
                        collection.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE.included;
                        SafeToast.showShort(context, info);
                        break;
                    case pending:
                        collection.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE.pending;
                        collection.submissionId = data.id;
                        SafeToast.showShort(context, info);
                        break;
                    default:
                        collection.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included;
                        SafeToast.showResId(context, R.string.collection_submit_decline);
                        break;
                }
                updateStateView(collection, (TextView) button);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                ProgressHelper.setProgressVisible(button, true);
            }
        });

    }

    /**
     * 确认撤回投稿后调用
     */
    private void submitNote(final Collection collection, final TextView button) {
        ApiManager apiManager = ApiManager.getInstance();
        apiManager.submitCollection(String.valueOf(collection.id), String.valueOf(userId),
                new DefaultHttpCallback<CollectionSubmissionRB>() {

                    @Override
                    public void onSuccess(CollectionSubmissionRB data) {
                        if (data == null) {
                            SafeToast.showShort(context, context.getString(R.string.collection_submit_fail));
                            return;
                        }
                        String info = "";
                        if (data.can_submission) {
                            info = String.format(context.getString(R.string.prompt_can_submission),
                                    data.submitted_count, data.submissions_left);
                        } else {
                            info = String.format(context.getString(R.string.prompt_can_not_submission),
                                    data.submitted_count);
                        }

                        // approved becomes included and pending stays pending, while not_included
                        // and withdrawed both reset to not_included with the info message. An
                        // unknown value resets it too, but shows the decline message instead.
                        switch (data.collection_note_state) {
                            case "approved":
                                collection.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE.included;
                                SafeToast.showShort(context, info);
                                break;
                            case "pending":
                                collection.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE.pending;
                                SafeToast.showShort(context, info);
                                break;
                            case "not_included":
                                collection.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included;
                                SafeToast.showShort(context, info);
                                break;
                            case "withdrawed":
                                collection.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included;
                                SafeToast.showShort(context, info);
                                break;
                            default:
                                collection.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included;
                                SafeToast.showResId(context, R.string.collection_submit_decline);
                                break;
                        }
                        // Only the tapped button is redrawn; the row's audit text is left as it
                        // was.
                        updateStateView(collection, button);
                    }

                });
    }
}
