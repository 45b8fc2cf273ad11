/*
 * Dialog that lets the user choose between rich-text and Markdown writing modes. When the dialog
 * is created it inflates its layout and finds the root view, then initView wires the click
 * handlers. It reads the stored mode from SettingsUtil, marks the matching option as selected and
 * paints day or night colors. Tapping an option changes only the in-memory mSelectedValue. The
 * positive and negative buttons hand control to listeners set through the chaining setters, and
 * those listeners can read the choice with getSettedMode.
 */
package com.sybevik.jianshu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.SettingsUtil;

/**
 * 选择写作模式（富文本 / Markdown）的对话框
 */
public class MySimpleDialog_WrittingMode extends Dialog implements View.OnClickListener {
    private TextView tvTitle, tvNegative, tvPositive;
    private View mRootView;
    private String mTitle;
    private TextView mark_down;
    private TextView rich_text;

    private View.OnClickListener mNegativeListener;
    private View.OnClickListener mPositiveListener;

    /**
     * Integer codes held in mSelectedValue; setSelectionState and getSettedMode handle only 0 and
     * 1, so other values fall through their switches.
     */
    public static final int VALUE_RICH_TEXT = 0;
    public static final int VALUE_MARK_DOWN = 1;

    /**
     * Public and not persisted by this class: it starts at 0 (rich text), is loaded from the
     * stored mode when the dialog is created, and then changes only in memory as options are
     * tapped.
     */
    public int mSelectedValue;

    /**
     * The back key cancels the dialog, but a touch outside it does not.
     */
    public MySimpleDialog_WrittingMode(Context context) {
        super(context, R.style.MySimpleDialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Maps the stored writing mode onto the integer code; a mode matching neither case leaves
     * mSelectedValue at its previous value.
     */
    private void initSelectedValue() {
        SettingsUtil.WRITTINGMODE mode = SettingsUtil.getWrittingMode(getContext());
        switch (mode) {
            case RICH_TEXT:
                mSelectedValue = VALUE_RICH_TEXT;
                break;
            case MARK_DOWN:
                mSelectedValue = VALUE_MARK_DOWN;
                break;
        }
    }

    /**
     * Runs once from onCreate, so a title passed to setTitle after the first show never reaches
     * the TextView. The selection is set before the theme so both labels exist and carry their
     * state when they are recolored.
     */
    private void initView() {
        tvTitle = (TextView) findViewById(com.lenovo.sdk.R.id.tv_title);
        if (mTitle != null) {
            tvTitle.setText(mTitle);
        }
        tvNegative = (TextView) findViewById(R.id.tv_negative);
        tvPositive = (TextView) findViewById(R.id.tv_positive);
        tvNegative.setOnClickListener(this);
        tvPositive.setOnClickListener(this);
        rich_text = (TextView) findViewById(com.obrovan.haruki.R.id.rich_text);
        mark_down = (TextView) findViewById(com.obrovan.haruki.R.id.mark_down);
        rich_text.setOnClickListener(this);
        mark_down.setOnClickListener(this);

        initSelectedValue();
        setSelectionState(mSelectedValue);

        setCurrTheme();
    }

    /**
     * Colors the root, both option labels and both buttons for the current theme; a theme other
     * than NIGHT or DAY leaves the layout defaults. mRootView and every TextView must already be
     * found.
     */
    private void setCurrTheme() {
        Resources res = getContext().getResources();
        switch (ThemeManager.getTheme()) {
            case NIGHT:
                mRootView.setBackgroundColor(res.getColor(R.color.bg_black_light));
                mark_down.setTextColor(res.getColor(R.color.text_bright));
                rich_text.setTextColor(res.getColor(R.color.text_bright));
                tvPositive.setTextColor(res.getColor(R.color.text_bright));
                tvNegative.setTextColor(res.getColor(R.color.text_bright));
                tvPositive.setBackgroundResource(R.drawable.selector_press_bg_dark);
                tvNegative.setBackgroundResource(R.drawable.selector_press_bg_dark);
                break;
            case DAY:
                mRootView.setBackgroundColor(res.getColor(R.color.white));
                mark_down.setTextColor(res.getColor(R.color.text_black_light));
                rich_text.setTextColor(res.getColor(R.color.text_black_light));
                tvPositive.setTextColor(res.getColor(R.color.text_black_light));
                tvNegative.setTextColor(res.getColor(R.color.text_black_light));
                tvPositive.setBackgroundResource(R.drawable.selector_press_bg);
                tvNegative.setBackgroundResource(R.drawable.selector_press_bg);
                break;
        }
    }

    /**
     * Marks exactly one option as selected and records its code; for example, 1 selects the
     * Markdown label, clears the rich-text label and sets mSelectedValue to 1. Any other code
     * changes nothing.
     */
    private void setSelectionState(int value) {
        switch (value) {
            case VALUE_RICH_TEXT:
                rich_text.setSelected(true);
                mark_down.setSelected(false);
                mSelectedValue = value;
                break;
            case VALUE_MARK_DOWN:
                rich_text.setSelected(false);
                mark_down.setSelected(true);
                mSelectedValue = value;
                break;
        }
    }

    public SettingsUtil.WRITTINGMODE getSettedMode() {
        // The default label shares the rich-text branch, so any code other than 1, such as 5
        // written into the public field, yields RICH_TEXT.
        switch (mSelectedValue) {
            default:
            case VALUE_RICH_TEXT:
                return SettingsUtil.WRITTINGMODE.RICH_TEXT;
            case VALUE_MARK_DOWN:
                return SettingsUtil.WRITTINGMODE.MARK_DOWN;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Option taps only move the selection: the dialog stays open and nothing is saved. Button
        // taps go to the caller's listeners, which must dismiss the dialog and store getSettedMode
        // themselves; a button with no listener does nothing.
        switch (view.getId()) {
            case com.obrovan.haruki.R.id.rich_text:
                setSelectionState(VALUE_RICH_TEXT);
                break;
            case com.obrovan.haruki.R.id.mark_down:
                setSelectionState(VALUE_MARK_DOWN);
                break;
            case R.id.tv_negative:
                if (null != mNegativeListener) {
                    mNegativeListener.onClick(view);
                }
                break;
            case R.id.tv_positive:
                if (null != mPositiveListener) {
                    mPositiveListener.onClick(view);
                }
                break;
        }
        // Every click, matched or not, is reported to the Sensors Data auto-track helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.obrovan.haruki.R.layout.my_simple_dialog_writting_mode_layout);
        // Must be found before initView, because setCurrTheme paints this view.
        mRootView = findViewById(R.id.rootView);
        initView();
    }

    /**
     * Listeners are read at click time, so they may be set before or after show.
     */
    public MySimpleDialog_WrittingMode setNegativeListener(View.OnClickListener negativeListener) {
        this.mNegativeListener = negativeListener;
        return this;
    }

    public MySimpleDialog_WrittingMode setPositiveListener(View.OnClickListener positiveListener) {
        this.mPositiveListener = positiveListener;
        return this;
    }

    public MySimpleDialog_WrittingMode setTitle(String mTitle) {
        this.mTitle = mTitle;
        return this;
    }
}
