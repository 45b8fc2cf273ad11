/*
 * Shows the placeholder page of the follow tab, whose content depends on whether the user is
 * logged in. The flag comes from the fragment arguments and is read in onAttach, which runs before
 * onCreateView picks a layout branch. Logged-in users see a link that opens the
 * recommended-subscriptions screen. Other users see a tip whose text before the first full-width
 * comma is a clickable login link that posts a login route on the business bus. A theme switch
 * recolors the placeholder image and the tip text in the already inflated root view.
 */
package com.sybevik.jianshu.ui.subscribe.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.widget.ColorClickableSpan;
import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.RecommendSubscribeActivity;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;

public class GuanZhuDefaultFragment extends BaseJianShuFragment {

	private boolean hasLogin;
	private View rootView;
	
	/**
	 * The flag is stored under the same "hasLogin" key that onAttach reads; a fragment created
	 * without this factory has no arguments bundle for onAttach to read from.
	 */
	public static GuanZhuDefaultFragment newInstance(boolean hasLogin) {
		GuanZhuDefaultFragment fragment = new GuanZhuDefaultFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("hasLogin", hasLogin);
		fragment.setArguments(bundle);
		return fragment;
	}
	

	private void initLoginView(View v) {
		TextView tvLogin = (TextView) v.findViewById(R.id.tv_login);
		tvLogin.setVisibility(View.VISIBLE);
		// Without this movement method, taps on the TextView would not reach the clickable span
		// set below.
		tvLogin.setMovementMethod(ClickableSpanMovementMethod.getInstance());
		String text = getActivity().getString(R.string.guan_zhu_log_tips);
		// The search is for the full-width comma character. If it sits at index 4, characters 0 to
		// 3 become the link. If it is missing, no span is built and the TextView keeps the text
		// from its layout.
		int index = text.indexOf("，");
		if (index >= 0) {
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			ColorClickableSpan cs = new ColorClickableSpan() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View widget) {
					// Login is started through a bus route string instead of a direct activity
					// launch.
					BusinessBus.post(getActivity(), "login/start_login");
					SensorsDataAutoTrackHelper.trackViewOnClick(widget);
				}
			};
			// The end index is exclusive, so the comma itself is left out of the clickable part.
			style.setSpan(cs, 0, index, 0);
			tvLogin.setText(style, TextView.BufferType.SPANNABLE);
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		hasLogin = getArguments().getBoolean("hasLogin");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The page is inflated without a parent, and the root is kept in a field for onSwitchTheme
		// to use later.
		rootView = inflater.inflate(R.layout.guanzhu_default_page, null);
		if (hasLogin) {
			initDiscoverView(rootView);
		} else {
			initLoginView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
    public void onSwitchTheme(ThemeManager.THEME currentTheme, TypedValue typedValue) {
        super.onSwitchTheme(currentTheme, typedValue);
        Activity activity = getActivity();
        Resources.Theme theme = activity.getTheme();
        Resources resources = activity.getResources();

        // onSwitchTheme depends on rootView having been created by onCreateView. The login tip is
        // recolored even when it stays hidden, because both branches use the same layout.
        theme.resolveAttribute(com.sybevik.jianshu.R.attr.guanzhu_default_page_img, typedValue, true);
        ((ImageView)rootView.findViewById(R.id.img_default)).setImageDrawable(resources.getDrawable(typedValue.resourceId));
        theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_978582_71, typedValue, true);
        ((TextView) rootView.findViewById(R.id.tv_login)).setTextColor(resources.getColor(typedValue.resourceId));
    }

	/**
	 * The discover link is shown only in the logged-in branch, and a tap opens the
	 * recommended-subscriptions screen with the fragment's context.
	 */
	private void initDiscoverView(View v) {
		View tvDiscover = v.findViewById(com.sybevik.jianshu.R.id.tv_discover);
		tvDiscover.setVisibility(View.VISIBLE);
		tvDiscover.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				RecommendSubscribeActivity.launch(getContext());
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}
}
