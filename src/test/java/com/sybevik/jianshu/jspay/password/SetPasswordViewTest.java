package com.sybevik.jianshu.jspay.password;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordViewTest {

    private static void press(PasswordKeyboardView keyboard, String key) {
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            android.widget.TextView view = (android.widget.TextView) keyboard.getChildAt(i);
            if (key.contentEquals(view.getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no key " + key);
    }

    @Test
    public void theKeypadFillsSixCellsAndReportsThePasswordOnceFull() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SetPasswordView passwordView = new SetPasswordView(activity, null);
        PasswordKeyboardView keyboard = new PasswordKeyboardView(activity, null);
        passwordView.bindKeyboard(keyboard);
        final List<String> finished = new ArrayList<>();
        passwordView.setInputCallBack(finished::add);

        for (String key : new String[]{"1", "2", "3", "删除", "3", "4", "5"}) {
            press(keyboard, key);
        }
        assertEquals(0, finished.size());
        press(keyboard, "6");
        press(keyboard, "9");
        assertEquals(1, finished.size());
        assertEquals("123456", finished.get(0));
    }
}
