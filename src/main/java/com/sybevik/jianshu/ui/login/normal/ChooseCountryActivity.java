package com.sybevik.jianshu.ui.login.normal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.core.http.models.CountrySpell;
import com.sybevik.jianshu.ui.login.normal.fragment.ChooseCountryFragment;

/**
 * Stand-alone country chooser that returns the choice as an activity result instead of a fragment
 * callback.
 */
public class ChooseCountryActivity extends BaseActivity implements ChooseCountryFragment.CountrySelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            addFragment(android.R.id.content, new ChooseCountryFragment());
        }
    }

    public static void start(Activity activity) {
        // 101 is used both as the request code here and as the result code below.
        activity.startActivityForResult(new Intent(activity, ChooseCountryActivity.class), 101);
    }

    @Override
    public void onCountrySelected(CountrySpell.Country country) {
        Intent intent = new Intent();
        // Callers read these two extra keys from the result.
        intent.putExtra("choose_country_code", country.calling_code);
        intent.putExtra("choose_country_iso", country.iso_code);
        setResult(101, intent);
        finish();
    }
}
