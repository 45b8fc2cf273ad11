/*
 * Draws the search bar: a back button, a text field and a search icon. It reports back presses,
 * searches and every text edit to its host through three listener interfaces taken in onAttach.
 * Searches from the keyboard's search action and from the icon both hide the keyboard and send the
 * trimmed text. The host can also push a key into the field with setSearchingKey.
 */
package com.sybevik.jianshu.ui.search.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.annotation.Nullable;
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

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.ClickFilter;
import com.sybevik.jianshu.common.util.AppUtil;
import com.sybevik.jianshu.jsuser.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.Logger;

public class SearchHeaderFragment extends BaseJianShuFragment implements View.OnClickListener {

	/**
	 * Listeners come from the host context. Any interface the host does not implement leaves its
	 * field null, and those events are dropped.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof BackPressListener) {
			mBackPressListener = (BackPressListener) context;
		}if(context instanceof SearchPressListener){
			mSearchPressListener = (SearchPressListener) context;
		}
		if (context instanceof SearchTextChangedListener) {
			mSearchTextChangedListener = (SearchTextChangedListener) context;
		}
	}

	private BackPressListener mBackPressListener;
	private SearchPressListener mSearchPressListener;
	private SearchTextChangedListener mSearchTextChangedListener;
	private EditText mEditContent;

	@Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return getRootView(inflater, container, R.layout.fragment_search_header);
	}

	/**
	 * Does nothing before initView has set the field. The key must be non-null because its length
	 * is read. Setting the text fires the text watcher. The cursor then moves to the end, so for
	 * "java" the selection is 4.
	 */
	public void setSearchingKey(String key){
		if(mEditContent!=null){
			mEditContent.setText(key);
			mEditContent.setSelection(key.length());
		}
	}

	@Override
	protected void initView(View rootView) {
		ImageButton ibBack = getViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		mEditContent = getViewById(R.id.edit_content);
		mEditContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action is consumed and returns true; every other action returns
				// false and keeps its default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					AppUtil.hideSoftKeyboard(getActivity());
					if(mSearchPressListener != null) {
						mSearchPressListener.onSearch(getSearchKey());
					}
					handled = true;
				}
				return handled;
			}
		});
		mEditContent.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Every change is forwarded untrimmed, including text set by setSearchingKey and a
			// field cleared to "".
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				Logger.e("mEditContent","___onTextChanged : "+s.toString());
				if(mSearchTextChangedListener!=null){
                    mSearchTextChangedListener.onTextChanged2(s.toString());
				}
			}

			@Override public void afterTextChanged(Editable s) {

			}
		});
		ImageView imgSearch = getViewById(R.id.img_search);
		imgSearch.setOnClickListener(this);
	}

	/**
	 * Focus goes to the field once the host activity is created.
	 */
	@Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(mEditContent != null) {
			mEditContent.requestFocus();
		}
	}

	/**
	 * "  java " becomes "java", and text made only of spaces becomes "", which the activity's
	 * onSearch ignores.
	 */
	private String getSearchKey(){
		String str = mEditContent.getText().toString();
		return str.trim();
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
        // A fast repeat click is still tracked, but it returns before the id dispatch, so no
        // search or back press happens.
        if(ClickFilter.isFastClick(v)){
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
		int id = v.getId();
		if(id == R.id.img_search) {
			AppUtil.hideSoftKeyboard(getActivity());
			if(mSearchPressListener != null) {
				mSearchPressListener.onSearch(getSearchKey());
			}
		} else if (id == R.id.ib_back) {
			AppUtil.hideSoftKeyboard(getActivity());
			if(mBackPressListener != null) {
				mBackPressListener.onBack();
			}
		}
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override protected void loadData() {

	}

	@Override
	public void onSwitchTheme(ThemeManager.THEME themeEnum, TypedValue typedValue) {
		super.onSwitchTheme(themeEnum, typedValue);
		// Theme changes apply only while the fragment is active. The shared TypedValue is
		// overwritten by each resolve, so each result is applied before the next attribute is
		// resolved.
		if(isActive()) {
			Resources.Theme theme = getContext().getTheme();
			View rootView = getViewById(R.id.rootView);
			if(rootView != null) {
				theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
				rootView.setBackgroundResource(typedValue.resourceId);
			}

			// The same press selector resource is used for both the back button and the search
			// icon.
			theme.resolveAttribute(R.attr.press_selector, typedValue, true);
			ImageButton ibBack = getViewById(R.id.ib_back);
			if(ibBack != null) ibBack.setBackgroundResource(typedValue.resourceId);

			ImageView imgSearch = getViewById(R.id.img_search);
			if(imgSearch != null) imgSearch.setBackgroundResource(typedValue.resourceId);

			theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
			if(mEditContent != null) mEditContent.setTextColor(getContext().getResources().getColor(typedValue.resourceId));

			theme.resolveAttribute(R.attr.color_99_88, typedValue, true);
			if(mEditContent != null) mEditContent.setHintTextColor(getContext().getResources().getColor(typedValue.resourceId));

			// One divider resource is applied to both the horizontal divider and the bottom line.
			theme.resolveAttribute(R.attr.listview_divider, typedValue,true);
			View horizontalDivider = getViewById(R.id.horizontal_divider);
			if (horizontalDivider != null){
				horizontalDivider.setBackgroundResource(typedValue.resourceId);
			}
			View bottomLine = getViewById(R.id.bottom_line);
			if (bottomLine != null){
				bottomLine.setBackgroundResource(typedValue.resourceId);
			}

			View backgroundView = getViewById(R.id.back_ground);
			if (backgroundView != null){
				// search_bg_home is resolved only when the background view exists.
				theme.resolveAttribute(R.attr.search_bg_home, typedValue,true);
				backgroundView.setBackgroundResource(typedValue.resourceId);
			}

		}
	}

	public interface BackPressListener {
		void onBack();
	}
	public interface SearchPressListener {
		void onSearch(String key);
	}
    /**
     * The key arrives untrimmed and may be empty.
     */
    public interface SearchTextChangedListener {
        void onTextChanged2(String key);
    }
}
