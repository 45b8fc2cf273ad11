package com.sybevik.jianshu.ui.user.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.obrovan.haruki.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** A user page shows the user's name from the server, and its articles tab counts and lists the user's notes. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    @Test
    public void showsNameAndNotes() throws Exception {
        ApiServer server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();

        UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("KEY_ID", "zhou2")).setup().get();
        View root = activity.getWindow().getDecorView();
        TextView title = activity.findViewById(R.id.toolbar_title);
        idleUntil(() -> "周二".equals(title.getText().toString()));
        assertEquals("周二", title.getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tablayout_user);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTabAt(i).getText() != null && tabs.getTabAt(i).getText().toString().contains("文章")) tabs.getTabAt(i).select();
        }
        idleUntil(() -> find(root, "2篇文章") != null);
        assertNotNull(find(root, "2篇文章"));
        ViewPager pager = activity.findViewById(R.id.viewpager_container);
        idleUntil(() -> find(pager, "城南旧事") != null);
        assertNotNull(find(pager, "城南旧事"));
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    /** 林一 blocks 周二 from his page's menu, opened from 周二's note, and unblocks him: the server's message shows and the menu flips. */
    @Test
    public void blockAndUnblockFromTheMenu() throws Exception {
        ApiServer server = PayFixture.signedIn();
        PayFixture.openNote(PayFixture.firstNoteId()).findViewById(R.id.tv_toolbar_nickname).performClick();
        UserCenterActivity page = Robolectric.buildActivity(UserCenterActivity.class, PayFixture.nextStarted(UserCenterActivity.class)).setup().get();
        TextView title = page.findViewById(R.id.toolbar_title);
        idleUntil(() -> "周二".equals(title.getText().toString()));

        tap(menu(page), "加入黑名单");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已加入黑名单", ShadowToast.getTextOfLatestToast());
        tap(menu(page), "解除黑名单");
        idleUntil(() -> "已移出黑名单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已移出黑名单", ShadowToast.getTextOfLatestToast());
        assertTrue(PayFixture.texts(menu(page)).contains("加入黑名单|"));
        PayFixture.stop(server);
    }

    /** The page's menu, opened from its more button (half a second after the last tap, which the page would take for a double tap). */
    private static ListView menu(UserCenterActivity page) throws InterruptedException {
        Thread.sleep(500);
        assertTrue(page.findViewById(R.id.iv_toolbar_nav).getHeight() > 0);   // the button shows its icon
        page.findViewById(R.id.iv_toolbar_nav).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) shadowOf(page.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void tap(ListView menu, String text) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (PayFixture.texts(menu.getChildAt(i)).equals(text + "|")) {
                menu.performItemClick(menu.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError(PayFixture.texts(menu));
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
