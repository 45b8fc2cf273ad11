/*
 * Search bar fragment that turns edits and taps into calls on its hosting activity. Submitting by
 * the keyboard's search action or the search icon hides the keyboard and passes the trimmed text
 * to SearchSubmitListener. The back button hides the keyboard and calls BackListener, and each
 * text change sends the full untrimmed text to TextChangeListener. The three listeners are picked
 * up in onAttach only when the host implements them, and every call checks for null, so a host
 * that implements none of them gets no events. Theme switches recolor the bar from theme
 * attributes, and setKeyword lets the host fill the field.
 */
package com.obrovan.jshulib.search;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.obrovan.jshulib.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.LogUtil;

public class SearchHeaderFragment extends BaseJianShuFragment implements View.OnClickListener {

    /**
     * Assigned in initView and null until then, which is why onActivityCreated, onSwitchTheme and
     * setKeyword check it first.
     */
    private EditText editContent;
    /**
     * These three hold the host activity cast in onAttach; each stays null when the host lacks
     * that interface.
     */
    private BackListener backListener;
    private SearchSubmitListener searchListener;
    private TextChangeListener textListener;

    @Override
    protected void loadData() {
    }

    @Override
    protected void initView(View view) {
        ImageButton imbClose = (ImageButton) getViewById(R.id.ib_back);
        imbClose.setOnClickListener(this);

        editContent = (EditText) getViewById(R.id.edit_content);
        // Only IME_ACTION_SEARCH is consumed by returning true; other actions return false so the
        // field's default handling still runs.
        editContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard is hidden before the search fires, the same order as the icon
                    // path in onClick.
                    DeviceUiUtils.hideKeyboard(getActivity());
                    if (searchListener != null) {
                        searchListener.onSearch(getSearchKey());
                    }
                    return true;
                }
                return false;
            }
        });
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tag = "mEditContent";
                LogUtil.logVerbose(tag, "___onTextChanged : " + s.toString());
                if (textListener != null) {
                    // Passes the whole current text, not just the changed range, so the listener
                    // gets "cat" after t is typed into "ca".
                    textListener.onTextChanged2(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ImageView imgSearch = (ImageView) getViewById(R.id.img_search);
        imgSearch.setOnClickListener(this);
    }

    /**
     * Focus goes to the input once the activity exists, by which point initView has normally
     * assigned editContent.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (editContent != null) {
            editContent.requestFocus();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each interface is checked separately, so a host can implement any subset of the three.
        if (context instanceof BackListener) {
            backListener = (BackListener) context;
        }

        if (context instanceof SearchSubmitListener) {
            searchListener = (SearchSubmitListener) context;
        }

        if (context instanceof TextChangeListener) {
            textListener = (TextChangeListener) context;
        }
    }

    /**
     * Leading and trailing spaces are dropped, so "  cat " is submitted as "cat" and an input of
     * only spaces as an empty string.
     */
    private String getSearchKey() {
        return editContent.getText().toString().trim();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A repeated click is still reported to analytics but triggers neither search nor back.
        if (ViewUtils.isRepeatClick(v)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        if (id == R.id.img_search) {
            DeviceUiUtils.hideKeyboard(getActivity());
            if (searchListener != null) {
                searchListener.onSearch(getSearchKey());
            }
        } else if (id == R.id.ib_back) {
            DeviceUiUtils.hideKeyboard(getActivity());
            if (backListener != null) {
                backListener.onBack();
            }
        }
        // Tracking runs after the action on every non-repeated click, whichever id matched.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout supplies the ids that initView and onSwitchTheme look up through
        // getViewById.
        return getRootView(inflater, container, R.layout.fragment_search_header);
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME newTheme, TypedValue typedValue) {
        super.onSwitchTheme(newTheme, typedValue);
        // Recoloring is skipped when the fragment is not active, but the base class call above has
        // already run.
        if (!isActive()) {
            return;
        }
        Context context = getContext();
        Resources.Theme theme = context.getTheme();
        View rootView = getViewById(R.id.rootView);
        if (rootView != null) {
            // typedValue is reused, so each resolveAttribute overwrites the previous result and
            // must come right before the value is applied.
            theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            rootView.setBackgroundResource(typedValue.resourceId);
        }

        // press_selector is resolved once and shared by the back and search buttons.
        theme.resolveAttribute(R.attr.press_selector, typedValue, true);
        ImageButton mIbBack = (ImageButton) getViewById(R.id.ib_back);
        if (mIbBack != null) {
            mIbBack.setBackgroundResource(typedValue.resourceId);
        }

        ImageView mImgSearch = (ImageView) getViewById(R.id.img_search);
        if (mImgSearch != null) {
            mImgSearch.setBackgroundResource(typedValue.resourceId);
        }

        // color_2f_b1 and color_99_88 resolve to color resources, read through getColor for the
        // text and the hint respectively.
        theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
        if (editContent != null) {
            editContent.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        theme.resolveAttribute(R.attr.color_99_88, typedValue, true);
        if (editContent != null) {
            editContent.setHintTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        // The same listview_divider resource backs both the horizontal divider and the bottom
        // line.
        theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
        View mHorizontalDivider = getViewById(R.id.horizontal_divider);
        if (mHorizontalDivider != null) {
            mHorizontalDivider.setBackgroundResource(typedValue.resourceId);
        }

        View bottomLine = getViewById(R.id.bottom_line);
        if (bottomLine != null) {
            bottomLine.setBackgroundResource(typedValue.resourceId);
        }
        View mBackGround = getViewById(R.id.back_ground);
        if (mBackGround != null) {
            // search_bg_home is resolved only when back_ground exists in the layout.
            theme.resolveAttribute(R.attr.search_bg_home, typedValue, true);
            mBackGround.setBackgroundResource(typedValue.resourceId);
        }
    }

    /**
     * Fills the field and puts the caret at the end, so "java" leaves the cursor at 4. This also
     * fires the TextWatcher, so the text listener is notified. keyword must be non-null because
     * its length is read, and nothing happens before initView.
     */
    public void setKeyword(String keyword) {
        if (editContent != null) {
            editContent.setText(keyword);
            editContent.setSelection(keyword.length());
        }
    }

    /**
     * Implemented by the host to receive the trimmed keyword on submit.
     */
    public interface SearchSubmitListener {
        void onSearch(String keyWord);
    }

    /**
     * Called after the back button has hidden the keyboard.
     */
    public interface BackListener {
        void onBack();
    }

    /**
     * Receives the full text after every edit, including programmatic ones made by setKeyword.
     */
    public interface TextChangeListener {
        void onTextChanged2(String contents);
    }
}
