package com.sybevik.jianshu.widget.slidetimepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SlideDayTimePickerTest {

    @Test
    public void confirmingTellsTheListenerTheDayAndTime() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final int[] set = new int[3];
        new SlideDayTimePicker.Builder(activity.getSupportFragmentManager())
                .setListener((day, hour, minute) -> {
                    set[0] = day;
                    set[1] = hour;
                    set[2] = minute;
                })
                .setInitialDay(1).setInitialHour(22).setInitialMinute(30)
                .setTitle("开始时间").setCustomTheme(SlideDayTimePicker.THEME_NIGHT)
                .build().show();
        ShadowLooper.idleMainLooper();

        PayFixture.idleUntil(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).isShown()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getWidth() > 0);
        assertTrue(PayFixture.touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)));
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new int[]{1, 22, 30}, set);
    }
}
