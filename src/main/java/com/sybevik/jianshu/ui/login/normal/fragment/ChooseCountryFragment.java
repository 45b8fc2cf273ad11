/*
 * Shows a vertical list of countries fetched from the server and passes the tapped one to the host
 * activity. onAttach casts the host to CountrySelectedListener. onCreateView inflates the layout,
 * installs the toolbar as the action bar, binds an adapter to an empty list and then starts the
 * request. The response arrives in groups: their countries are flattened into the shared list,
 * each group's first entry is flagged, and the adapter is refreshed.
 */
package com.sybevik.jianshu.ui.login.normal.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.CountrySpell;
import com.sybevik.jianshu.core.http.models.CountrySpell.Country;
import com.sybevik.jianshu.jslogin.R;
import com.obrovan.wireless.login.features.security.adapter.CountryListAdapter;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.Logger;

public class ChooseCountryFragment extends BaseJianShuFragment implements CountryListAdapter.OnItemClickListener {

    private View rootView;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * The adapter is built on this same list, so the response handler fills the screen by adding
     * to it and then calling notifyDataSetChanged.
     */
    private List<Country> countries;
    private CountryListAdapter countryAdapter;


    /**
     * The host activity implements this. Because onAttach casts to it, a host that does not
     * implement it fails with ClassCastException on attach.
     */
    public interface CountrySelectedListener {
        void onCountrySelected(Country country);
    }

    private CountrySelectedListener countryChosenListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_choose_country, container, false);
        // setupViews must run first because the response handler writes into the list and adapter
        // it creates.
        setupViews();
        loadCountries();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        countryChosenListener = (CountrySelectedListener) context;
    }

    private void setupViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rl);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The title and up arrow are set only if the activity returns an action bar after
        // setSupportActionBar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.choose_country_and_area));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        countries = new ArrayList<>();
        countryAdapter = new CountryListAdapter(countries);
        countryAdapter.setOnItemClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(countryAdapter);
    }

    private void loadCountries() {
        showProgress();
        CommentApi.getInstance().getCountries(new SimpleCallback<List<CountrySpell>>() {
            @Override
            public void onSuccess(List<CountrySpell> model) {
                // For example, groups [Angola, Austria] and [Brazil] give the list Angola
                // (isFirst), Austria, Brazil (isFirst), in response order.
                for (int i = 0; i < model.size(); i++) {
                    // The first country of each group is flagged to show the group header
                    if (model.get(i).countries.get(0) != null) {
                        model.get(i).countries.get(0).isFirst = true;
                    }
                    countries.addAll(model.get(i).countries);
                }
                countryAdapter.notifyDataSetChanged();
                // The progress indicator is hidden here, again in onCompleted, and also in
                // onFailure.
                hideProgress();
            }

            @Override
            public void onCompleted() {
                hideProgress();
            }

            @Override
            public void onFailure(int code, String msg) {
                // The error is logged before SimpleCallback's default failure handling runs, and
                // the list stays empty.
                Logger.error("ChooseCountryFragment_____", "error_code :" + code + ",error_msg :" + msg);
                super.onFailure(code, msg);
                hideProgress();
            }
        });
    }


    @Override
    public void onItemClick(View view, Country country) {
        // The tapped Country goes straight to the host; this fragment does not close itself.
        countryChosenListener.onCountrySelected(country);
    }
}
