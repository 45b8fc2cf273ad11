package com.obrovan.jshulib.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.h5.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import apiserver.ApiServer;
import jianshu.foundation.bus.BusinessBus;

/** A members-only answer shows the server's offer, and its button opens the club page. */
@RunWith(RobolectricTestRunner.class)
public class MemberCommonDialogTest {

    @Test
    public void showsTheOfferAndOpensTheClub() throws Exception {
        ApiServer server = PayFixture.started(true);  // a user who agreed: the program keeps its activity stack
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String error = "{\"title\":\"会员专享\",\"description\":\"开通会员后可读全文\",\"url\":\"" + ApiUrls.club + "\",\"btn_text\":\"开通会员\"}";
        BusinessBus.post(activity, "mainApps/showPurchaseMemberDialog", error, "会员免费读");
        ShadowLooper.idleMainLooper();

        MemberCommonDialog dialog = (MemberCommonDialog) activity.getSupportFragmentManager().getFragments().get(0);
        View root = dialog.getView();
        assertEquals("会员专享", ((TextView) root.findViewById(R.id.member_tv_title)).getText().toString());
        assertEquals("开通会员后可读全文", ((TextView) root.findViewById(R.id.member_tv_content)).getText().toString());
        View jump = root.findViewById(R.id.tv_jump_over);
        PayFixture.idleUntil(() -> jump.isShown() && jump.getWidth() > 0);
        assertTrue(PayFixture.touch(jump));

        assertEquals(BrowserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        PayFixture.stop(server);
    }
}
