/*
 * Shows reward amount choices as preset amounts (type 1) and one custom entry (type 2), and
 * reports the chosen amount as a string to an OnAmountChangedListener. One SelectionState is
 * shared by all rows: a click un-highlights the previously selected view, highlights the clicked
 * one, and records its type, view and position. A preset reports its count when clicked and when
 * bound while selected. The custom item opens an input field, reports its current text or "0", and
 * then reports every edit through a TextWatcher. viewMode picks the unit label for both row kinds,
 * and shellResp supplies the minimum shown under the custom item.
 */
package com.sybevik.jianshu.jspay.adapter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.core.http.models.Candy;
import com.sybevik.jianshu.core.http.models.RewardShellResp;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.jspay.util.PriceFormatter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class RewardInfoAdapter extends BaseRecyclerAdapter<Candy> implements View.OnClickListener {
    private SelectionState selection = new SelectionState();
    /**
     * Called during bind and click without a null check; setAmountListener(null) installs a no-op
     * listener in its place.
     */
    private OnAmountChangedListener amountListener;
    /**
     * Values 1001 and 1002 pick the unit labels in both holders; any other value leaves the text
     * as inflated.
     */
    private int viewMode;
    /**
     * When null, the custom item's minimum-amount subtext is left as inflated.
     */
    private RewardShellResp shellResp;

    /**
     * selectedType is 1 for a preset and 2 for the custom item. selectedView is the root view of
     * that item, and selectedPosition its position (0, the first preset, until the user picks one).
     */
    private class SelectionState {
        int selectedType;
        View selectedView;
        int selectedPosition;
    }

    public interface OnAmountChangedListener {
        void onAmountChanged(String count);
    }

    public RewardInfoAdapter(int viewMode, RewardShellResp shellResp) {
        this.viewMode = viewMode;
        this.shellResp = shellResp;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int i) {
        // The view type is read from the candy itself, so getItem(i) must not be null.
        int viewType = getViewType(i);
        final Candy candy = getItem(i);
        // A preset is highlighted on bind only while it is the chosen item (the one at position 0
        // until the user picks another), and then reports its amount.
        // amountListener must be set before binding.
        if (viewType == 1) {
            final NormalViewHolder viewHolder = ((NormalViewHolder) baseViewHolder);
            viewHolder.candyCountView.setText(candy.count);
            // Selection is compared by position rather than by view because holders are recycled;
            // a reused view bound at another position has its highlight cleared here.
            boolean selected = selection != null && selection.selectedPosition == i;
            viewHolder.normalRootView.setSelected(selected);
            viewHolder.normalRootView.findViewById(R.id.tv_candy_count).setSelected(selected);
            viewHolder.normalRootView.findViewById(R.id.tv_candy).setSelected(selected);
            if (selected) {
                amountListener.onAmountChanged(candy.count);
                if (selection != null) {
                    // Rebinding the selected preset points selectedView at its current root view,
                    // so a later click un-highlights the right view.
                    selection.selectedView = viewHolder.normalRootView;
                    selection.selectedType = 1;
                }
            }
            viewHolder.normalRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (v == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (selection != null) {
                        // How the previous item is deselected depends on its type: a preset loses
                        // its three selected flags, while the custom item also hides its input and
                        // shows its prompt again. Clicking the view that is already selected skips
                        // both branches.
                        if (selection.selectedView != v && selection.selectedType == 1) {
                            selection.selectedView.findViewById(R.id.tv_candy_count).setSelected(false);
                            selection.selectedView.findViewById(R.id.tv_candy).setSelected(false);
                            selection.selectedView.setSelected(false);
                        } else if (selection.selectedView != v && selection.selectedType == 2) {
                            selection.selectedView.findViewById(R.id.input_money_ly).setVisibility(View.GONE);
                            selection.selectedView.findViewById(R.id.ll_custom_set_root).setVisibility(View.VISIBLE);
                            selection.selectedView.setSelected(false);
                        }
                    }
                    v.findViewById(R.id.tv_candy_count).setSelected(true);
                    v.findViewById(R.id.tv_candy).setSelected(true);
                    v.setSelected(true);
                    // Hides the keyboard that the custom input may have opened.
                    DeviceUiUtils.toggleKeyboardForView(viewHolder.normalRootView, false);
                    amountListener.onAmountChanged(candy.count);
                    if (selection != null) {
                        selection.selectedView = v;
                        selection.selectedType = 1;
                        // i is the position at bind time; a rebind installs a new listener that
                        // carries the new position.
                        selection.selectedPosition = i;
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else if (viewType == 2) {
            final CustomViewHolder viewHolder = ((CustomViewHolder) baseViewHolder);
            viewHolder.customRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (v == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (selection != null) {
                        if (selection.selectedView != v && selection.selectedType == 1) {
                            selection.selectedView.findViewById(R.id.tv_candy_count).setSelected(false);
                            selection.selectedView.findViewById(R.id.tv_candy).setSelected(false);
                            selection.selectedView.setSelected(false);
                        }
                    }
                    // Swaps the custom prompt for the input layout, then focuses the field and
                    // shows the keyboard.
                    viewHolder.moneyInputLayout.setVisibility(View.VISIBLE);
                    viewHolder.customSetRoot.setVisibility(View.GONE);
                    v.setSelected(true);
                    viewHolder.moneyInput.setFocusable(true);
                    viewHolder.moneyInput.requestFocus();
                    viewHolder.moneyInput.requestFocusFromTouch();
                    DeviceUiUtils.toggleKeyboardForView(viewHolder.moneyInput, true);
                    // Example: an empty field reports "0", and a field already holding "12"
                    // reports "12" at once, before any edit.
                    if (!TextUtils.isEmpty(viewHolder.moneyInput.getText())) {
                        amountListener.onAmountChanged(viewHolder.moneyInput.getText().toString());
                    } else {
                        amountListener.onAmountChanged("0");
                    }
                    // Removing the previous watcher keeps one watcher per field, so repeated
                    // clicks do not make each edit report several times.
                    if (viewHolder.moneyWatcher != null) {
                        viewHolder.moneyInput.removeTextChangedListener(viewHolder.moneyWatcher);
                    }
                    viewHolder.moneyWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Reports the raw text on every edit; no parsing and no check against
                            // the minimum happen here.
                            if (s != null) {
                                amountListener.onAmountChanged(s.toString());
                            }
                        }
                    };
                    viewHolder.moneyInput.addTextChangedListener(viewHolder.moneyWatcher);
                    if (selection != null) {
                        selection.selectedView = v;
                        // Type 2 is recorded so the next preset click collapses this input and
                        // restores the prompt.
                        selection.selectedType = 2;
                        selection.selectedPosition = i;
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            if(shellResp != null){
                // The minimum is divided by 1000 and formatted to three decimals, so 1500 becomes
                // 1.5 before formatting; it is then shown as a "not lower than" note in 贝.
                String minCandy = PriceFormatter.formatThreeDecimals((shellResp.getMin_amount() / 1000.0));
                viewHolder.subtextView.setText("(不能低于"+minCandy+"贝)");
            }
        }
    }

    @Override
    public int getViewType(int position) {
        Candy candy = getItem(position);
        // An item's type doubles as its view type: 1 for a preset, 2 for the custom entry.
        return candy.type;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The adapter's own click handler only records the click for analytics.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    class CustomViewHolder extends BaseViewHolder {

        ViewGroup customRootView;
        TextView candyNumberView;
        ViewGroup customSetRoot;
        EditText moneyInput;
        ViewGroup moneyInputLayout;
        TextView subtextView;
        /**
         * The watcher currently attached to moneyInput, kept so it can be removed before a new one
         * is added.
         */
        TextWatcher moneyWatcher;

        private CustomViewHolder(View view, int viewMode) {
            super(view);
            customRootView = (ViewGroup) view.findViewById(R.id.custom_root_view);
            candyNumberView = (TextView) view.findViewById(R.id.candyNumber);
            customSetRoot = (ViewGroup) view.findViewById(R.id.ll_custom_set_root);
            moneyInput = (EditText) view.findViewById(R.id.input_money);
            moneyInputLayout = (ViewGroup) view.findViewById(R.id.input_money_ly);
            subtextView = (TextView)view.findViewById(R.id.tv_custom_set_subtext);
            updateSubtext(viewMode);
        }

        private void updateSubtext(int viewMode) {
            // Mode 1001 shows the minimum subtext and uses the unit 贝, mode 1002 hides the subtext
            // and uses 颗, and any other mode leaves the inflated layout unchanged.
            switch (viewMode) {
                case 1001:
                    subtextView.setVisibility(View.VISIBLE);
                    candyNumberView.setText("贝");
                    break;
                case 1002:
                    subtextView.setVisibility(View.GONE);
                    candyNumberView.setText("颗");
                    break;
            }
        }
    }

    class NormalViewHolder extends BaseViewHolder {

        ViewGroup normalRootView;
        TextView candyCountView;
        TextView candyView;

        private NormalViewHolder(View view, int viewMode) {
            super(view);
            normalRootView = (ViewGroup) view.findViewById(R.id.normal_root_view);
            candyCountView = (TextView) view.findViewById(R.id.tv_candy_count);
            candyView = (TextView) view.findViewById(R.id.tv_candy);

            updateLabel(viewMode);
        }

        private void updateLabel(int viewMode) {
            switch (viewMode) {
                case 1001:
                    candyView.setText("贝");
                    break;
                case 1002:
                    candyView.setText("颗");
                    break;
            }
        }
    }

    public void setAmountListener(OnAmountChangedListener listener) {
        // A null listener is replaced by a no-op, so the bind and click code can call
        // amountListener without checking it.
        if (listener == null) {
            this.amountListener = new OnAmountChangedListener() {
                @Override
                public void onAmountChanged(String count) {

                }
            };
            return;
        }
        amountListener = listener;
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        // Only types 1 and 2 get a layout; any other type leaves viewHolder null.
        if (viewType == 2) {
            View customView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reward_dialog_item_custom, parent, false);
            viewHolder = new CustomViewHolder(customView, viewMode);
        } else if (viewType == 1) {
            View normalView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reward_dialog_item_normal, parent, false);
            viewHolder = new NormalViewHolder(normalView, viewMode);
        }
        return viewHolder;
    }
}
