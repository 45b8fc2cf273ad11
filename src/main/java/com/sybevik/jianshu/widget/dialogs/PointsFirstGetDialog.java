/*
 * Shows a small popup telling the user they earned points for an action. inflateMainView makes the
 * container transparent and sizes it to 330x140 dp, inflates the layout into it, finds the text
 * views and then fills them. The text is a fixed heading plus a line chosen by the dialog type,
 * with the points amount coloured red, followed by a subtitle with a blue section. Tapping the
 * subtitle opens the points page in the in-app browser, records an analytics event and dismisses;
 * the close view only dismisses.
 */
package com.sybevik.jianshu.widget.dialogs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.dialog.BaseDialog;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.core.config.ArticleUrls;
import com.sybevik.jianshu.ui.h5.BrowserActivity;
import com.obrovan.jshulib.Analytics;

public class PointsFirstGetDialog extends BaseDialog implements View.OnClickListener {

    private static final String HEAD_CONTENT = "恭喜你获得了积分奖励\n";
    private static final String SUBHEAD_CONTENT = "点击查看积分任务赚取更多积分哦";

    private static final String REGISTER_STR = "新用户注册获得25积分";
    private static final String OPEN_APP_STR = "开启客户端获得1积分";
    private static final String VIEW_SUBSCRIPTIONS = "阅读\"首页\"中文章获得3积分";
    private static final String SHARE_STR = "分享内容获得2积分";

    /**
     * Kept for reading resources and launching the browser from click handlers.
     */
    private final Context mContext;

    private TextView content;
    private TextView subContent;
    private View rootView;

    /**
     * Selects the reward line in setDialogData; it must not be null, because a switch on a null
     * String throws NullPointerException.
     */
    private String mDialogType;

    public PointsFirstGetDialog(Context context, String mDialogType) {
        super(context);
        this.mContext = context;
        this.mDialogType = mDialogType;
    }

    @Override protected View inflateMainView(ViewGroup contentView, LayoutInflater inflater) {
        // Reads contentView's layout params and changes them, so contentView must already have
        // params.
        initContentView(contentView);
        // With a non-null root and no attach flag, inflate attaches the layout to contentView and
        // returns contentView itself, so rootView is the container.
        rootView = inflater.inflate(R.layout.layout_dialog_point_firstget, contentView);
        initView(rootView);
        // Needs the views found by initView; calling setDialogData before inflateMainView fails
        // because content is still null.
        setDialogData();
        return rootView;
    }

    public void setDialogData() {
        // HEAD_CONTENT ends with a newline, so the reward line appears on its own line below the
        // heading.
        String contentStr = HEAD_CONTENT;
        ColorStateList redColors = ColorStateList.valueOf(Color.parseColor("#d96e5d"));
        int startIndex = 0;

        switch (mDialogType) {
            case "register":
                contentStr += REGISTER_STR;
                // Counts back from the end to colour only the amount: here the last 4 characters,
                // "25积分"; the other cases cover 3 characters, such as "1积分".
                startIndex = contentStr.length() - 4;
                break;
            case "open_app":
                contentStr += OPEN_APP_STR;
                startIndex = contentStr.length() - 3;
                break;
            case "view_from_subscriptions":
                contentStr += VIEW_SUBSCRIPTIONS;
                startIndex = contentStr.length() - 3;
                break;
            case "share_sth":
                contentStr += SHARE_STR;
                startIndex = contentStr.length() - 3;
                break;
            default:
                // Start equals length, so the span is empty and nothing is coloured red for an
                // unknown type.
                startIndex = contentStr.length();
                break;
        }
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(contentStr);
        // Null family with zero style and size leaves typeface and size unchanged, so only the
        // text colour changes.
        spanBuilder.setSpan(new TextAppearanceSpan(null, 0, 0, redColors, null),
            startIndex,
            contentStr.length(),
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        content.setText(spanBuilder);

        String subContentStr = SUBHEAD_CONTENT;
        ColorStateList bluecolors = ColorStateList.valueOf(mContext.getResources()
                                                                   .getColor(R.color.text_blue));
        SpannableStringBuilder subSpanBuilder = new SpannableStringBuilder(subContentStr);
        // Fixed offsets 4 to 8 colour "积分任务" in SUBHEAD_CONTENT; changing that string means
        // recomputing these indices.
        subSpanBuilder.setSpan(new TextAppearanceSpan(null, 0, 0, bluecolors, null),
            4,
            8,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        subContent.setText(subSpanBuilder);
    }

    private void initView(View rootView) {
        content = (TextView) rootView.findViewById(R.id.content_points);
        subContent = (TextView) rootView.findViewById(R.id.subcontent_tomine);
        subContent.setOnClickListener(this);
        rootView.findViewById(R.id.close).setOnClickListener(this);
    }

    private void initContentView(ViewGroup contentView) {
        contentView.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // dp2px turns the fixed dp size into pixels for the layout params.
        layoutParams.width = ShortcutHelper.dp2px(330);
        layoutParams.height = ShortcutHelper.dp2px(140);
        contentView.setLayoutParams(layoutParams);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subcontent_tomine:
                // Opens the points page, records the event, then dismisses this dialog.
                BrowserActivity.launch(mContext, ArticleUrls.POINTS_URL);
                Analytics.trackEvent(mContext, "view_points_page");
                dismiss();
                break;
            case R.id.close:
                dismiss();
                break;
            default:
                break;
        }
    }
}
