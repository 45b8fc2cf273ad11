package com.sybevik.jianshu.ui.user.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.ui.user.settings.rewardsetting.SetRewardDefaultDescriptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsScreensTest {

    private String descAfterDone(String typed) {
        SetRewardDefaultDescriptionActivity activity = Robolectric.buildActivity(SetRewardDefaultDescriptionActivity.class,
                new Intent().putExtra("desc", "旧的说明")).setup().get();
        EditText edit = activity.getViewById(R.id.edit_default_desc);
        assertEquals("旧的说明", edit.getText().toString());
        edit.setText(typed);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("desc");
    }

    @Test
    public void rewardDescriptionFallsBackToHintWhenBlank() {
        assertEquals("小礼物走一走，来Haruki关注我", descAfterDone("   "));
        assertEquals(" 谢谢 ", descAfterDone(" 谢谢 "));
    }

    @Test
    public void weChatProfileOpens() {
        Activity activity = Robolectric.buildActivity(WeichatProfileFragmentActivity.class).setup().get();
        assertNotNull(activity.findViewById(android.R.id.content));
    }
}
