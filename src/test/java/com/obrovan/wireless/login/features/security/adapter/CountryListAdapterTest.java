package com.obrovan.wireless.login.features.security.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.jslogin.R;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.login.normal.ChooseCountryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** The country picker's rows: name and calling code, the letter header only on a group's first row, a tap hands on that row's country. */
@RunWith(RobolectricTestRunner.class)
public class CountryListAdapterTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    /** The list's row that shows that country's name; null when none does. */
    private static View row(RecyclerView list, String name) {
        TextView shown = PayFixture.find(list, name);
        return shown == null ? null : list.findContainingItemView(shown);
    }

    @Test
    public void rowsShowTheCountryAndATapHandsItOn() throws Exception {
        server = PayFixture.started();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseCountryActivity.start(caller);
        ChooseCountryActivity picker = Robolectric.buildActivity(ChooseCountryActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView list = picker.findViewById(R.id.rl);
        PayFixture.idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).isShown()); // the countries come from the server
        View second = PayFixture.dragUpTo(list, () -> row(list, "中国香港")); // the Z group (中国, 中国香港, 中国台湾) ends the list
        View first = row(list, "中国");

        TextView letter = first.findViewById(R.id.tv_country_spell);
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("Z", letter.getText().toString());
        assertEquals("+852", ((TextView) second.findViewById(R.id.tv_country_code)).getText().toString());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.tv_country_spell).getVisibility());

        assertTrue(PayFixture.touch(second.findViewById(R.id.rl)));
        assertEquals("852", shadowOf(picker).getResultIntent().getStringExtra("choose_country_code"));
    }
}
