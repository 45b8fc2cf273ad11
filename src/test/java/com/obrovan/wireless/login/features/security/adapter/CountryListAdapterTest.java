package com.obrovan.wireless.login.features.security.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sybevik.jianshu.core.http.models.CountrySpell;
import com.sybevik.jianshu.jslogin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The country picker's rows: name and calling code, the letter header only on a group's first row, a tap hands on that row's country. */
@RunWith(RobolectricTestRunner.class)
public class CountryListAdapterTest {

    private static CountrySpell.Country country(String name, String code, boolean first) {
        CountrySpell.Country c = new CountrySpell.Country();
        c.name_zh_cn = name;
        c.calling_code = code;
        c.isFirst = first;
        return c;
    }

    @Test
    public void rowsShowTheCountryAndATapHandsItOn() {
        List<CountrySpell.Country> countries = List.of(country("中国", "86", true), country("智利", "56", false));
        CountryListAdapter adapter = new CountryListAdapter(countries);
        List<CountrySpell.Country> tapped = new ArrayList<>();
        adapter.setOnItemClickListener((view, c) -> tapped.add(c));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        CountryListAdapter.NormalViewHolder first = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        CountryListAdapter.NormalViewHolder second = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(second, 1);

        TextView letter = first.itemView.findViewById(R.id.tv_country_spell);
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("Z", letter.getText().toString());
        assertEquals("+56", ((TextView) second.itemView.findViewById(R.id.tv_country_code)).getText().toString());
        assertEquals(View.INVISIBLE, second.itemView.findViewById(R.id.tv_country_spell).getVisibility());

        second.itemView.findViewById(R.id.rl).performClick();
        assertSame(countries.get(1), tapped.get(0));
    }
}
