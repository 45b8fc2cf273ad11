package com.sybevik.jianshu.ui.login.normal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.sybevik.jianshu.ui.user.account.AccountCodesServerTest.idle;
import static com.sybevik.jianshu.ui.user.account.AccountCodesServerTest.next;
import static com.sybevik.jianshu.ui.user.account.AccountCodesServerTest.signsIn;
import static com.sybevik.jianshu.ui.user.account.AccountCodesServerTest.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.user.account.ResetPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** Forgotten password, as the sign-in screen opens it for a phone abroad: pick the country, get a code, set a new password. */
@RunWith(RobolectricTestRunner.class)
public class FindBackPSActivityServerTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = PayFixture.signedIn();
    }

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void countryIsChosenAndTheSentCodeResetsThePassword() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FindBackPSActivity.start(host, true);
        FindBackPSActivity findBack = Robolectric.buildActivity(FindBackPSActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        PayFixture.idleUntil(() -> findBack.findViewById(R.id.tv_country_code).getWidth() > 0);
        assertTrue(PayFixture.touch(findBack.findViewById(R.id.tv_country_code)));
        Intent chooser = shadowOf(findBack).getNextStartedActivity();
        ChooseCountryActivity choose = Robolectric.buildActivity(ChooseCountryActivity.class, chooser).setup().get();
        PayFixture.idleUntil(() -> ((RecyclerView) choose.findViewById(R.id.rl)).getAdapter().getItemCount() > 0); // the countries come from the server
        idle();
        RecyclerView list = choose.findViewById(R.id.rl);
        assertTrue(choose.findViewById(R.id.toolbar).getHeight() > 0); // the title bar with its up arrow shows above the list
        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(PayFixture.touch(PayFixture.dragUpTo(list, () -> PayFixture.find(list, "日本"))));
        shadowOf(findBack).receiveResult(chooser, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("+81", ((TextView) findBack.findViewById(R.id.tv_country_code)).getText().toString());

        type(findBack, R.id.edit_email_findback, "13800000002");
        assertTrue(PayFixture.touch(findBack.findViewById(R.id.btn_send_code)));
        ResetPasswordActivity reset = next(findBack, ResetPasswordActivity.class);
        PayFixture.idleUntil(() -> ((TextView) reset.findViewById(R.id.text_prompt)).getText().toString().contains("13800000002")); // the code is sent
        type(reset, R.id.edit_verify_number, server.sentCode("13800000002"));
        type(reset, R.id.edit_password, "secret33");
        type(reset, R.id.edit_password_again, "secret33");
        assertTrue(PayFixture.touch(reset.findViewById(R.id.btn_reset)));
        PayFixture.idleUntil(reset::isFinishing);
        assertTrue(signsIn("13800000002", "secret33"));
    }
}
