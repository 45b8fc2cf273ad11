/*
 * Clickable span that opens a screen chosen by its flag, passing the id and label to the business
 * bus, the notebook opener or a click tracker. A fast repeated click is dropped before routing,
 * but every click, dropped or not, is reported to Sensors Data. The id is kept as a string and is
 * turned into a long only for the user, comment and comment-detail targets.
 */
package com.sybevik.jianshu.widget;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.sybevik.jianshu.common.util.ClickFilter;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.obrovan.jshulib.notebook.NotebookOpener;
import com.obrovan.jshulib.tracker.ClickTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.NumberUtil;

public class MySpannable extends ClickableSpan {

	private String label;
	private boolean isDrawUserLine = false;// 指示是否有下划线

	/** 项目ID */
	private String id;

	/** 类型标识 */
	private int flag;

	/** FLAG_NOTE、FLAG_NOTE_COMMENT使用 */
	private Note note;
	private boolean isFromUserCenter = false;
	private String nickName;
	private TimelineRB.Book mBook;
	private Activity mAct;

	/** 文集 */
	public static final int FLAG_COLLECTION = 0;
	/** 文章 */
	public static final int FLAG_NOTE = 1;
	/** 文集 old */
	public static final int FLAG_NOTEBOOK = 2;
	/** 用户 */
	public static final int FLAG_USER = 3;
	/** 编辑 */
	public static final int FLAG_EDITOR = 4;
	/** 用户评论 */
	public static final int FLAG_NOTE_COMMENT = 5;
	/** 文章评论详情 */
	public static final int FLAG_BOOK_COMMENT_DETAIL = 6;

	public MySpannable(String id, int flag, String label, boolean isDrawUserLine, Activity mAct) {
		this.id = id;
		this.isDrawUserLine = isDrawUserLine;
		this.flag = flag;
		this.label = label;
		this.mAct = mAct;
	}

	public void setNote(Note note) {
		this.note = note;
	}

	public void setBook(TimelineRB.Book mBook) {
		this.mBook = mBook;
	}

	public void setFromUserCenter(boolean isFromUserCenter, String nickName) {
		this.isFromUserCenter = isFromUserCenter;
		this.nickName = nickName;
	}

	@SensorsDataInstrumented
	@Override
	public void onClick(View widget) {
		// The early return still sends the analytics event, as the path at the end does.
		if (ClickFilter.isFastClick()) {
			SensorsDataAutoTrackHelper.trackViewOnClick(widget);
			return;
		}
		// FLAG_EDITOR and any other value match no case, so the click only reaches the tracker.
		switch (flag) {
		case FLAG_COLLECTION:
			BusinessBus.post(mAct, "mainApps/callCollectionActivity", id, label);
			break;
		case FLAG_NOTE:
			if (isFromUserCenter) {
				ClickTracker.track(mAct, nickName, "用户主页");
			}
			BusinessBus.post(mAct, "article/callArticleDetailActivityForResult", id + "", label);
			break;
		case FLAG_NOTEBOOK:
			NotebookOpener.open(mAct, id, label);
			break;
		case FLAG_USER:
			// Long.parseLong here and Long.valueOf below throw NumberFormatException when the id
			// is not a decimal number.
			BusinessBus.post(mAct, "mainApps/toUserCenter", Long.parseLong(id), label);
			break;
		case FLAG_NOTE_COMMENT:
			// Uses the Note given through setNote, which is null if setNote was never called.
			BusinessBus.post(mAct, "mainApps/to_article_detail_comment", Long.valueOf(id), note, label, true);
			break;
		case FLAG_BOOK_COMMENT_DETAIL:
			// This local Note hides the field and is sent empty, rather than the one given to
			// setNote.
			Note note = new Note();
			BusinessBus.post(mAct, "mainApps/startCommentDetailArticleForResult", NumberUtil.parseLong(id), note, true);
			break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(widget);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// The colour comes from the paint's linkColor, so the text view's link colour decides it;
		// only underlining depends on isDrawUserLine.
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(isDrawUserLine); // 设置是否有下划线
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isDrawUserLine() {
		return isDrawUserLine;
	}
}
