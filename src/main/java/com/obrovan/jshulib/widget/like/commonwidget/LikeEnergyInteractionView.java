package com.obrovan.jshulib.widget.like.commonwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Pair;

/**
 * The like (view type 1001) or dislike panel of the interaction dialog: the energy entry and the
 * small / medium / big choices with their energy cost, the energy left and when it recovers. A
 * tap selects a choice and reports its index (0 energy, 1 small, 2 medium, 3 big); a tap outside
 * the choices reports the background.
 */
public class LikeEnergyInteractionView extends LinearLayout {

    public interface OnSelectedIndexListener {
        void onSelected(int index, boolean selectStatus);
    }

    public interface OnInteractionBgClickListener {
        void onClick();
    }

    private static final String[] LIKE_NAMES = {"\u5c0f\u8d5e", "\u5927\u8d5e", "\u6012\u8d5e"};
    private static final String[] DISLIKE_NAMES = {"\u5c0f\u8e29", "\u5927\u8e29", "\u6012\u8e29"};

    private final TextView[] items = new TextView[4];
    private int mCurrentViewType = 1001;
    private int[] energyCostRule = {1, 2, 5};
    private int progress;
    private String recoverTime = "";
    private OnSelectedIndexListener mSelectedIndexListener;
    private OnInteractionBgClickListener mInteractionBgClickListener;
    private Pair<Integer, Integer> dialogX;
    private Pair<Integer, Integer> dialogY;

    public LikeEnergyInteractionView(Context context) {
        this(context, null);
    }

    public LikeEnergyInteractionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            items[i] = new TextView(context);
            items[i].setGravity(Gravity.CENTER);
            items[i].setOnClickListener(v -> {
                if (mSelectedIndexListener != null) {
                    mSelectedIndexListener.onSelected(index, true);
                }
            });
            addView(items[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        setOnClickListener(v -> {
            if (mInteractionBgClickListener != null) {
                mInteractionBgClickListener.onClick();
            }
        });
        render();
    }

    private void render() {
        String[] names = mCurrentViewType == 1001 ? LIKE_NAMES : DISLIKE_NAMES;
        items[0].setText("\u80fd\u91cf " + progress + "\n" + recoverTime);
        for (int i = 0; i < names.length; i++) {
            items[i + 1].setText(names[i] + "\n-" + energyCostRule[i]);
        }
    }

    public void initTheme() {
        for (TextView item : items) {
            item.setTextColor(0xff333333);
        }
    }

    public void setMInteractionBgClickListener(OnInteractionBgClickListener listener) {
        mInteractionBgClickListener = listener;
    }

    public void setMSelectedIndexListener(OnSelectedIndexListener listener) {
        mSelectedIndexListener = listener;
    }

    /** Moves the panel so its arrow points at x. */
    public void setArrowCoordinateX(int x) {
        setPivotX(x);
    }

    /**
     * Places the panel at the dialog's coordinates, each a side code and a screen offset for that side: 2001 the
     * centre, 2002 the left, 2003 the top, 2004 the right, 2005 the bottom edge; kept within the dialog once it has
     * its size.
     */
    public void setDialogCoordinate(Pair<Integer, Integer> x, Pair<Integer, Integer> y) {
        dialogX = x;
        dialogY = y;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (dialogX == null) {
            return;
        }
        View dialog = (View) getParent();
        int[] at = new int[2];
        dialog.getLocationOnScreen(at);
        setTranslationX(Math.max(0, Math.min(start(dialogX, getWidth()) - at[0], dialog.getWidth() - getWidth())) - l);
        setTranslationY(Math.max(0, Math.min(start(dialogY, getHeight()) - at[1], dialog.getHeight() - getHeight())) - t);
    }

    /** The panel's left or top on screen for an offset given for the side the code names. */
    private static int start(Pair<Integer, Integer> side, int size) {
        switch (side.getFirst()) {
            case 2001:
                return side.getSecond() - size / 2;
            case 2004:
            case 2005:
                return side.getSecond() - size;
            default:
                return side.getSecond();
        }
    }

    public void setViewType(int viewType) {
        mCurrentViewType = viewType;
        render();
    }

    public int getMCurrentViewType() {
        return mCurrentViewType;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        render();
    }

    public void setEnergyCostRule(int[] rule) {
        energyCostRule = rule;
        render();
    }

    public void setRecoverTime(String time) {
        recoverTime = time == null ? "" : time;
        render();
    }
}
