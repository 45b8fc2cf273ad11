package com.obrovan.wireless.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.sybevik.jianshu.appupdate.R;
import com.sybevik.jianshu.core.http.models.AppReleaseInfo;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jianshu.foundation.util.SettingsPrefs;

@RunWith(RobolectricTestRunner.class)
public class NewReleaseDialogTest {

    @Test
    public void showsTheReadyReleaseAndRemembersItWhenToldNotToRemind() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppReleaseInfo info = new AppReleaseInfo();
        info.version = "6.1.0";
        info.build = 610;
        info.release_note = "修复了一些问题";
        NewReleaseDialog dialog = NewReleaseDialog.create(activity, info, true);
        dialog.show();

        assertEquals(activity.getString(R.string.apk_is_ready), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        assertEquals(activity.getString(R.string.last_verison) + "（6.1.0)", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(activity.getString(R.string.install_immediately), ((TextView) dialog.findViewById(R.id.tv_confirm)).getText().toString());

        PayFixture.idleUntil(() -> dialog.findViewById(R.id.chx_container).getWidth() > 0 && dialog.findViewById(R.id.tv_cancel).getWidth() > 0);
        assertTrue(PayFixture.touch(dialog.findViewById(R.id.chx_container)));
        assertTrue(PayFixture.touch(dialog.findViewById(R.id.tv_cancel)));
        assertFalse(dialog.isShowing());
        assertFalse(SettingsPrefs.getBoolean(activity, "key_remind_user_new_release", true));
        assertEquals(610L, SettingsPrefs.getLong("KEY_REMIND_NEW_RELEASE_VERSION_CODE"));
    }
}
