/*
 * Row of the chapter list that shows a chapter's number, title with location or free-note icons, a
 * stats line, a paid badge and an optional audio play button. The holder calls initViews once, may
 * call setNoteExtroInfo, then calls bind per chapter, which also installs click handlers.
 * PlayButtonClickListener reads playView, itemClickListener and showPurchaseDialog through package
 * access. Clicking the row opens the chapter and marks it read in both the view and the model.
 */
package com.sybevik.jianshu.novel.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.widget.CenteredImageSpan;
import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.article.BookRespModel;
import com.sybevik.jianshu.core.http.models.novel.ChapterRespModel;
import com.sybevik.jianshu.core.http.models.pay.NoteExtraInfoModel;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.novel.R;
import com.obrovan.jshulib.widget.CommonPlayView;
import com.obrovan.jshulib.widget.IChapterItemContent;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.DateFormatUtil;

public class ChapterNormalItemLayout extends FrameLayout {

    /**
     * Assigned by bind; showPurchaseDialog and setChapterItemReaded both depend on it.
     */
    private Context context;
    /**
     * Package access lets PlayButtonClickListener call onPlay.
     */
    ItemClickListener itemClickListener;
    private TextView titleView;
    private TextView chapterNumView;
    private TextView descView;
    private View dividerView;
    private LinearLayout rootLayout;
    /**
     * PlayButtonClickListener reads its view status to choose between play, pause and purchase.
     */
    CommonPlayView playView;
    /**
     * Only affects the paid badge if it is set before bind; while it is null, bind leaves
     * descView's drawables as they were.
     */
    private NoteExtraInfoModel noteExtraInfo;

    public ChapterNormalItemLayout(Context context) {
        this(context, null);
    }

    /**
     * Does nothing unless the context passed to bind implements IChapterItemContent.
     */
    final void showPurchaseDialog() {
        if (this.context instanceof IChapterItemContent) {
            ((IChapterItemContent) this.context).showChapterItemPurchaseDialog(noteExtraInfo);
        }
    }

    /**
     * Resolves a theme attribute into a color resource: gray500 for read chapters and gray900 for
     * unread ones.
     */
    public void setChapterItemReaded(boolean isRead) {
        Resources.Theme theme = this.context.getTheme();
        TypedValue outValue = new TypedValue();
        if (isRead) {
            theme.resolveAttribute(R.attr.gray500, outValue, true);
        } else {
            theme.resolveAttribute(R.attr.gray900, outValue, true);
        }
        titleView.setTextColor(getResources().getColor(outValue.resourceId));
    }

    public void setNoteExtroInfo(NoteExtraInfoModel noteExtraInfo) {
        this.noteExtraInfo = noteExtraInfo;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public ChapterNormalItemLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void initViews() {
        chapterNumView = (TextView) findViewById(R.id.normal_chapter_num);
        titleView = (TextView) findViewById(R.id.normal_chapter_title);
        rootLayout = (LinearLayout) findViewById(R.id.normal_chapter_root);
        descView = (TextView) findViewById(R.id.normal_chapter_desc);
        dividerView = findViewById(R.id.normal_divider);
        playView = (CommonPlayView) findViewById(R.id.normal_playview);
    }

    public void hideDivider() {
        dividerView.setVisibility(View.GONE);
    }

    public void showDivider() {
        dividerView.setVisibility(View.VISIBLE);
    }

    public void bind(final ChapterRespModel model, final Context context, final String slug, final BookRespModel book) {
        if (model == null) {
            return;
        }
        final long chapterId = model.id;
        this.context = context;
        int chapter_num = model.getChapterNum();
        // -1 means the chapter has no number, and the view then keeps its earlier text.
        if (chapter_num != -1) {
            chapterNumView.setText(String.valueOf(chapter_num));
        }

        String title = model.getTitle();
        if (!TextUtils.isEmpty(title)) {
            boolean isCurrentChapter = model.isCurrentChapter();
            boolean isFreeInPaidBook = model.isFree_in_paid_book();
            // Four leading spaces give the icons room. For "Ch1", the text "    Ch1" gets the
            // location icon on index 0 and the free-note icon on index 2, and indices 1 and 3 stay
            // spaces as gaps.
            if (isCurrentChapter && isFreeInPaidBook) {
                title = "    " + title;
                SpannableString spannableString = new SpannableString(title);
                spannableString.setSpan(new CenteredImageSpan(this.context, R.drawable.icon_book_location), 0, 1, 1);
                spannableString.setSpan(new CenteredImageSpan(this.context, R.drawable.icon_book_freenote), 2, 3, 1);
                titleView.setText(spannableString);
            } else if (isCurrentChapter || isFreeInPaidBook) {
                title = "  " + title;
                SpannableString spannableString = new SpannableString(title);
                int imageId = -1;
                if (isCurrentChapter) {
                    imageId = R.drawable.icon_book_location;
                }
                if (isFreeInPaidBook) {
                    imageId = R.drawable.icon_book_freenote;
                }
                if (imageId != -1) {
                    spannableString.setSpan(new CenteredImageSpan(this.context, imageId), 0, 1, 1);
                    titleView.setText(spannableString);
                } else {
                    titleView.setText(title);
                }
            } else {
                titleView.setText(title);
            }
        }
        // Word and view counts are shortened the same way, for example 25300 becomes "2万".
        String wordageStr = formatCount(model.getWordage(), true);
        String viewCountStr = formatCount(model.getViews_count(), false);
        String dateStr = DateFormatUtil.formatDate(model.getFirst_shared_at(), "MM-dd HH:mm");
        // The string resource takes the three values in order: word count, view count,
        // first-shared date.
        descView.setText(String.format(context.getString(R.string.raw_novel_chapter_test), wordageStr, viewCountStr, dateStr));
        // The paid badge appears only when the book is not paid, the current user is not the
        // author and the chapter itself is paid; every other case clears the drawable so a reused
        // row loses its old badge.
        if (noteExtraInfo != null) {
            if (noteExtraInfo.isPaidBook()) {
                descView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (UserSessionManager.getInstance().isUserId(noteExtraInfo.getUserId())) {
                descView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (model.isPaid()) {
                descView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_feed_paid_note, 0, 0, 0);
                descView.setCompoundDrawablePadding(DeviceUiUtils.dpToPx(1.0f));
            } else {
                descView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        // Without a slug the row cannot be opened, and its listener is removed so a reused view
        // does not open the previous chapter.
        if (!TextUtils.isEmpty(model.getSlug())) {
            rootLayout.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Sends the chapter id as text together with the slug argument passed to bind,
                    // not the model's own slug.
                    BusinessBus.post(context, "article/callArticleDetailActivityForResult", chapterId + "", slug);
                    // The view and the model are both marked read, so a later bind of the same
                    // model keeps the read color.
                    setChapterItemReaded(true);
                    model.setIs_read(true);
                    if (itemClickListener != null) {
                        itemClickListener.onReadComplete();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            rootLayout.setOnClickListener(null);
        }
        AudioModel audio = model.getAudio();
        if (audio != null) {
            // The audio needs an attached note, so one is built from this chapter if it is
            // missing.
            if (audio.getNote() == null) {
                audio.setNote(ArticleDetailModel.toArticleDetailModel(model));
            }
            boolean isCurrentPlayAudio = (boolean)
                    BusinessBus.post(context, "audio/is_current_play_audio", audio);
            int preStatus = (int) BusinessBus.post(context, "audio/get_current_play_status");
            playView.setVisibility(VISIBLE);
            // Status 2 of the current audio gives 1002, the pause state. Otherwise a paid audio
            // not yet purchased gives 1003, the purchase state, and all others give 1001, the play
            // state.
            if (isCurrentPlayAudio && preStatus == 2) {
                playView.setViewStatus(1002);
            } else {
                if (audio.isPaid()) {
                    if (audio.isPurchased()) {
                        playView.setViewStatus(1001);
                    } else {
                        playView.setViewStatus(1003);
                    }
                } else {
                    playView.setViewStatus(1001);
                }
            }
            // A new listener is created on each bind, so it holds this chapter's audio and the
            // book.
            playView.setOnViewClickedListener(new PlayButtonClickListener(this, context, audio, book));
        } else {
            playView.setVisibility(GONE);
        }

        // Reapplied on every bind so a reused view shows this chapter's read state.
        setChapterItemReaded(model.isIs_read());
        Resources.Theme theme = context.getTheme();
        TypedValue outValue = new TypedValue();
        if (chapterNumView != null) {
            theme.resolveAttribute(R.attr.gray400, outValue, true);
            chapterNumView.setTextColor(getResources().getColor(outValue.resourceId));
        }
        // outValue is reused here, and each resolveAttribute call overwrites the previous result.
        if (dividerView != null) {
            theme.resolveAttribute(R.attr.gray250, outValue, true);
            dividerView.setBackgroundResource(outValue.resourceId);
        }
    }

    public interface ItemClickListener {
        void onPlay();

        void onReadComplete();
    }

    /**
     * Counts above 10000 are divided by 10000 with integer division, for example 25300 gives "2万".
     * Exactly 10000 stays "10000".
     */
    private String formatCount(int counts, boolean keepInTime) {
        String strCounts = String.valueOf(counts);
        if (counts > 10000) {
            counts = counts / 10000;
            strCounts = counts + "万";
        }
        return strCounts;
    }

    public ChapterNormalItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
