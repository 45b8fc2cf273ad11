/*
 * Search input bar with a back button, a text field and a search icon. In onAttach the host
 * activity becomes the back and search listener if it implements those interfaces. Both the
 * keyboard's search action and the search icon hide the keyboard and pass the field's current text
 * to onSearch. applyTheme recolors the bar's views from theme attributes once the view exists.
 */
package com.sybevik.jianshu.search.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.annotation.Nullable;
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

import com.sybevik.jianshu.base.BaseFragment;
import com.sybevik.jianshu.util.FastClickUtils;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.ReadModeUtils;
import com.obrovan.haruki.R;

public class SearchHeaderFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Stays null if the host does not implement the interface, which is why every callback is
     * null-checked.
     */
    private OnBackListener backListener;
    private OnSearchListener searchListener;
    /**
     * Assigned in initViews. Before that, setSearchText does nothing.
     */
    private EditText searchEdit;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof OnBackListener){
            backListener = (OnBackListener) context;
        }
        if(context instanceof OnSearchListener){
            searchListener = (OnSearchListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_search_header);
    }

    public void setSearchText(String key){
        if(searchEdit != null) {
            searchEdit.setText(key);
        }
    }

    @Override
    protected void onInitData() {

    }

    @Override
    protected void initViews(View rootView) {
        ImageButton backBtn = (ImageButton) findView(R.id.ib_back);
        backBtn.setOnClickListener(this);

        searchEdit = (EditText) findView(R.id.edit_content);
        // Returns true only for the search action, so every other editor action keeps its default
        // handling.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    KeyboardUtils.hideKeyboard(getActivity());
                    if(searchListener != null) {
                        searchListener.onSearch(getKeyword());
                    }
                    handled = true;
                }
                return handled;
            }
        });
        // Focusing the field on creation lets the user type without tapping it first.
        searchEdit.requestFocus();

        ImageView search = (ImageView) findView(R.id.img_search);
        search.setOnClickListener(this);
    }

    /**
     * Returns the text untrimmed, so leading and trailing spaces reach the listener as typed.
     */
    private String getKeyword(){
        return searchEdit.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Clicks that FastClickUtils.isFastClick rejects are dropped before the id switch, for
        // both buttons.
        if(FastClickUtils.isFastClick(v))return;
        switch (v.getId()){
            case R.id.ib_back:
                KeyboardUtils.hideKeyboard(getActivity());
                if(backListener != null){
                    backListener.onBack();
                }
                break;
            case R.id.img_search:
                KeyboardUtils.hideKeyboard(getActivity());
                if(searchListener != null){
                    searchListener.onSearch(getKeyword());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void applyTheme(ReadModeUtils.Theme t) {
        super.applyTheme(t);

        // The base class still applies its part first. The views below only exist after the view
        // is created.
        if (!isViewCreated()) {
            return;
        }

        TypedValue colorTypedValue = new TypedValue();
        Resources.Theme theme = getContext().getTheme();

        View rootView = findView(R.id.rootView);
        if (rootView != null) {
            theme.resolveAttribute(R.attr.common_bg_white_black, colorTypedValue, true);
            rootView.setBackgroundResource(colorTypedValue.resourceId);
        }

        // colorTypedValue is reused, and each resolveAttribute overwrites it. Each resource id
        // must therefore be read before the next attribute is resolved, and this one serves both
        // buttons below.
        theme.resolveAttribute(R.attr.press_selector, colorTypedValue, true);

        ImageButton btn = (ImageButton) findView(R.id.ib_back);
        if (btn != null) btn.setBackgroundResource(colorTypedValue.resourceId);

        ImageView search = (ImageView) findView(R.id.img_search);
        if (search != null) search.setBackgroundResource(colorTypedValue.resourceId);

        theme.resolveAttribute(R.attr.color_2f_b1, colorTypedValue, true);
        if (searchEdit != null)
            searchEdit.setTextColor(getContext().getResources().getColor(colorTypedValue.resourceId));

        theme.resolveAttribute(R.attr.color_99_88, colorTypedValue, true);
        if (searchEdit != null)
            searchEdit.setHintTextColor(getContext().getResources().getColor(colorTypedValue.resourceId));

        // This one resolved value colors both horizontal_divider and bottom_line.
        theme.resolveAttribute(R.attr.listview_divider, colorTypedValue, true);
        View horizontal_divider = findView(R.id.horizontal_divider);
        if (horizontal_divider != null) {
            horizontal_divider.setBackgroundResource(colorTypedValue.resourceId);
        }

        View bottom_line = findView(R.id.bottom_line);
        if (bottom_line != null) {
            bottom_line.setBackgroundResource(colorTypedValue.resourceId);
        }

        View back_ground = findView(R.id.back_ground);
        if (back_ground != null) {
            // Resolved only when the view exists. It comes last, so the reuse of colorTypedValue
            // cannot affect earlier views.
            theme.resolveAttribute(R.attr.search_bg_home, colorTypedValue, true);
            back_ground.setBackgroundResource(colorTypedValue.resourceId);
        }
    }

    /**
     * Implemented by the host activity and picked up in onAttach.
     */
    public interface OnSearchListener{
        void onSearch(String key);
    }
    public interface OnBackListener{
        void onBack();
    }
}
