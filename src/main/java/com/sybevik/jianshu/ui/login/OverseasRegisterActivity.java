/*
 * Hosts the overseas registration flow, showing OverseasRegisterFragment in the content area and
 * ChooseCountryFragment on demand. The activity keeps a reference to the register fragment so it
 * can forward activity results and deliver the chosen country's calling and ISO codes after the
 * chooser is dismissed.
 */
package com.sybevik.jianshu.ui.login;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.base.activity.BaseFragmentActivity;
import com.sybevik.jianshu.entity.CountrySpell;
import com.sybevik.jianshu.ui.login.fragment.ChooseCountryFragment;
import com.sybevik.jianshu.ui.login.fragment.OverseasRegisterFragment;
import com.sybevik.jianshu.util.EditorSettings;
import com.sybevik.jianshu.util.ReadModeUtils;

public class OverseasRegisterActivity extends BaseFragmentActivity
        implements ChooseCountryFragment.OnCountrySelectedListener {
    private OverseasRegisterFragment registerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start the fragment is created and shown; after recreation the fragment
        // manager has already restored it, so the reference is recovered from the existing
        // fragments instead of adding a second copy.
        if (savedInstanceState == null) {
            registerFragment = new OverseasRegisterFragment();
            showFragment(android.R.id.content, registerFragment);
        } else {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof OverseasRegisterFragment) {
                    registerFragment = (OverseasRegisterFragment) f;
                }
            }
        }
    }

    @Override
    public ReadModeUtils.Theme getReadTheme() {
        return EditorSettings.getReadTheme(this);
    }

    public void showChooseCountryFragment() {
        showFragment(android.R.id.content, new ChooseCountryFragment(), "choose_fragment_tag");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the register fragment.
        if (registerFragment != null) {
            registerFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCountrySelected(CountrySpell.Country country) {
        // Pops the chooser first so the register fragment is showing again before its country
        // fields are set.
        onBackPressed();
        if (null != registerFragment) {
            registerFragment.setCountry(country.calling_code, country.iso_code);
        }
    }
}
